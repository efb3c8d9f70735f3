/*
 * Scrapes one travel article site for the crawler. urls() supplies the single listing page with
 * its tag. takeHrefs pulls each article link and its lazy-loaded image from that listing.
 * takeContent reads an article page's time, title and body HTML, runs the body through a fixed
 * sequence of inherited cleaning helpers and regex replacements, and stores the result with
 * putField.
 */
package com.evvolix.webmagic.job;

import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.webmagic.AbstractWebmagicJop;

import java.util.List;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

public class BatutaCom extends AbstractWebmagicJop {

	@Override
	public void takeContent(Page page) {
		Html html = page.getHtml();
		String time = html.xpath("//div[@class='article-meta']/ul[@class='list-inline']/li[2]/text()").get();
		String title = html.xpath("//div[@class='col-md-12']/header/h1/text()").get();
		String content = html.xpath("//div[@class='col-md-10  col-md-push-1']").get();
		content = clearDiv(content);
		content = clearHeader(content);
		content = clearAhref(content);
		content = deleteCRLF(content);
		// Replaces the itemprop attribute with a full-width attribute instead of deleting it, so
		// the media tags that carried it keep a width.
		content = clearStr(content, "itemprop=\"contentUrl\"", "width=\"100%\"");
		content = clearStr(content, "dir=\"RTL\"", "");
		content = clearStr(content, "<meta(.*?)>", "");
		content = clearSpan(content);
		content = clearStr(content, "<section .*?class=\"feat-articles-widget\">.*?</section>", "");
		// Class attributes are stripped last because the widget-section pattern one step earlier
		// still needs the class value to match.
		content = clearStr(content, " class=\"(.*?)\"", "");
		putField(page, title, content, time);
	}

	@Override
	public List<MainData> takeHrefs(Page page) {
		Html html = page.getHtml();
		List<Selectable> nodes = html.xpath("//div[@itemtype='http://schema.org/Article']").nodes();
		for (Selectable node : nodes) {
			String image = node.xpath("//div[@class='bg lazy']/@data-original").get();
			String link = node.xpath("//a/@href").get();
			addMainData(link, image);
		}
		return hrefs;
	}

	@Override
	public String[][] urls() {
		return new String[][] { { "https://www.batuta.com/%D8%A7%D9%84%D9%85%D9%82%D8%A7%D9%84%D8%A7%D8%AA",
				TagType.travel.getTag() } };
	}

	@Override
	public String getDoMain() {
		return "batuta.com";
	}
}
