/*
 * Crawls listing pages for IT news, follows every article link found under the article blocks,
 * removes list markup, one literal sharing heading, presentation attributes and empty paragraphs
 * from the article body, and posts the result under the IT tag. process calls take once for each
 * link, in sequence, so every article is fetched and posted while its listing page is still being
 * handled.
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
public class IphoneislamItJob extends AbstractCrawlerJop {

	public void process(Page page) {
		Html html = page.getHtml();
		List<Selectable> nodes = html.xpath("//article/div/div/a/@href").nodes();
		for (Selectable node : nodes) {
			take(node.get());
		}
	}

	private void take(String url) {
		Html html = getHtml(url);
		String title = html.xpath("//h1[@class='entry-title']/text()").get();
		String time = html.xpath("//p[@class='post-meta']/span[2]/text()").get();
		String content = html.xpath("//div[@class='entry']").get();
		// The non-greedy (.|\n)+? lets one match cross line breaks but stop at the first closing
		// tag, so each list item is removed on its own rather than everything between the first
		// and last item.
		content = clearStr(content, "<li((.|\n)+?)</li>", "");
		content = clearStr(content, "<ul>((.|\n)+?)</ul>", "");
		content = clearStr(content, "<h3 class=\"sd-title\">شارك هذا الموضوع:</h3>", "");
		content = clearStr(content, " class=\"((.|\n)+?)\"", "");
		content = clearStr(content, " style=\"((.|\n)+?)\"", "");
		content = clearStr(content, " srcset=\"((.|\n)+?)\"", "");
		content = clearStr(content, " sizes=\"((.|\n)+?)\"", "");
		// Runs after the class and style passes, so a paragraph that held only attributes now
		// matches this bare empty form.
		content = clearStr(content, "<p></p>", "");
		content = clearAhref(content);
		content = fixdWHStr(content);
		content = clearDiv(content);
		content = deleteAllCRLF(content);
		post(title, content, "", url, time);
	}

	@Override
	public String[] urls() {
		// Only the first two listing pages are crawled on each run.
		return new String[] { "http://iphoneislam.com/", "http://iphoneislam.com/page/2" };
	}

	@Override
	public String tag() {
		return TagType.it.tag;
	}

	public static void main(String[] args) {
		new IphoneislamItJob().execute();
	}
}
