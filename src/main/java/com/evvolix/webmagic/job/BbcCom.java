/*
 * Scrapes the Arabic business section of a news site. takeHrefs collects article links from the
 * listing page, each paired with an empty image. takeContent extracts the title, date and body,
 * rewrites the body through regex removals and plain string replacements, and stores it with
 * putField. getTaskClass returns this class, and main runs it directly through execute().
 */
package com.evvolix.webmagic.job;

import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.webmagic.AbstractWebmagicJop;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.nutz.log.Log;
import org.nutz.log.Logs;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.processor.PageProcessor;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

public class BbcCom extends AbstractWebmagicJop {

	private final static Log log = Logs.get();

	@Override
	public Class<? extends PageProcessor> getTaskClass() {
		return BbcCom.class;
	}

	@Override
	public String[][] urls() {
		String[][] url = { { "http://www.bbc.com/arabic/business", TagType.arab.getTag() } };
		return url;
	}

	public static void main(String[] args) {
		new BbcCom().execute();
	}

	@Override
	public String getDoMain() {
		return "bbc.com";
	}

	@Override
	public void takeContent(Page page) {
		Html html = page.getHtml();
		String title = html.xpath("//div[@class='story-body']/h1/text()").get();
		String time = html.xpath("//div[@class='date date--v2']/text()").get();
		String content = html.xpath("//div[@property='articleBody']").get();
		// A failure in either ad-block removal is logged with the page URL and swallowed. The rest
		// of the cleanup then runs on the content as it stood after the last call that succeeded.
		try {
			content = clearStr(content, "<div id=\"bbccom_mpu_3\" ((.|\n)+?)</div>((.|\n)+?)</div>", "");
			content = clearStr(content, "<div id=\"bbccom_mpu_1_2\" ((.|\n)+?)</div>((.|\n)+?)</div>", "");
		} catch (Exception e) {
			log.errorf("url %s", page.getRequest().getUrl());
			log.error(e);
		}
		content = clearStr(content, "<figure(.+?)>", "");
		content = clearStr(content, "</figure>", "");
		content = clearStr(content, " class=\"((.|\n)+?)\"", "");
		content = clearStr(content, " data-playable=\"(.+?)\"", "");
		content = clearStr(content, "<figure></figure> ", "");
		content = deleteCRLF(content);
		content = clearStr(content, "<figcaption>((.|\n)+?)</figcaption> ", "");
		// This must run before the blanket removal of "data-" below. That removal would turn "div
		// data-alt" into "div alt", and this match would no longer be found.
		content = StringUtils.replace(content, "div data-alt", "img alt");
		content = StringUtils.replace(content, "data-src", "src");
		content = StringUtils.replace(content, "data-", "");
		content = StringUtils.replace(content, "data-width", "width");
		content = fixdWH(content);
		content = clearDiv(content);
		content = clearSpan(content);
		content = deleteCRLF(content);
		putField(page, title, content, time);
	}

	@Override
	public List<MainData> takeHrefs(Page page) {
		Html html = page.getHtml();
		List<Selectable> nodes = html.xpath("//div[@class='eagle-item faux-block-link']/a/@href").nodes();
		for (Selectable node : nodes) {
			String link = node.get();
			hrefs.add(new MainData(link, ""));
		}
		return hrefs;
	}
}
