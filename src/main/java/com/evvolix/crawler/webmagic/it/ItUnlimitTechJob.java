/*
 * Crawls four category listings of an IT site: it collects the post-header links, fetches each
 * article, and pulls its title, date and body. It then strips spans, divs, figures, links, class
 * attributes, responsive image attributes and notes before posting under the IT tag.
 */
package com.evvolix.crawler.webmagic.it;

import com.evvolix.crawler.webmagic.AbstractCrawlerJop;
import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.crawler.webmagic.annotation.NewsTask;

import java.util.List;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

@NewsTask
public class ItUnlimitTechJob extends AbstractCrawlerJop {

	public void process(Page page) {
		Html html = page.getHtml();
		// The try wraps the whole loop, so an exception from one article is logged and every later
		// link on the same listing page is skipped, not just the failing one.
		try {
			List<Selectable> nodes = html.xpath("//div[@class='post-header']/h3/a/@href").nodes();
			for (Selectable node : nodes) {
				take(node.get());
			}
		} catch (Exception e) {
			log.error(e);
		}
	}

	private void take(String url) {
		Html html = getHtml(url);
		String title = html.xpath("//h1[@class='entry-title']/text()").get();
		String time = html.xpath("//div[@class='post-date-bd']/span/text()").get();
		String content = html.xpath("//div[@class='post-content-bd']").get();
		content = clearSpan(content);
		content = clearDiv(content);
		content = clearFigure(content);
		content = clearAhref(content);
		content = clearClass(content);
		content = fixdWH(content);
		// Both srcset and sizes use the non-greedy multiline form, so each pattern removes only
		// one attribute value at a time, even across line breaks.
		content = clearStr(content, " srcset=\"((.|\n)+?)\"", "");
		content = clearStr(content, " sizes=\"((.|\n)+?)\"", "");
		content = clearNote(content);
		content = deleteAllCRLF(content);
		// Runs after line breaks are deleted, so this literal, including its trailing space, is
		// matched against the flattened markup.
		content = clearStr(content, "<p>المصدر&nbsp;</p> ", "");
		post(title, content, "", url, time);
	}

	@Override
	public String[] urls() {
		return new String[] { "http://www.unlimit-tech.com/category/reviews/", "http://www.unlimit-tech.com/category/mobiles/",
				"http://www.unlimit-tech.com/category/computer/", "http://www.unlimit-tech.com/category/%D8%A2%D8%AE%D8%B1-%D8%A7%D9%84%D8%A3%D8%AE%D8%A8%D8%A7%D8%B1/" };
	}

	@Override
	public String tag() {
		return TagType.it.tag;
	}

	public static void main(String[] args) {
		new ItUnlimitTechJob().execute();
	}
}
