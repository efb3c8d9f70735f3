/*
 * Scrapes health articles from one medical site across four listing pages. takeHrefs first resets
 * the cut and delete marker lists, then collects each article's link and thumbnail from whichever
 * of two listing layouts is present. takeContent joins the body nodes, rewrites every img tag on
 * the page to a bare src with full width, runs a long cleanup chain, truncates at the first end
 * marker and stores the result. Only initEndList fills the marker lists, so before any takeHrefs
 * call both are empty and truncation and deletion do nothing.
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

public class DailymedicalinfoCom extends AbstractWebmagicJop {

	@Override
	public String getDoMain() {
		return "dailymedicalinfo.com";
	}

	/**
	 * Markers that end the article; subStringContent cuts the body at the first one found.
	 */
	private List<String> endList = new ArrayList<>();

	/**
	 * Exact fragments that deleteStr removes from the body.
	 */
	private List<String> deleteList = new ArrayList<>();

	@Override
	public void takeContent(Page page) {
		Html html = page.getHtml();
		String title = html.xpath("//h1[@class='name post-title entry-title']/span[@itemprop='name']/text()").get();
		String time = html.xpath("//div[@class='post-meta-right']/span[@class='tie-date']/text()").get();
		// Pages without a title are skipped entirely, so putField is never called for them.
		if (StringUtils.isBlank(title)) {
			return;
		}
		List<Selectable> nodes = html.xpath("//div[@class='entry']").nodes();
		if (nodes.size() <= 0) {
			nodes = html.xpath("//div[@id='bodyDiv']").nodes();
		}
		StringBuffer sb = new StringBuffer();
		for (Selectable node : nodes) {
			sb.append(node.get());
		}
		List<Selectable> imgsNodes = html.xpath("//img").nodes();
		Map<String, String> imgMap = new HashMap<String, String>();
		// The map is keyed by src. When several img tags share one src, only the last tag's markup
		// is kept, and only that exact markup is rewritten.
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
		content = clearIframe(content);
		content = clearStr(content, "Advertisement", "");
		content = clearStr(content, " class=\"((.|\n)+?)\"", "");
		content = clearDiv(content);
		content = clearScriptText(content);
		content = clearNote(content);
		content = subStringContent(content);
		content = clearNoscript(content);
		content = clearStr(content, "<a\\s*href=\"[^>]*?\"\\s*target=\"_blank\"\\s*>.*?(<img .*?>).*?</a>", "");
		content = clearAhref(content);
		content = deleteStr(content);
		content = deleteAllCRLF(content);
		content = clearStr(content, "شارك", "");
		content = clearStr(content, "<li>((.|\n)+?)</li>", "");
		content = clearStr(content, "<ul>((.|\n)+?)</ul>", "");
		putField(page, title, content, time);
	}

	/**
	 * Markers are checked in list order, not by position, so the first marker present wins. If it
	 * starts at index 3, substring(0, 3) keeps only the first three characters. With no marker
	 * present, the content is returned unchanged.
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

	private String deleteStr(String content) {
		for (String delete : deleteList) {
			content = clearStr(content, delete, "");
		}
		return content;
	}

	/**
	 * Both lists are cleared before being filled, so calling this on every listing page does not
	 * pile up duplicates.
	 */
	private void initEndList() {
		endList.clear();
		endList.add("<p>اقرأ أيضاً:</p>");
		deleteList.clear();
		deleteList.add("<p>اقرأ أيضاً:ما يجب أن تعرفه عن الحروق وأنواعها&nbsp;</p>");
		deleteList.add("<p>اقرأ أيضاً: أسباب الأزمات القلبية وكيفية التعامل معها</p>");
		deleteList.add("<p>اقرأ أيضاً: فوائد الزعتر واستخداماته المذهلة في المنزل كمعطر ومبيد حشري !</p>");
	}

	@Override
	public List<MainData> takeHrefs(Page page) {
		initEndList();
		Html html = page.getHtml();
		List<Selectable> nodes = html.xpath("//div[@id='masonry-grid']/article").nodes();
		if (nodes.size() <= 0) {
			nodes = html.xpath("//article[@class='columns medium-6 small-12']").nodes();
		}
		for (Selectable node : nodes) {
			String url = node.xpath("//h2/a/@href").get();
			String image = node.xpath("//div/a/img/@src").get();
			addMainData(url, image);
		}
		return hrefs;
	}

	@Override
	public String[][] urls() {
		return new String[][] { { "http://www.dailymedicalinfo.com/infographics/", TagType.health.getTag() },
				{ "http://www.dailymedicalinfo.com/info-pic/", TagType.health.getTag() },
				{ "http://www.dailymedicalinfo.com/news/", TagType.health.getTag() },
				{ "http://www.dailymedicalinfo.com/public-health/", TagType.health.getTag() } };
	}
}
