/*
 * Crawls one travel category. takeHrefs resets the cut-off markers and collects a link and
 * thumbnail for each listed item. takeContent takes the entry element, strips attributes and
 * wrappers, cuts the body at the earliest marker found and trims line breaks. endList starts empty
 * and is filled only in takeHrefs, so an article handled before any listing page in the same
 * instance is not cut at all.
 */
package com.evvolix.webmagic.job;

import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.webmagic.AbstractWebmagicJop;

import java.util.ArrayList;
import java.util.List;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

public class SafarinNet extends AbstractWebmagicJop {
	@Override
	public String getDoMain() {
		return null;
	}

	@Override
	public void takeContent(Page page) {
		Html html = page.getHtml();
		String title = html.xpath("//div[@class='post-inner']/h1/span/text()").get();
		String content = html.xpath("//div[@class='entry']").get();
		content = clearDiv(content);
		// The class and srcset patterns here use a lazy match within one line, while other jobs
		// use a form that can span line breaks.
		content = clearStr(content, " class=\"(.*?)\"", "");
		content = clearStr(content, "<input(.*?)>", "");
		content = clearStr(content, " id=\"short-link\"", "");
		content = clearStr(content, " srcset=\"(.*?)\"", "");
		content = clearStr(content, " sizes=\"(.*?)\"", "");
		content = clearStr(content, "height=\"([0-9]*)\"", "");
		content = clearStr(content, "width=\"([0-9]*)\"", "width=\"100%\"");
		content = clearHeader(content);
		content = clearSection(content);
		// The cut runs before line breaks are removed, so a marker is matched against the markup
		// with its original spacing.
		content = subStringContent(content);
		content = deleteCRLF(content);
		content = clearStr(content, " \n  <img", "<img");
		// A body that opens with an image gets an opening paragraph; the closing tag is added only
		// where the fixed alt value shown occurs.
		if (content.startsWith("<img")) {
			content = "<p>" + content;
			content = clearStr(content, "alt=\"19\">", "></p>");
		}
		
		putField(page, title, content, "");
	}
	
	/**
	 * Marker strings at which the body is cut; everything from the first one found onward is
	 * dropped.
	 */
	private List<String> endList = new ArrayList<String>();
	private void initEndList() {
		endList.clear();
		endList.add("<p><strong>رابط مختصر:</strong>");
	}

	@Override
	public List<MainData> takeHrefs(Page page) {
		// Clearing before adding keeps the list at one marker however many listing pages are
		// processed.
		initEndList();
		Html html = page.getHtml();
		List<Selectable> nodes = html.xpath("//article[@class='item-list']").nodes();
		for (Selectable node : nodes) {
			String url = node.xpath("//h2[@class='post-box-title']/a/@href").get();
			String image = node.xpath("//div[@class='post-thumbnail']/a/img/@src").get();
			addMainData(url, image);
		}
		
		return hrefs;
	}

	@Override
	public String[][] urls() {
		return new String[][]{{"http://www.safarin.net/category/%D8%AD%D9%88%D9%84-%D8%A7%D9%84%D8%B9%D8%A7%D9%84%D9%85/", TagType.travel.getTag()}};
	}
	
	/**
	 * Each marker that is found truncates content before it, and later markers search the already
	 * shortened text, so the earliest marker in the body wins. For example, a marker at index 120
	 * leaves the first 120 characters.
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
