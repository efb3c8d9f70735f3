/*
 * Crawls an Arabic business listing, where process passes each story link to take, which fetches
 * the article as UTF-8 and posts it with its date. The body is the large image, when present,
 * followed by the article paragraphs. These are taken from one of two page layouts, with iframes,
 * spans and dir attributes cleaned out.
 */
package com.evvolix.crawler.webmagic.economic;

import com.evvolix.crawler.webmagic.AbstractCrawlerJop;
import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.crawler.webmagic.annotation.NewsTask;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.nutz.http.Http;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.processor.PageProcessor;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

@NewsTask
public class CNNEconomicJob extends AbstractCrawlerJop {

	@Override
	public void process(Page page) {
		Html html = page.getHtml();
		List<Selectable> nodes = html.xpath("//div[@class='news-content breakpoint']/a/@href").nodes();
		for (Selectable selectable : nodes) {
			take(selectable.get());
		}
	}

	public void take(String url) {
		Html html = new Html(Http.get(url).getContent("utf-8"));
		List<Selectable> cList = html.xpath("//div[@class='article-left clearfix inline-image']/p").nodes();
		// The second layout is tried only when the first yields no paragraphs.
		if (cList.size() <= 0) {
			cList = html.xpath("//div[@class='body field']/p").nodes();
		}

		StringBuffer sb = new StringBuffer();
		String title = html.xpath("//div[@class='news-details clearfix']/h1/text()").get();
		String img = html.xpath("//div[@class='article-img']/div/img/@data-maxwidth1139px").get();
		// When the high-resolution image attribute is blank, the body starts directly with the
		// text, and post still receives the blank value.
		if (StringUtils.isNotBlank(img)) {
			sb.append("<img src=").append('"').append(img).append('"').append(" width=").append('"').append("100%").append('"').append(">");
		}
		for (Selectable s : cList) {
			String c = s.get();
			// A paragraph containing a link is dropped entirely, not just its anchor.
			if (c.indexOf("a href=") >= 0) {
				continue;
			}
			c = clearStr(c, "<iframe ((.|\n)+?)</iframe>", "");
			c = clearSpan(c);
			// Only the exact spellings dir="rtl" and dir="RTL" are removed; any other casing
			// stays.
			c = clearStr(c, " dir=\"rtl\"", "");
			c = clearStr(c, " dir=\"RTL\"", "");
			sb.append(c);
		}
		String date = html.xpath("//span[@class='news-date']/text()").get();
		post(title, sb.toString(), img, url, date);
	}

	@Override
	public Class<? extends PageProcessor> getTaskClass() {
		return this.getClass();
	}

	@Override
	public String[] urls() {
		String url[] = { "http://arabic.cnn.com/business" };
		return url;
	}

	public static void main(String[] args) throws Exception {
		new CNNEconomicJob().execute();
	}

	@Override
	public String tag() {
		return TagType.economic.tag;
	}
}
