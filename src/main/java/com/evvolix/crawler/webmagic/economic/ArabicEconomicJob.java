/*
 * Crawls an Arabic business listing and posts each linked article. process reads the link of each
 * listing item and calls take, which fetches the page through Nutz Http and reads the title, time,
 * photo and text paragraphs. The body is the photo tag, when there is one, followed by the
 * paragraphs with their intro class removed, and links are cleared before posting.
 */
package com.evvolix.crawler.webmagic.economic;

import com.evvolix.crawler.webmagic.AbstractCrawlerJop;
import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.crawler.webmagic.annotation.NewsTask;

import java.util.List;

import org.nutz.http.Http;
import org.quartz.JobExecutionException;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.processor.PageProcessor;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

/**
 * 阿拉伯语电视台的经济信息的抓取程序
 */
@NewsTask
public class ArabicEconomicJob extends AbstractCrawlerJop {

	@Override
	public void process(Page page) {
		Html html = page.getHtml();
		// A path without leading slashes is still searched anywhere in the page.
		List<Selectable> nodes = html.xpath("div[@class='js-listing-content']/ul/li").nodes();
		for (Selectable selectable : nodes) {
			// Articles are fetched one after another inside process, so a single listing page
			// crawls all of its articles in sequence.
			take(selectable.xpath("//div[@class='element']/a/@href").get());
		}
	}

	public void take(String url) {
		// The article is fetched directly, not through the WebMagic spider, and decoded with an
		// explicit UTF-8 charset.
		Html html = new Html(Http.get(url).getContent("utf-8"));
		String title = html.xpath("//div[@class='article']/h1[@class='heading']/text()").get();
		String time = html.xpath("//div[@class='time-public']/p/time/span[@class='date']/text()").get();
		String image = html.xpath("div[@class='photo']/img/@src").get();
		List<Selectable> contents = html.xpath("div[@class='text js-text']/p").nodes();
		// The photo, when there is one, leads the content.
		StringBuffer sb = new StringBuffer();
		if (image != null) {
			sb.append("<img src=").append('"').append(image).append('"').append(" width=").append('"').append("100%").append('"').append(">");
		}
		for (Selectable selectable : contents) {
			// Only the exact text class="intro" is removed; any other class attribute stays in the
			// paragraph.
			sb.append(clearStr(selectable.get(), " class=\"intro\"", ""));
		}
		String content = clearAhref(sb.toString());
		// The same photo URL is passed to post separately, so it appears both in the body and as
		// the post image.
		post(title, content, image, url, time);
	}

	@Override
	public Class<? extends PageProcessor> getTaskClass() {
		return ArabicEconomicJob.class;
	}

	@Override
	public String[] urls() {
		return new String[] { "https://arabic.rt.com/business/" };
	}

	public static void main(String[] args) throws JobExecutionException {
		new ArabicEconomicJob().execute();
	}

	@Override
	public String tag() {
		return TagType.economic.tag;
	}
}
