/*
 * Scrapes Middle East news from an Arabic news site. takeHrefs adds every link under the listing's
 * news-content blocks, each with an empty image. takeContent builds the body paragraph by
 * paragraph, starting from the article image and appending each cleaned paragraph, then stores the
 * title, body and date with putField. getTaskClass returns this class, and main runs it via
 * execute().
 */
package com.evvolix.webmagic.job;

import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.webmagic.AbstractWebmagicJop;

import java.util.List;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.processor.PageProcessor;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

// http://arabic.cnn.com/middle_east
public class CnnCom extends AbstractWebmagicJop {

	@Override
	public Class<? extends PageProcessor> getTaskClass() {
		return CnnCom.class;
	}

	@Override
	public String[][] urls() {
		String[][] url = { { "http://arabic.cnn.com/middle_east", TagType.arab.getTag() } };
		return url;
	}

	public static void main(String[] args) {
		new CnnCom().execute();
	}

	@Override
	public String getDoMain() {
		return "cnn.com";
	}

	@Override
	public void takeContent(Page page) {
		Html html = page.getHtml();
		List<Selectable> cList = html.xpath("//div[@class='article-left clearfix inline-image']/p").nodes();
		// Article pages come in one of two layouts. When the first paragraph path yields no nodes,
		// the body-field path is tried instead; if both are empty, the body holds only the image
		// markup.
		if (cList.size() <= 0) {
			cList = html.xpath("//div[@class='body field']/p").nodes();
		}
		String title = html.xpath("//div[@class='news-details clearfix']/h1/text()").get();
		String img = html.xpath("//div[@class='article-img']/div/img/@data-maxwidth1139px").get();
		StringBuffer sb = appendImage(img);
		String c;
		for (Selectable s : cList) {
			c = s.get();
			// paragraphs containing links are skipped
			if (c.indexOf("a href=") >= 0) {
				continue;
			}
			c = clearStr(c, "<iframe ((.|\n)+?)</iframe>", "");
			c = clearSpan(c);
			c = clearStr(c, " dir=\"rtl\"", "");
			c = clearStr(c, " dir=\"RTL\"", "");
			sb.append(c);
		}
		String time = html.xpath("//span[@class='news-date']/text()").get();
		putField(page, title, sb.toString(), time);
	}

	@Override
	public List<MainData> takeHrefs(Page page) {
		Html html = page.getHtml();
		List<Selectable> nodes = html.xpath("//div[@class='news-content breakpoint']/a/@href").nodes();
		for (Selectable node : nodes) {
			hrefs.add(new MainData(node.get(), ""));
		}
		return hrefs;
	}
}
