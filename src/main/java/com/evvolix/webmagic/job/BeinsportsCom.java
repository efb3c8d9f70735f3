/*
 * Scrapes football articles from one sports site. takeHrefs adds each link found under the
 * listing's article visual blocks. takeContent reads the headline, publish time and lead image
 * from schema itemprop attributes, passes the article body through inherited helpers, and stores
 * it with putField.
 */
package com.evvolix.webmagic.job;

import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.webmagic.AbstractWebmagicJop;

import java.util.List;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

public class BeinsportsCom extends AbstractWebmagicJop {

	@Override
	public String getDoMain() {
		return "beinsports.com";
	}

	@Override
	public void takeContent(Page page) {
		Html html = page.getHtml();
		String title = html.xpath("//h1[@itemprop='name headline']/text()").get();
		String time = html.xpath("//time[@itemprop='datePublished']/text()").get();
		String image = html.xpath("//div[@itemprop='image']/img/@src").get();
		// The lead image markup from appendImage starts the buffer, so the cleaned body is
		// appended after it.
		StringBuffer sb = appendImage(image);
		String content = html.xpath("//span[@itemprop='articleBody']").get();
		content = clearIframe(content);
		content = clearSpan(content);
		putField(page, title, sb.append(content).toString(), time);
	}

	@Override
	public List<MainData> takeHrefs(Page page) {
		Html html = page.getHtml();
		List<Selectable> nodes = html.xpath("//div[@class='cluster__article_visuel']/a/@href").nodes();
		for (Selectable node : nodes) {
			addMainData(node.get());
		}
		return hrefs;
	}

	@Override
	public String[][] urls() {
		return new String[][] { { "http://www.beinsports.com/ar/%D9%83%D8%B1%D8%A9-%D8%A7%D9%84%D9%82%D8%AF%D9%85/",
				TagType.football.getTag() } };
	}
}
