/*
 * Crawls two category pages with one set of selectors. process passes each listing item's link and
 * image to take. take fetches the article, joins the entry paragraphs, rewrites image markup and
 * runs a longer cleanup chain before calling post. The chain also strips asterisks, the justify
 * style, bold, strong and span markup. Articles without a title are skipped.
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
public class GamingJob extends AbstractCrawlerJop {

	public void process(Page page) {
		Html html = page.getHtml();
		// Listing items are selected by an exact class value, so items carrying extra classes are
		// not matched.
		List<Selectable> nodes = html.xpath("//li[@class='arch-posts']").nodes();
		for (Selectable node : nodes) {
			String url = node.xpath("//a/@href").get();
			String image = node.xpath("//img/@src").get();
			take(url, image);
		}
	}

	public void take(String url, String img) {
		Html html = getHtml(url);
		String title = html.xpath("//h1[@class='singleh2']/text()").get();
		
		String time = html.xpath("//span[@style='float:left;padding-top:12px;']/span[@style='font-family:tahoma;font-size: 0.850em;']/text()").get();
		
		if (StringUtils.isBlank(title)) {
			return;
		}
		List<Selectable> nodes = html.xpath("//div[@class='entry']/p").nodes();
		StringBuffer sb = new StringBuffer();
		for (Selectable node : nodes) {
			sb.append(node.get());
		}
		// Unlike the paragraph query, this one is not limited to the entry div: every linked image
		// on the page enters the map, but only markup that also occurs in the content is replaced.
		List<Selectable> imgsNodes = html.xpath("//a/img").nodes();
		Map<String, String> imgMap = new HashMap<>();
		for (Selectable imgNode : imgsNodes) {
			String imgUrl  = imgNode.xpath("//img/@src").get();
			imgMap.put(imgUrl, imgNode.get());
		}
		String content = sb.toString();
		content = clearAhref(content);
		content = clearIframe(content);
		Iterator<Map.Entry<String, String>> iter = imgMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			String value = entry.getValue();
			content = StringUtils.replace(content, value, "<img src=\"" + key + "\" width=\"100%\">");
		}
		content = clearStr(content, " class=\"((.|\n)+?)\"", "");
		content = clearScript(content);
		content = clearNote(content);
		// Removes every asterisk, including any inside attribute values or link text.
		content = content.replace("*", "");
		// A literal match, so only this exact spacing of the justify style is removed.
		content = clearStr(content, " style=\"text-align: justify;\"", "");
		content = clearB(content);
		content = clearStrong(content);
		content = clearSpan(content);
		content = deleteAllCRLF(content);
		post(title, content,img,url,time);
	}

	@Override
	public String[] urls() {
		// Both pages are read with the same listing and article selectors.
		String[] urls = { "http://www.true-gaming.net/home/category/features/","http://www.true-gaming.net/home/news/" };
		return urls;
	}
	
	public static void main(String[] args) throws JobExecutionException {
		new GamingJob().execute();
	}

	@Override
	public String tag() {
		return TagType.game.tag;
	}
}
