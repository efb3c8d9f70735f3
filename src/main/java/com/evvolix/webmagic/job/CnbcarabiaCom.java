/*
 * Scrapes economic news from one site. takeHrefs reads the link in the h2 of each item in the
 * listing's post list. takeContent extracts the title, time and main content div, passes the body
 * through regex removals of meta and object elements and class attributes plus a chain of
 * inherited cleaning helpers, and stores it with putField.
 */
package com.evvolix.webmagic.job;

import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.webmagic.AbstractWebmagicJop;

import java.util.List;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

public class CnbcarabiaCom extends AbstractWebmagicJop {

	@Override
	public String getDoMain() {
		return "cnbcarabia.com";
	}

	@Override
	public void takeContent(Page page) {
		Html html = page.getHtml();
		String title = html.xpath("//div[@class='home-post-wrap']/h1[@class='titles']/text()").get();
		String time = html.xpath("//div[@class='post-info2']/div[2]/span/text()").get();
		String content = html.xpath("//div[@id='maincontent']").get();
		// The (.|\n) groups let the lazy match cross line breaks, which a plain dot does not. The
		// meta pattern matches only when a space follows the closing bracket.
		content = clearStr(content, "<meta ((.|\n)+?)> ", "");
		content = clearStr(content, "<object ((.|\n)+?)>((.|\n)+?)</object>", "");
		content = clearAhref(content);
		content = clearStr(content, " class=\"((.|\n)+?)\"", "");
		content = fixdWH(content);
		content = clearDiv(content);
		content = clearSpan(content);
		content = deleteAllCRLF(content);
		content = clearScript(content);
		content = clearIframe(content);
		putField(page, title, content, time);
	}

	@Override
	public List<MainData> takeHrefs(Page page) {
		Html html = page.getHtml();
		List<Selectable> nodes = html.xpath("//ul[@id='post-list']/li").nodes();
		for (Selectable selectable : nodes) {
			String url = selectable.xpath("//h2/a/@href").get();
			addMainData(url);
		}
		return hrefs;
	}

	@Override
	public String[][] urls() {
		return new String[][] { { "http://www.cnbcarabia.com/news/", TagType.economic.getTag() } };
	}
}
