/*
 * Crawls the category pages of a car news site and posts each linked article as cleaned HTML,
 * along with the title, the date, the teaser image and the URL. process reads each layout-wrap
 * teaser and hands its link and image to take. take fetches the article, rewrites gallery and
 * inline img tags into plain full-width ones and strips ids, classes and other markup with
 * inherited helpers. It then cuts the text at an end marker and puts the main figure image in
 * front before posting. initEndList fills endList at the start of process, and subStringContent
 * reads it.
 */
package com.evvolix.crawler.webmagic.cars;

import com.evvolix.crawler.webmagic.AbstractCrawlerJop;
import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.crawler.webmagic.annotation.NewsTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.quartz.JobExecutionException;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

@NewsTask
public class SaudishiftCarsJob extends AbstractCrawlerJop {

	public void process(Page page) {
		initEndList();
		Html html = page.getHtml();
		List<Selectable> nodes = html.xpath("//div[@class='layout-wrap']").nodes();
		// Every layout-wrap node goes to take without any filtering; for each node, the first
		// matching link and image are used.
		for (Selectable node : nodes) {
			String url = node.xpath("//div/div/a/@href").get();
			String image = node.xpath("//div//div/a/img/@src").get();
			take(url, image);
		}
	}

	public void take(String url, String img) {
		Html html = getHtml(url);
		String title = html.xpath("//h1[@class='entry-title']/text()").get();
		String time = html.xpath("//div[@class='post-date-bd']/span/text()").get();
		// A page without a non-blank entry title is skipped, and nothing is posted for it.
		if (StringUtils.isBlank(title)) {
			return;
		}
		List<Selectable> nodes = html.xpath("//div[@class='post-content-bd']").nodes();
		StringBuffer sb = new StringBuffer();
		for (Selectable node : nodes) {
			sb.append(node.get());
		}
		List<Selectable> imgsNodes = html.xpath("//figure[@class='gallery-item']/div/a/img").nodes();
		// Gallery figure images and inline paragraph images go into one list; when both share a
		// src, the map below keeps the later markup.
		imgsNodes.addAll(html.xpath("//div[@class='post-content-bd']/p/img").nodes());

		Map<String, String> imgMap = new HashMap<String, String>();
		for (Selectable imgNode : imgsNodes) {
			String imgUrl = imgNode.xpath("//img/@src").get();
			imgMap.put(imgUrl, imgNode.get());
		}
		String content = sb.toString();

		Iterator<Map.Entry<String, String>> iter = imgMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			String value = entry.getValue();
			content = StringUtils.replace(content, value, "<img src=\"" + key + "\" width=\"100%\">");
		}

		content = clearAhref(content);
		content = clearIframe(content);
		// The lazy match can span newlines, so each id or class value is removed only up to its
		// own closing quote.
		content = clearStr(content, " id=\"((.|\n)+?)\"", "");
		content = clearStr(content, " class=\"((.|\n)+?)\"", "");
		content = clearStr(content, " dir=\"rtl\"", "");
		// Only this exact justify style is removed; any other style attribute stays.
		content = clearStr(content, " style=\"text-align: justify;\"", "");
		content = clearDiv(content);
		content = clearSpan(content);
		content = clearBlockquote(content);
		content = subStringContent(url, content);
		// The main figure image is always put in front after the cut, so no end marker can remove
		// it.
		content = extractMainImg(content, html);
		content = deleteAllCRLF(content);
		post(title, content, img, url, time);
	}

	@Override
	public String[] urls() {
		String[] urls = new String[] {
				"http://www.saudishift.com/category/%D8%B3%D9%8A%D8%A7%D8%B1%D8%A7%D8%AA-%D8%AC%D8%AF%D9%8A%D8%AF%D8%A9/",
				"http://www.saudishift.com/category/spy-news/",
				"http://www.saudishift.com/category//%D8%AA%D8%AC%D8%A7%D8%B1%D8%A8-%D8%A7%D9%84%D8%B3%D9%8A%D8%A7%D8%B1%D8%A7%D8%AA/",
				"http://www.saudishift.com/category/%D9%85%D9%82%D8%A7%D9%84%D8%A7%D8%AA-%D9%88%D8%A3%D8%AE%D8%A8%D8%A7%D8%B1-%D9%85%D9%85%D9%8A%D8%B2%D8%A9/",
		};
		return urls;
	}

	public static void main(String[] args) throws JobExecutionException {
		new SaudishiftCarsJob().execute();
	}

	@Override
	public String tag() {
		return TagType.cars.tag;
	}

	private String extractMainImg(String content, Html html) {
		String mainImgStr = "";
		List<Selectable> mainImgsNodes = html.xpath("//figure[@itemprop='associatedMedia']/a/img").nodes();
		for (Selectable imgNode : mainImgsNodes) {
			String mainImg = imgNode.xpath("//img/@src").get();
			if (mainImg == null) {
				continue;
			}
			if (mainImg.indexOf("http") < 0) {
				mainImg = "http:" + mainImg;
			}
			mainImgStr = mainImgStr + "<p><img src=\"" + mainImg + "\" width=\"100%\"></p>";
		}
		return mainImgStr + content;
	}

	// 结束标记
	private List<String> endList = new ArrayList<String>();

	/**
	 * Markers are matched verbatim. Two of them end in a trailing space, so they match only where
	 * that space follows the closing tag.
	 */
	private void initEndList() {
		endList.add("<h6>متوسط التقييم:&nbsp;9.43</h6>");
		endList.add("<p>من تصوير Karim Haddad</p>");
		endList.add("<h3>التقييم النهائي</h3>");
		endList.add("<h4>الأسعار</h4>");
		endList.add("<p>فيديو للتوضيح:</p> ");
		endList.add("<p>راجع الكشف عن بوقاتي تشيرون،&nbsp;وأستمع أيضا إلى صوتها وصوت بوقاتي Vision GT الاختبارية. لا تنسوا مشاركتنا آرائكم في التعليقات.</p> ");
	}

	/**
	 * Cuts at the first marker, in list order, that occurs in the content, then stops. For the one
	 * hard-coded review URL, only the prices heading cuts, and any other marker found there is
	 * passed over, so that page keeps the text beyond those markers.
	 */
	private String subStringContent(String url, String content) {
		for (String endStr : endList) {
			int endIndex = content.indexOf(endStr);
			if (endIndex < 0) {
				continue;
			}
			if (url.equals("http://saudishift.com/2017-porsche-911-carrera-4-review/")) {
				if (endStr.equals("<h4>الأسعار</h4>")) {
					content = content.substring(0, endIndex);
					break;

				}
			} else {
				content = content.substring(0, endIndex);
				break;
			}
		}
		return content;
	}
}
