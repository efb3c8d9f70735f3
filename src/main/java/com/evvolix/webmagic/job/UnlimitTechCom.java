/*
 * Crawls four unlimit-tech.com categories for IT articles. takeHrefs takes post links from the
 * headings, and takeContent reduces the post body to cleaned HTML with its title and date.
 */
package com.evvolix.webmagic.job;

import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.webmagic.AbstractWebmagicJop;

import java.util.List;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

public class UnlimitTechCom extends AbstractWebmagicJop {

	@Override
	public String getDoMain() {
		return "unlimit-tech.com";
	}

	@Override
	public void takeContent(Page page) {
		Html html = page.getHtml();
		String title = html.xpath("//h1[@class='entry-title']/text()").get();
		String time = html.xpath("//div[@class='post-date-bd']/span/text()").get();
		// No null or blank check is made on title, time or body before cleanup and putField.
		String content =  html.xpath("//div[@class='post-content-bd']").get();
		content = clearSpan(content);
		content = clearDiv(content);
		content = clearFigure(content);
		content = clearAhref(content);
		content = clearClass(content);
		content = fixdWH(content);
		content = clearStr(content, " srcset=\"((.|\n)+?)\"", "");
		content = clearStr(content, " sizes=\"((.|\n)+?)\"", "");
		content = clearNote(content);
		// The trailing source paragraph is stripped after line breaks are removed, so its pattern,
		// ending in one space, is matched against the flattened text.
		content = deleteAllCRLF(content);
		content = clearStr(content, "<p>المصدر&nbsp;</p> ", "");
		putField(page, title, content, time);
	}

	@Override
	public List<MainData> takeHrefs(Page page) {
		Html html = page.getHtml();
		try {
			// Selects the href attributes directly, so each node's get() is the link itself.
			List<Selectable> nodes = html.xpath("//div[@class='post-header']/h3/a/@href").nodes();
			for (Selectable node : nodes) {
				addMainData(node.get());
			}
		} catch(Exception e ) {
			log.error(e);
		}
		return hrefs;
	}

	@Override
	public String[][] urls() {
		return new String[][] { { "http://www.unlimit-tech.com/category/reviews/", TagType.it.getTag()},
			{ "http://www.unlimit-tech.com/category/mobiles/", TagType.it.getTag() },
			{ "http://www.unlimit-tech.com/category/computer/", TagType.it.getTag() },
			{ "http://www.unlimit-tech.com/category/%D8%A2%D8%AE%D8%B1-%D8%A7%D9%84%D8%A3%D8%AE%D8%A8%D8%A7%D8%B1/", TagType.it.getTag() }
		};
	}
}
