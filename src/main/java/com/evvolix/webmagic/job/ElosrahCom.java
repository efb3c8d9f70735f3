/*
 * Scrapes health articles from one family site. takeHrefs resets the end markers and collects each
 * article's link and image from the listing loop. takeContent joins the entry-content nodes,
 * rewrites every img tag on the page to a bare src with full width, cleans the body, cuts it at
 * the first end marker and stores it with an empty time. Only initEndList fills endList, and it is
 * called from takeHrefs, so content processed before any listing page is not truncated.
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

public class ElosrahCom extends AbstractWebmagicJop {

	@Override
	public String getDoMain() {
		return "elosrah.com";
	}

	@Override
	public void takeContent(Page page) {
		Html html = page.getHtml();
		String title = html.xpath("//h1[@class='entry-title']/text()").get();
		// Pages without a title are dropped without storing anything.
		if (StringUtils.isBlank(title)) {
			return;
		}
		List<Selectable> nodes = html.xpath("//div[@class='entry-content']").nodes();
		List<Selectable> imgsNodes = html.xpath("//img").nodes();
		StringBuffer sb = new StringBuffer();
		for (Selectable node : nodes) {
			sb.append(node.get());
		}
		Map<String, String> imgMap = new HashMap<String, String>();
		// Later tags with the same src overwrite earlier ones in the map, so only the last tag's
		// exact markup is replaced.
		for (Selectable imgNode : imgsNodes) {
			String imgUrl = imgNode.xpath("//img/@src").get();
			imgMap.put(imgUrl, imgNode.get());
		}
		String content = sb.toString();
		// replace each original img tag with a plain full-width one
		Iterator<Map.Entry<String, String>> iter = imgMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			String value = entry.getValue();
			content = StringUtils.replace(content, value, "<img src=\"" + key + "\" width=\"100%\">");
		}
		content = clearAhref(content);
		content = clearIframe(content);
		content = clearStr(content, " class=\"((.|\n)+?)\"", "");
		// Removes a padded div together with its contents before clearDiv runs on the remaining
		// markup.
		content = clearStr(content, "<div style=\"padding-left:1em; padding-right:1em;\">.*?</div>", "");
		content = clearDiv(content);
		content = clearScriptText(content);
		content = clearStyle(content);
		content = clearSpan(content);
		content = subStringContent(content);
		content = deleteAllCRLF(content);
		putField(page, title, content, "");
	}

	/**
	 * The first marker in list order that occurs anywhere cuts the content at that point. For
	 * example, a marker found at index 120 keeps characters 0 to 119. If no marker matches, the
	 * content is left unchanged.
	 */
	private String subStringContent(String content) {
		int endIndex = 0;
		for (String endStr : endList) {
			endIndex = content.indexOf(endStr);
			if (endIndex >= 0) {
				content = content.substring(0, endIndex);
				break;
			}
		}
		return content;
	}

	@Override
	public List<MainData> takeHrefs(Page page) {
		initEndList();
		Html html = page.getHtml();
		List<Selectable> nodes = html.xpath("//div[@class='vce-loop-wrap']/article").nodes();
		for (Selectable node : nodes) {
			String url = node.xpath("//div/a/@href").get();
			String image = node.xpath("//div/a/img/@src").get();
			addMainData(url, image);
		}
		return hrefs;
	}

	private List<String> endList = new ArrayList<String>();

	/**
	 * Clearing first keeps the two markers from being added again on every listing page.
	 */
	private void initEndList() {
		endList.clear();
		endList.add("<p>نتمنى أن تكونو");
		endList.add("<p>وفي النهاية نتمنى");
	}

	@Override
	public String[][] urls() {
		return new String[][] { { "http://elosrah.com/category/health", TagType.health.getTag() } };
	}

	public static void main(String[] args) {
		new ElosrahCom().execute();
	}
}
