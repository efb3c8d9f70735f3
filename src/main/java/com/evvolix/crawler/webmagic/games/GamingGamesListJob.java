/*
 * Crawls a games-list category page. process reads each listing entry's link and thumbnail and
 * calls take for it, one entry at a time and in listing order. take fetches the article with
 * getHtml and reads the title, the date text and the review-body paragraphs. It rewrites image
 * markup, runs the inherited cleanup helpers in a fixed order and passes the result to post. A
 * page with a blank title is dropped before any content is built.
 */
package com.evvolix.crawler.webmagic.games;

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
public class GamingGamesListJob extends AbstractCrawlerJop {

	/**
	 * Listing entries are matched by their exact inline style string, so any change to that style
	 * leaves the node list empty and nothing is taken.
	 */
	public void process(Page page) {
		Html html = page.getHtml();
		List<Selectable> nodes = html.xpath(
				"//div[@style='width: 100%;display:block;border-bottom: 1px dotted #e4e4e4;margin-bottom: 10px;padding-bottom:5px;font-family:tahoma, arial, tahoma;font-size:1.1em;float:right;']")
				.nodes();
		for (Selectable node : nodes) {
			String url = node.xpath("//a/@href").get();
			String image = node.xpath("//a/img/@src").get();
			take(url, image);
		}
	}

	public void take(String url, String img) {
		Html html = getHtml(url);
		String title = html.xpath("//span[@class='item']/span[@class='fn']/b/text()").get();
		
		// Null when the styled span is missing; the value goes to post as it is.
		String time = html.xpath("//span[@style='float:left;padding-top:12px;']/span[@style='font-family:tahoma;font-size: 0.850em;']/text()").get();
		
		// The check comes after both lookups but before any content work, so a page without a
		// title costs one fetch and produces no post.
		if (StringUtils.isBlank(title)) {
			return;
		}
		List<Selectable> nodes = html.xpath("//span[@itemprop='reviewBody']/p").nodes();
		StringBuffer sb = new StringBuffer();
		for (Selectable node : nodes) {
			sb.append(node.get());
		}
		List<Selectable> imgsNodes = html.xpath("//span[@itemprop='reviewBody']/p/a/img").nodes();
		// Keyed by image src with the element's full markup as value; two images with the same src
		// keep only the last markup, so only that one is rewritten.
		Map<String, String> imgMap = new HashMap<>();
		for (Selectable imgNode : imgsNodes) {
			String imgUrl  = imgNode.xpath("//img/@src").get();
			imgMap.put(imgUrl, imgNode.get());
		}
		String content = sb.toString();
		content = clearAhref(content);
		content = clearIframe(content);
		// Each stored markup is swapped verbatim, e.g. <img class="x" src="a.jpg"> becomes <img
		// src="a.jpg" width="100%">; markup changed by the two helpers above no longer matches and
		// stays.
		Iterator<Map.Entry<String, String>> iter = imgMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			String value = entry.getValue();
			content = StringUtils.replace(content, value, "<img src=\"" + key + "\" width=\"100%\">");
		}
		// The lazy group ends the match at the next quote, so ` class="a b" id="c"` loses only the
		// class attribute.
		content = clearStr(content, " class=\"((.|\n)+?)\"", "");
		content = clearScript(content);
		content = clearStrong(content);
		content = clearNote(content);
		content = deleteAllCRLF(content);
		post(title, content,img,url,time);
	}

	@Override
	public String[] urls() {
		String[] urls = { "http://www.true-gaming.net/home/category/games-list/" };
		return urls;
	}
	
	public static void main(String[] args) throws JobExecutionException {
		new GamingGamesListJob().execute();
	}

	@Override
	public String tag() {
		return TagType.game.tag;
	}
}
