/*
 * Crawls a Saudi category listing and hands each entry's URL and thumbnail to take. take collects
 * the article body, turns gallery and inline images into bare full-width img tags, and strips
 * links, iframes, several attributes and wrapper tags. It then cuts the body at the first listed
 * end marker, prepends the associated-media images and posts under the Saudi tag. process fills
 * endList before any take call, because subStringContent truncates only at markers present in that
 * list.
 */
package com.evvolix.crawler.webmagic.saudi;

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
public class SaudishiftJob extends AbstractCrawlerJop {

	public void process(Page page) {
		initEndList();
		Html html = page.getHtml();
		List<Selectable> nodes = html.xpath("//div[@class='layout-wrap']").nodes();
		for (Selectable node : nodes) {
			String url = node.xpath("//div/div/a/@href").get();
			// The double slash between the div levels matches a descendant at any depth, unlike
			// the path used for the URL.
			String image = node.xpath("//div//div/a/img/@src").get();
			take(url, image);
		}
	}

	public void take(String url, String img) {
		Html html = getHtml(url);
		String title = html.xpath("//h1[@class='entry-title']/text()").get();
		String time = html.xpath("//div[@class='post-date-bd']/span/text()").get();
		if (StringUtils.isBlank(title)) {
			return;
		}
		List<Selectable> nodes = html.xpath("//div[@class='post-content-bd']").nodes();
		StringBuffer sb = new StringBuffer();
		for (Selectable node : nodes) {
			sb.append(node.get());
		}
		List<Selectable> imgsNodes = html.xpath("//figure[@class='gallery-item']/div/a/img").nodes();
		// Merges gallery and inline paragraph images into one list so the same replacement loop
		// rewrites both kinds; the list returned by nodes() is extended in place.
		imgsNodes.addAll(html.xpath("//div[@class='post-content-bd']/p/img").nodes());
		Map<String, String> imgMap = new HashMap<>();
		for (Selectable imgNode : imgsNodes) {
			String imgUrl = imgNode.xpath("//img/@src").get();
			// Images with the same src collapse to one map entry, and only the last node's markup
			// for that src gets replaced.
			imgMap.put(imgUrl, imgNode.get());
		}
		String content = sb.toString();
		for (Iterator<Map.Entry<String, String>> iter = imgMap.entrySet().iterator(); iter.hasNext();) {
			Map.Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			String value = entry.getValue();
			content = StringUtils.replace(content, value, "<img src=\"" + key + "\" width=\"100%\">");
		}
		content = clearAhref(content);
		content = clearIframe(content);
		content = clearStr(content, " id=\"((.|\n)+?)\"", "");
		content = clearStr(content, " class=\"((.|\n)+?)\"", "");
		content = clearStr(content, " dir=\"rtl\"", "");
		content = clearStr(content, " style=\"text-align: justify;\"", "");
		content = clearDiv(content);
		content = clearSpan(content);
		content = clearBlockquote(content);
		// Truncation runs after attributes and wrappers are stripped, so the markers are written
		// in their cleaned form, for example a bare h3 heading with no class.
		content = subStringContent(url, content);
		// Lead images are prepended after truncation, so no end marker can cut them off.
		content = extractMainImg(content, html);
		content = deleteAllCRLF(content);
		post(title, content, img, url, time);
	}

	@Override
	public String[] urls() {
		String[] urls = { "http://www.saudishift.com/category/saudi/" };
		return urls;
	}

	public static void main(String[] args) throws JobExecutionException {
		new SaudishiftJob().execute();
	}

	@Override
	public String tag() {
		return TagType.saudi.tag;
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
			mainImgStr += "<p><img src=\"" + mainImg + "\" width=\"100%\"></p>";
		}
		return mainImgStr + content;
	}
	
	
	/**
	 * Literal markup snippets that mark where the useful article body ends; the order of this
	 * list, not the order in the text, decides which marker cuts.
	 */
	private List<String> endList = new ArrayList<>();

	private void initEndList() {
		endList.add("<h6>متوسط التقييم:&nbsp;9.43</h6>");
		endList.add("<p>من تصوير J Doe Example</p>");
		endList.add("<h3>التقييم النهائي</h3>");
		endList.add("<h4>الأسعار</h4>");
		endList.add("<p>فيديو للتوضيح:</p> ");
		endList.add("<p>راجع الكشف عن بوقاتي تشيرون، وأستمع أيضا إلى صوتها وصوت بوقاتي Vision GT الاختبارية. لا تنسوا مشاركتنا آرائكم في التعليقات.</p> ");
	}
	
	/**
	 * Walks endList in order and cuts the content just before the first listed marker that occurs.
	 * For example, if both the h3 and h4 markers appear, the h3 entry comes first in the list, so
	 * the cut happens there even if the h4 appears earlier in the text. For one specific review
	 * URL, every marker except the h4 one is ignored. Content containing no marker is returned
	 * unchanged.
	 */
	private String subStringContent(String url, String content) {
		for (String endStr : endList) {
			int endIndex = content.indexOf(endStr);
			if (endIndex >= 0) {
				if (url.equals("http://saudishift.com/2017-porsche-911-carrera-4-review/")) {
					if (!endStr.equals("<h4>الأسعار</h4>")) {
						continue;
					}
				}
				content = content.substring(0, endIndex);
				break;
			}
		}
		return content;
	}
}
