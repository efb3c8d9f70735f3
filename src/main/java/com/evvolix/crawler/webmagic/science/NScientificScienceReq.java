/*
 * Fetches each article URL handed over by setUrls, joins the paragraphs of its single-content
 * block, strips links and sizing attributes, and posts the result with the page's title and date
 * and the thumbnail that NScientificScienceJob stored for that URL. setUrls must be called before
 * execute, because urls() returns the stored array.
 */
package com.evvolix.crawler.webmagic.science;

import com.evvolix.crawler.webmagic.AbstractCrawlerJop;
import com.evvolix.crawler.webmagic.TagType;

import java.util.List;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

/**
 * jop是子urls处理Job类。
 */
public class NScientificScienceReq extends AbstractCrawlerJop {

	private String[] urls;

	public void setUrls(String[] urls) {
		this.urls = urls;
	}

	@Override
	public void process(Page page) {
		Html html = page.getHtml();
		String title = html.xpath("//h2[@class='post-title']/text()").get();
		String time = html.xpath("//span[@class='date']/text()").get();
		List<Selectable> nodes = html.xpath("//div[@class='single-content']/p").nodes();
		StringBuffer sb = new StringBuffer();
		for (Selectable node : nodes) {
			sb.append(node.get());
		}
		String content = sb.toString();
		content = clearAhref(content);
		content = clearStr(content, " class=\"((.|\n)+?)\"", "");
		content = clearStr(content, " height=\"((.|\n)+?)\"", "");
		// For width="600" the lazy match stops at the closing quote, giving width="100%".
		content = clearStr(content, "width=((.|\n)+?)\"", "width=\"100%\"");
		content = clearStr(content, "<a ((.|\n)+?)>", "");

		String url = page.getRequest().getUrl();
		String img = NScientificScienceJob.url2Img.get(url);
		post(title, content, img, url, time);
	}

	@Override
	public String[] urls() {
		return urls;
	}

	@Override
	public String tag() {
		return TagType.science.tag;
	}

}
