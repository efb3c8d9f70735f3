/*
 * Crawls one site whose listing step reads a link and image from each article element and whose
 * content step takes the entry title, time and body. The body passes through the inherited
 * clearDiv, clearAhref, clearClass and fixdWH helpers, with HTML comments, aside blocks and alt
 * attributes removed by regex, before putField receives it.
 */
package com.evvolix.webmagic.job;

import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.webmagic.AbstractWebmagicJop;

import java.util.List;

import org.apache.commons.lang.StringUtils;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

public class AbunawafCom extends AbstractWebmagicJop {

	@Override
	public String getDoMain() {
		return "abunawaf.com";
	}

	@Override
	public void takeContent(Page page) {
		Html html = page.getHtml();
		String time = html.xpath("//time[@class='entry-time']/text()").get();
		String title = html.xpath("//h1[@class='entry-title']/text()").get();
		String content = html.xpath("//div[@class='entry-content']").get();
		// Comments go first with a lazy match that may span lines, so anything inside them never
		// reaches the later steps.
		content = clearStr(content, "<!--((.|\n)+?)-->", "");
		content = clearDiv(content);
		content = clearAhref(content);
		content = clearClass(content);
		content = fixdWH(content);
		// Each aside block is removed with its contents; the lazy match stops at the first closing
		// aside tag.
		content = clearStr(content, "<aside ((.|\n)+?)</aside>", "");
		content = clearStr(content, "alt=\"((.|\n)+?)\"", "");
		putField(page, title, content, time);
	}

	@Override
	public List<MainData> takeHrefs(Page page) {
		Html html = page.getHtml();
		List<Selectable> nodes = html.xpath("//article").nodes();
		for (Selectable node : nodes) {
			String url = node.xpath("//div[@class='entry-content']/a/@href").get();
			String image = node.xpath("//div[@class='entry-content']/a/img/@src").get();
			// An article is skipped only when both link and image are empty; one with just one of
			// them is still passed on.
			if (StringUtils.isEmpty(image) && StringUtils.isEmpty(url))
				continue;
			addMainData(url, image);
		}
		return hrefs;
	}

	@Override
	public String[][] urls() {
		// A single category listing, its path kept percent-encoded, tagged saudi.
		String[][] urls = new String[][] { { "http://abunawaf.com/category/%D9%85%D8%AD%D9%84%D9%8A%D8%A7%D8%AA-%D8%B3%D8%B9%D9%88%D8%AF%D9%8A%D8%A9/", TagType.saudi.getTag() } };
		return urls;
	}

	public static void main(String[] args) {
		new AbunawafCom().execute();
	}
}
