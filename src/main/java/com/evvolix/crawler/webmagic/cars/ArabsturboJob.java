/*
 * Crawls the listing pages of a car news site, opens each linked article and posts its body as
 * cleaned HTML, along with the title, the date, the teaser thumbnail and the URL. process walks
 * the listing thumbnails and calls take for each one. take fetches the article and builds the
 * content from a photo strip plus the description blocks. It then turns every img tag into a plain
 * full-width one, runs the inherited clean-up helpers, cuts the text at an end marker and hands
 * the result to post. initEndList fills endList at the start of process, and subStringContent
 * reads it later.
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
public class ArabsturboJob extends AbstractCrawlerJop {

	public void process(Page page) {
		initEndList();
		Html html = page.getHtml();
		List<Selectable> nodes = html.xpath("//div[@class='thumbnail']").nodes();
		for (Selectable node : nodes) {
			// Every XPath here runs on the current teaser node, and get returns the first match or
			// null.
			String url = node.xpath("//a/@href").get();
			String image = node.xpath("//a/img/@src").get();
			String condition = node.xpath("//i[@class='fa fa-bullhorn']/text()").get();
			// A teaser with a bullhorn icon text is skipped; for any other teaser, every "https"
			// in its link becomes "http" before the link is fetched.
			if (condition != null) {
				continue;
			}
			url = url.replace("https", "http");
			take(url, image);
		}
	}

	public void take(String url, String img) {
		Html html = getHtml(url);
		String title = html.xpath("//div[@class='row hdr_wrap']/h1/text()").get();
		String time = html.xpath("//span[@class='date']/cite/span/text()").get();
		String album = html.xpath("//div[@class='thumbnail']/a[@class='btn btn_album']/i[@class='fa fa-camera']/text()").get();
		// The page is kept if it has either a non-blank title or the camera-icon album marker; it
		// is dropped only when both are missing.
		if (StringUtils.isBlank(title) && album == null) {
			return;
		}
		List<Selectable> nodes = html.xpath("//div[@class='row dcption_wrap']").nodes();
		StringBuffer sb = new StringBuffer();
		String photoStr = extractImg(html);
		// The gallery strip goes in ahead of the description blocks, so its images lead the
		// content.
		sb.append(photoStr);
		for (Selectable node : nodes) {
			sb.append(node.get());
		}
		List<Selectable> imgsNodes = html.xpath("//img").nodes();
		// Keys are src values, so two img tags with the same src keep only the later markup, and
		// only that markup gets rewritten below.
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
			// This replaces exact text, so a tag is rewritten only where its serialized markup
			// appears verbatim in content; for example, a tag with extra attributes becomes <img
			// src="x" width="100%">.
			content = StringUtils.replace(content, value, "<img src=\"" + key + "\" width=\"100%\">");
		}

		content = clearAhref(content);
		content = clearIframe(content);
		// Class attributes are stripped before the other helpers run and before the end-marker
		// cut, so the markers are matched against the cleaned text, for example a bare <aside>.
		content = clearStr(content, " class=\"((.|\n)+?)\"", "");
		content = clearStr(content, " dir=\"rtl\"", "");
		content = clearDiv(content);
		content = clearScriptText(content);
		content = clearStyle(content);
		content = clearSpan(content);
		content = subStringContent(content);
		// The main image is added only when the gallery strip was empty, so an article never
		// carries both.
		if (photoStr.length() <= 0) {
			content = extractMainImg(content, html);
		}
		content = deleteAllCRLF(content);
		post(title, content, img, url, time);
	}

	@Override
	public String[] urls() {
		String[] urls = new String[] { 
				"https://www.arabsturbo.com/motorshows-photos/",
				"https://www.arabsturbo.com/new-car-photos/", 
				"https://www.arabsturbo.com/spying-photos/",
				"https://www.arabsturbo.com/latest-photos/", 
				"https://www.arabsturbo.com/latest-news/",
				"https://www.arabsturbo.com/concept-cars/", 
				"https://www.arabsturbo.com/test-drive/", 
				"https://www.arabsturbo.com/hybrid-cars/", 
				"https://www.arabsturbo.com/waseet-cars/",
				"https://www.arabsturbo.com/motorshows-news/", 
				"https://www.arabsturbo.com/reports-and-comparison/",

		};
		return urls;
	}

	public static void main(String[] args) throws JobExecutionException {
		new ArabsturboJob().execute();
	}

	@Override
	public String tag() {
		return TagType.cars.tag;
	}

	private String extractImg(Html html) {
		List<Selectable> imgsNodes = html.xpath("//div[@class='item']/div[@class='imgvlign']/span[@class='thumbnail']/img").nodes();
		StringBuffer sb = new StringBuffer();
		for (Selectable img : imgsNodes) {
			String imgUrl = img.xpath("//img/@src").get();
			sb.append("<p>").append("<img").append(" src=").append('"').append(StringUtils.startsWith(imgUrl, "http") ? imgUrl : "http:" + imgUrl).append('"').append(" width='100%' />")
					.append("</p>");
		}
		return sb.toString();
	}

	/**
	 * Puts one full-width img paragraph per pinterest-image picture in front of the content; a src
	 * that has no "http" anywhere gets "http:" in front.
	 */
	private String extractMainImg(String content, Html html) {
		String mainImgStr = "";
		List<Selectable> mainImgsNodes = html.xpath("//div[@class='pinterest-image']/img").nodes();
		for (Selectable imgNode : mainImgsNodes) {
			String mainImg = imgNode.xpath("//img/@src").get();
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
	 * These are the markers that subStringContent cuts at.
	 */
	private void initEndList() {
		endList.add("<strong>المزيد:</strong>");
		endList.add("<aside>");
		endList.add("<p>المصدر</p>");
	}

	/**
	 * Each marker found cuts the content before it. A later marker is searched only in what is
	 * left, so the result ends before the earliest marker present. Content that has no marker
	 * comes back unchanged.
	 */
	private String subStringContent(String content) {
		for (String endStr : endList) {
			int endIndex = content.indexOf(endStr);
			if (endIndex < 0) {
				continue;
			}
			content = content.substring(0, endIndex);
		}
		return content;
	}
}
