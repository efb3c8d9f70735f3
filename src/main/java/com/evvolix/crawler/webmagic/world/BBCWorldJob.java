/*
 * Crawls the BBC Arabic world page and posts each story as cleaned HTML tagged as world news.
 * process takes each teaser's link and lazy image address and calls take. take fetches the story,
 * skips it when the title is blank, and copies the story body. It then replaces each inline image
 * element with a plain full-width img pointing at a larger image. Finally it strips links,
 * iframes, classes, text-only spans, captions, divs, scripts and line breaks before posting.
 */
package com.evvolix.crawler.webmagic.world;

import com.evvolix.crawler.webmagic.AbstractCrawlerJop;
import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.crawler.webmagic.annotation.NewsTask;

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
public class BBCWorldJob extends AbstractCrawlerJop {

	public void process(Page page) {
		Html html = page.getHtml();
		List<Selectable> nodes = html.xpath("//div[@class='eagle-item faux-block-link']").nodes();
		for (Selectable node : nodes) {
			String url = node.xpath("//a/@href").get();
			String image = node.xpath("//div[@class='eagle-item__image']/div/div/@data-src").get();
			take(url, image);
		}
	}

	public void take(String url, String img) {
		Html html = getHtml(url);
		String title = html.xpath("//h1[@class='story-body__h1']/text()").get();
		String time = html.xpath("//div[@class='date date--v2']/text()").get();
		// 제목이 비었는 경우 뉴스가 아니면
		if (StringUtils.isBlank(title)) {
			return;
		}
		List<Selectable> nodes = html.xpath("//div[@class='story-body__inner']").nodes();
		StringBuffer sb = new StringBuffer();
		for (Selectable node : nodes) {
			sb.append(node.get());
		}
		String content = sb.toString();
		// The swap runs before any cleanup because each map value is the element's HTML exactly as
		// found in the page. Once attributes are removed, that text would no longer match.
		Map<String, String> imgMap = getImgMap(html);
		Iterator<Map.Entry<String, String>> iter = imgMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			String value = entry.getValue();
			content = StringUtils.replace(content, value, "<img src=\"" + key + "\" width=\"100%\">");
		}
		content = clearAhref(content);
		// 광고 iframe 삭제
		content = clearIframe(content);
		content = clearStr(content, " class=\"((.|\n)+?)\"", "");
		// After class removal the image containers are bare spans. This drops every span whose
		// content does not start with an img tag, so the replaced images survive.
		content = clearStr(content, "<span>(?!\\s*<img).*?</span>", "");
		content = clearFigcaption(content);
		content = clearDiv(content);

		content = clearScriptText(content);
		content = clearScript(content);
		content = deleteAllCRLF(content);
		post(title, content, img, url, time);
	}

	@Override
	public String[] urls() {
		String[] urls = { "http://www.bbc.com/arabic/world" };
		return urls;
	}

	public static void main(String[] args) throws JobExecutionException {
		new BBCWorldJob().execute();
	}

	@Override
	public String tag() {
		return TagType.world.tag;
	}

	// 큰 이미지 주소 -> 원래 이미지 HTML
	private Map<String, String> getImgMap(Html html) {
		Map<String, String> imgMap = new HashMap<>();
		List<Selectable> imgsNodes = html.xpath("//span[@class='image-and-copyright-container']/img").nodes();
		for (Selectable imgNode : imgsNodes) {
			String imgUrl = imgNode.xpath("//img/@src").get();
			imgUrl = imgUrl.replace("news/320", "news/624");
			imgMap.put(imgUrl, imgNode.get());
		}
		// The div nodes are appended to the same list, so the second loop also visits the img
		// nodes. Those have no div data-src and are skipped by the null check.
		imgsNodes.addAll(html.xpath("//span[@class='image-and-copyright-container']/div").nodes());
		for (Selectable imgNode : imgsNodes) {
			String imgUrl = imgNode.xpath("//div/@data-src").get();
			if (imgUrl != null) {
				imgUrl = imgUrl.replace("news/320", "news/624");
				imgMap.put(imgUrl, imgNode.get());
			}
		}
		return imgMap;
	}
}
