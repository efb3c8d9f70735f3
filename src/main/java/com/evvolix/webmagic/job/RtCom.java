/*
 * Crawls Middle East news. takeHrefs records the link from each listing item. takeContent starts
 * the body with the lead image via appendImage, adds each text paragraph with its intro class
 * removed, and strips links before storing the title, body and date. getTaskClass returns this
 * class.
 */
package com.evvolix.webmagic.job;

import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.webmagic.AbstractWebmagicJop;

import java.util.List;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.processor.PageProcessor;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

public class RtCom extends AbstractWebmagicJop {

	@Override
	public Class<? extends PageProcessor> getTaskClass() {
		return RtCom.class;
	}

	@Override
	public String[][] urls() {
		return new String[][]{{"https://arabic.rt.com/middle_east/", TagType.arab.getTag()}};
	}
	
	public static void main(String[] args) {
		new RtCom().execute();
	}

	@Override
	public String getDoMain() {
		return "rt.com";
	}

	@Override
	public void takeContent(Page page) {
		Html html = page.getHtml();
		String title = html.xpath("//div[@class='article']/h1[@class='heading']/text()").get();
		String time = html.xpath("//div[@class='time-public']/p/time/span[@class='date']/text()").get();
		// These two xpaths have no leading //, unlike the others; they are still searched anywhere in
		// the page.
		String image = html.xpath("div[@class='photo']/img/@src").get();
		List<Selectable> contents = html.xpath("div[@class='text js-text']/p").nodes();
		// The buffer returned by appendImage already holds the image markup, and the paragraphs
		// are added after it.
		StringBuffer sb = appendImage(image);
		for (Selectable selectable : contents) {
			sb.append(clearStr(selectable.get(), " class=\"intro\"", ""));
		}

		String content = clearAhref(sb.toString());
		
		putField(page, title, content, time);
	}

	@Override
	public List<MainData> takeHrefs(Page page) {
		Html html = page.getHtml();
		// Each listing item gives one URL, with an empty image.
		List<Selectable> nodes = html.xpath("div[@class='js-listing-content']/ul/li").nodes();
		for (Selectable selectable : nodes) {
			hrefs.add(new MainData(selectable.xpath("//div[@class='element']/a/@href").get(), ""));
		}
		return hrefs;
	}

}
