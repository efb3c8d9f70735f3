/*
 * Crawler job for one news site. urls() supplies four listing pages, each paired with the saudi
 * tag. takeHrefs collects link and image pairs from each listing row through addMainData.
 * takeContent pulls the time, title and news_text block from an article page, runs the block
 * through the inherited cleanup helpers and hands the result to putField.
 */
package com.evvolix.webmagic.job;

import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.webmagic.AbstractWebmagicJop;

import java.util.List;

import org.apache.commons.lang.StringUtils;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

/**
 * 麦地那新闻
 * 
 * @see http://www.al-madina.com/culture/
 */
public class AlmadinaCom extends AbstractWebmagicJop {

	@Override
	public String getDoMain() {
		return "al-madina.com";
	}

	@Override
	public void takeContent(Page page) {

		Html html = page.getHtml();

		String time = html.xpath("//div[@id='section_cont']/div[3]/b/b/div[2]/text()").get();
		String title = html.xpath("//h1[@class='title_news_page']/b/text()").get();

		String content = html.xpath("//div[@class='news_text']").get();

		// A page without the news_text block is skipped, so listing pages reaching this method
		// produce no field.
		if (StringUtils.isEmpty(content)) {
			return;
		}

		content = fixdWH(content);
		content = clearScriptText(content);
		content = clearDiv(content);
		content = clearAhref(content);

		putField(page, title, content, time);
	}

	@Override
	public List<MainData> takeHrefs(Page page) {

		Html html = page.getHtml();

		List<Selectable> nodes = html.xpath("//div[@class='views-row']").nodes();

		for (Selectable node : nodes) {
			String url = node.xpath("//a/@href").get();
			String image = node.xpath("//img/@src").get();

			// A row is dropped only when both values are empty, so a link without an image is
			// still added.
			if ((StringUtils.isEmpty(image)) && (StringUtils.isEmpty(url))) {
				continue;
			}

			addMainData(url, image);
		}

		return hrefs;
	}

	@Override
	public String[][] urls() {
		String[][] urls = { { "http://www.al-madina.com/local/", TagType.saudi.getTag() },
				{ "http://www.al-madina.com/economics/", TagType.saudi.getTag() },
				{ "http://www.al-madina.com/culture/", TagType.saudi.getTag() },
				{ "http://www.al-madina.com/sport/", TagType.saudi.getTag() } };
		return urls;
	}

	public static void main(String[] args) {
		new AlmadinaCom().execute();
	}
}
