/*
 * Crawls technology articles from the first two listing pages of one site. takeHrefs queues each
 * article link found on a listing page. takeContent takes the entry body, strips list blocks, the
 * share heading, the class, style, srcset and sizes attributes, links and div wrappers, passes it
 * through fixdWHStr, and stores it with the title and post date.
 */
package com.evvolix.webmagic.job;

import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.webmagic.AbstractWebmagicJop;

import java.util.List;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

public class IphoneislamCom extends AbstractWebmagicJop {

	@Override
	public String getDoMain() {
		return "iphoneislam.com";
	}

	@Override
	public void takeContent(Page page) {
		Html html = page.getHtml();
		String title = html.xpath("//h1[@class='entry-title']/text()").get();
		// The date is the text of the second span in the post meta paragraph.
		String time = html.xpath("//p[@class='post-meta']/span[2]/text()").get();

		String content = html.xpath("//div[@class='entry']").get();
		// Single li elements are removed first and whole ul blocks next.
		content = clearStr(content, "<li((.|\n)+?)</li>", "");
		content = clearStr(content, "<ul>((.|\n)+?)</ul>", "");
		content = clearStr(content, "<h3 class=\"sd-title\">شارك هذا الموضوع:</h3>", "");
		content = clearStr(content, " class=\"((.|\n)+?)\"", "");
		content = clearStr(content, " style=\"((.|\n)+?)\"", "");
		content = clearStr(content, " srcset=\"((.|\n)+?)\"", "");
		content = clearStr(content, " sizes=\"((.|\n)+?)\"", "");
		content = clearStr(content, "<p></p>", "");
		content = clearAhref(content);
		content = fixdWHStr(content);
		content = clearDiv(content);
		content = deleteAllCRLF(content);
		putField(page, title, content, time);
	}

	@Override
	public List<MainData> takeHrefs(Page page) {
		Html html = page.getHtml();
		List<Selectable> nodes = html.xpath("//article/div/div/a/@href").nodes();
		for (Selectable node : nodes) {
			addMainData(node.get());
		}
		return hrefs;
	}

	@Override
	public String[][] urls() {
		// Each row pairs a listing URL with the it tag.
		return new String[][] { { "http://iphoneislam.com/", TagType.it.getTag() }, { "http://iphoneislam.com/page/2", TagType.it.getTag() } };
	}
}
