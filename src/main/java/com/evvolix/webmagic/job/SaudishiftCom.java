/*
 * Crawls car articles from four saudishift.com category pages. takeHrefs gathers links and
 * thumbnails, and takeContent builds each article's HTML. The body is joined, gallery and
 * paragraph images are reduced to full-width tags, and attributes and wrappers are stripped. The
 * text is then cut at the first known end marker, and the main media images are put in front. The
 * marker list is filled by takeHrefs, so cutting only happens once a listing page has been
 * processed.
 */
package com.evvolix.webmagic.job;

import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.webmagic.AbstractWebmagicJop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

public class SaudishiftCom extends AbstractWebmagicJop {

	@Override
	public String[][] urls() {
		String[][] urls = { { "http://www.saudishift.com/category/%D8%B3%D9%8A%D8%A7%D8%B1%D8%A7%D8%AA-%D8%AC%D8%AF%D9%8A%D8%AF%D8%A9/", TagType.cars.getTag() },
		{ "http://www.saudishift.com/category/spy-news/", TagType.cars.getTag() }, { "http://www.saudishift.com/category/%D8%AA%D8%AC%D8%A7%D8%B1%D8%A8-%D8%A7%D9%84%D8%B3%D9%8A%D8%A7%D8%B1%D8%A7%D8%AA/", TagType.cars.getTag() },
		{ "http://www.saudishift.com/category/%D9%85%D9%82%D8%A7%D9%84%D8%A7%D8%AA-%D9%88%D8%A3%D8%AE%D8%A8%D8%A7%D8%B1-%D9%85%D9%85%D9%8A%D8%B2%D8%A9/", TagType.cars.getTag() } };
		return urls;
	}

	public static void main(String[] args) {
		new SaudishiftCom().execute();
	}

	private String extractMainImg(String content, Html html) {
		String mainImgStr = "";
		List<Selectable> mainImgsNodes = html.xpath("//figure[@itemprop='associatedMedia']/a/img").nodes();
		for (Selectable imgNode : mainImgsNodes) {
			String mainImg = imgNode.xpath("//img/@src").get();
			// An image without a src, such as a lazy-loaded one, is left out.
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
	 * Markers that end an article body. subStringContent cuts at the first one found, in list
	 * order, and only initEndList fills the list.
	 */
	private List<String > endList = new ArrayList<String>();

	/**
	 * Each entry must match the cleaned markup exactly, including the trailing space on the last
	 * two entries.
	 */
	private void initEndList() {
		endList.add("<h6>متوسط التقييم:&nbsp;9.43</h6>");
		endList.add("<p>من تصوير Jane Roe</p>");
		endList.add("<h3>التقييم النهائي</h3>");
		endList.add("<h4>الأسعار</h4>");
		endList.add("<p>فيديو للتوضيح:</p> ");
		endList.add("<p>راجع الكشف عن بوقاتي تشيرون،&nbsp;وأستمع أيضا إلى صوتها وصوت بوقاتي Vision GT الاختبارية. لا تنسوا مشاركتنا آرائكم في التعليقات.</p> ");
	}

	/**
	 * Walks the markers in list order, not by position in the text, and cuts before the first one
	 * present. E.g. content abc<h3>X</h3>def with marker <h3>X</h3> at index 3 yields abc. With no
	 * match the content is returned whole.
	 */
	private String subStringContent(String url, String content) {
		for (String endStr : endList) {
			int endIndex = content.indexOf(endStr);
			if (endIndex >= 0) {
				// For this one review URL only the <h4> marker may cut; any other marker found
				// there is skipped.
				if(url.equals("http://saudishift.com/2017-porsche-911-carrera-4-review/") && !endStr.equals("<h4>الأسعار</h4>")) {
					continue;
				}
				content = content.substring(0, endIndex);
				break;
			}
		}
		return content;
	}

	@Override
	public String getDoMain() {
		return "saudishift.com";
	}

	@Override
	public void takeContent(Page page) {
		String url = page.getRequest().getUrl();
		Html html = page.getHtml();
		String title = html.xpath("//h1[@class='entry-title']/text()").get();
		// The date may be absent; it goes to putField as read, without a check.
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
		// Gallery images and images directly in body paragraphs share one map keyed by src, and a
		// repeated src keeps the later node's markup.
		imgsNodes.addAll(html.xpath("//div[@class='post-content-bd']/p/img").nodes());
		Map<String, String> imgMap = new HashMap<String, String>();
		for (Selectable imgNode : imgsNodes) {
			String imgUrl = imgNode.xpath("//img/@src").get();
			imgMap.put(imgUrl, imgNode.get());
		}
		String content = sb.toString();
		// Here the image swap runs before links and iframes are cleared, so images wrapped in
		// links are matched in their original markup.
		Iterator<Map.Entry<String, String>> iter = imgMap.entrySet().iterator();
		while (iter.hasNext()) {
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
		// The cut runs after ids, classes, dir and the justify style are stripped, because the
		// markers are written as bare tags. It runs before extractMainImg, so the prepended images
		// are never cut off.
		content = subStringContent(url, content);
		content = extractMainImg(content, html);
		content = deleteAllCRLF(content);
		putField(page, title, content, time);
	}

	@Override
	public List<MainData> takeHrefs(Page page) {
		// Appends the six markers again on every listing page. Because the cut stops at the first
		// match, the repeats do not change the result.
		initEndList();
		Html html = page.getHtml();
		List<Selectable> nodes = html.xpath("//div[@class='layout-wrap']").nodes();
		for (Selectable node : nodes) {
			String url = node.xpath("//div/div/a/@href").get();
			String image = node.xpath("//div//div/a/img/@src").get();
			hrefs.add(new MainData(url, image));
		}
		return hrefs;
	}
}
