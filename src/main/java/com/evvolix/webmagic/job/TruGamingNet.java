/*
 * Crawls game reviews, features and news from true-gaming.net. takeHrefs finds listing entries by
 * an exact inline style string and takes their link and thumbnail. takeContent joins the
 * reviewBody spans, swaps linked images for full-width img tags, and strips classes, scripts,
 * strong tags and notes before calling putField.
 */
package com.evvolix.webmagic.job;

import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.webmagic.AbstractWebmagicJop;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

public class TruGamingNet extends AbstractWebmagicJop {
	@Override
	public String getDoMain() {
		return "true-gaming.net";
	}

	@Override
	public void takeContent(Page page) {
		Html html = page.getHtml();
		// Title and time come from nested spans, and the time selector depends on exact inline
		// style values. A page without a title yields nothing.
		String title = html.xpath("//span[@class='item']/span[@class='fn']/b/text()").get();
		String time = html.xpath("//span[@style='float:left;padding-top:12px;']/span[@style='font-family:tahoma;font-size: 0.850em;']/text()").get();
		if (StringUtils.isBlank(title)) {
			return;
		}
		List<Selectable> nodes = html.xpath("//span[@itemprop='reviewBody']").nodes();
		StringBuffer sb = new StringBuffer();
		for (Selectable node : nodes) {
			sb.append(node.get());
		}
		// Only images wrapped in a link inside a paragraph are mapped, keyed by src.
		List<Selectable> imgsNodes = html.xpath("//span[@itemprop='reviewBody']/p/a/img").nodes();
		Map<String, String> imgMap = new HashMap<String, String>();
		for (Selectable imgNode : imgsNodes) {
			String imgUrl = imgNode.xpath("//img/@src").get();
			imgMap.put(imgUrl, imgNode.get());
		}
		String content = sb.toString();
		// Links are cleared before the swap, so an image is only replaced where its original
		// markup is still present after clearAhref.
		content = clearAhref(content);
		content = clearIframe(content);
		Iterator<Map.Entry<String, String>> iter = imgMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			String value = entry.getValue();
			content = StringUtils.replace(content, value, "<img src=\"" + key + "\" width=\"100%\">");
		}
		// Classes are stripped after the swap; the swapped tags carry no class attribute, so this
		// step leaves them as built.
		content = clearStr(content, " class=\"((.|\n)+?)\"", "");
		content = clearScript(content);
		content = clearStrong(content);
		content = clearNote(content);
		putField(page, title, content, time);
	}

	@Override
	public List<MainData> takeHrefs(Page page) {
		Html html = page.getHtml();
		// Matches the whole style attribute string exactly. If the site changes any part of that
		// style, the node list is empty and hrefs is returned without new entries.
		List<Selectable> nodes = html.xpath("//div[@style='width: 100%;display:block;border-bottom: 1px dotted #e4e4e4;margin-bottom: 10px;padding-bottom:5px;font-family:tahoma, arial, tahoma;font-size:1.1em;float:right;']").nodes();
		for (Selectable node : nodes) {
			String link = node.xpath("//a/@href").get();
			String image = node.xpath("//a/img/@src").get();
			addMainData(link, image);
		}
		return hrefs;
	}

	@Override
	public String[][] urls() {
		return new String[][] { { "http://www.true-gaming.net/home/category/games-list/", TagType.game.getTag()},
			{ "http://www.true-gaming.net/home/category/features/", TagType.game.getTag() },
			{ "http://www.true-gaming.net/home/news/", TagType.game.getTag() } };
	}

	public static void main(String[] args) {
		new TruGamingNet().execute();
	}
}
