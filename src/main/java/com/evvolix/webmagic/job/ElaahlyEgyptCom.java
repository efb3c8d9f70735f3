/*
 * Scrapes articles from the Egypt listing of one football club site. takeHrefs reads one article
 * link per row div of the listing page. takeContent places the lead image first, cleans the
 * article content through inherited helpers and literal removals of RTL, Office and language
 * markup, and stores the title, body and time with putField. main runs the job directly through
 * execute().
 */
package com.evvolix.webmagic.job;

import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.webmagic.AbstractWebmagicJop;

import java.util.List;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

public class ElaahlyEgyptCom extends AbstractWebmagicJop {

	@Override
	public String[][] urls() {
		return new String[][] { { "http://www.el-ahly.com/Pages/AllArticle.aspx?zid=3", TagType.egypt.getTag() } };
	}

	public static void main(String[] args) {
		new ElaahlyEgyptCom().execute();
	}

	@Override
	public String getDoMain() {
		return "el-ahly.com";
	}

	@Override
	public void takeContent(Page page) {
		Html html = page.getHtml();
		String title = html.xpath("//h1[@id='mainPlaceHolder_ptitle']/text()").get();
		String time = html.xpath("//div[@id='mainPlaceHolder_commentsDiv']/div/div[2]/span/text()").get();
		String img = html.xpath("//div[@class='relative']/img/@src").get();
		StringBuffer sb = appendImage(img);
		// Only the first match is taken; the image markup from appendImage is placed before it
		// below.
		String content = html.xpath("//div[@id='mainPlaceHolder_artcontent']").get();
		content = clearClass(content);
		content = clearIframe(content);
		content = clearDiv(content);
		content = clearStr(content, " dir=\"rtl\" ", "");
		content = clearStr(content, "<o:p></o:p>", "");
		content = clearStr(content, " lang=\"AR-SA\"", "");
		content = clearStyleOnly(content);
		content = clearNote(content);
		// Empty span pairs are removed first, and the two lone-tag removals then drop any span
		// tags still left.
		content = clearStr(content, "<span></span>", "");
		content = clearStr(content, "<span>", "");
		content = clearStr(content, "</span>", "");
		content = clearStr(content, "<b>", "");
		content = clearStr(content, "</b>", "");
		content = deleteAllCRLF(content);
		content = clearAhrefText(content);
		sb.append(content);
		putField(page, title, sb.toString(), time);
	}

	@Override
	public List<MainData> takeHrefs(Page page) {
		Html html = page.getHtml();
		List<Selectable> nodes = html.xpath("//div[@class='row']").nodes();
		for (Selectable node : nodes) {
			String link = node.xpath("//article/div/h4/a/@href").get();
			addMainData(link);
		}
		return hrefs;
	}
}
