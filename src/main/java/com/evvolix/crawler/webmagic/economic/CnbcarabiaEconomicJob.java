/*
 * Crawls a news listing and, for each listed post, fetches the page with getHtml and takes the
 * whole maincontent div as the body. That markup goes through a chain of removals: meta and object
 * blocks, links, class attributes, divs, spans, line breaks, scripts and iframes. Width and height
 * are adjusted by fixdWH, and the result is posted.
 */
package com.evvolix.crawler.webmagic.economic;

import com.evvolix.crawler.webmagic.AbstractCrawlerJop;
import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.crawler.webmagic.annotation.NewsTask;

import java.util.List;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

@NewsTask
public class CnbcarabiaEconomicJob extends AbstractCrawlerJop {

	@Override
	public void process(Page page) {
		Html html = page.getHtml();
		List<Selectable> nodes = html.xpath("//ul[@id='post-list']/li").nodes();
		for (Selectable selectable : nodes) {
			String url = selectable.xpath("//h2/a/@href").get();
			take(url);
		}
	}

	public void take(String url) {
		Html html = getHtml(url);
		String title = html.xpath("//div[@class='home-post-wrap']/h1[@class='titles']/text()").get();
		// The date is read from the span inside the second div of post-info2.
		String date = html.xpath("//div[@class='post-info2']/div[2]/span/text()").get();
		String content = html.xpath("//div[@id='maincontent']").get();

		// The pattern needs a space after the closing bracket, so a meta tag followed directly by
		// another tag is left in place.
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
		// An empty image argument is passed, so posts from this job have no lead image.
		post(title, content, "", url, date);
	}

	@Override
	public String[] urls() {
		return new String[] { "http://www.cnbcarabia.com/news/" };
	}

	@Override
	public String tag() {
		return TagType.economic.tag;
	}

	public static void main(String[] args) {
		new CnbcarabiaEconomicJob().execute();
	}

}
