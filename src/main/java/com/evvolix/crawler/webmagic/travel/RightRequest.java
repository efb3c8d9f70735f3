/*
 * Handles one article page whose address is supplied through setUrls, so setUrls must be called
 * before execute, since urls() returns the field as it was set. process reads the time, title and
 * body, runs the body through a fixed chain of clean-up steps, looks up the listing image stored
 * by BatutaTravelJob and posts the result.
 */
package com.evvolix.crawler.webmagic.travel;

import com.evvolix.crawler.webmagic.AbstractCrawlerJop;
import com.evvolix.crawler.webmagic.TagType;

import org.apache.commons.lang3.StringUtils;
import org.nutz.lang.Lang;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;

public class RightRequest extends AbstractCrawlerJop {

	private String[] urls;

	public void setUrls(String[] urls) {
		this.urls = urls;
	}

	@Override
	public void process(Page page) {
		Html html = page.getHtml();
		String time = html.xpath("//div[@class='article-meta']/ul[@class='list-inline']/li[2]/text()").get();
		String title = html.xpath("//div[@class='col-md-12']/header/h1/text()").get();
		String content = html.xpath("//div[@class='col-md-10  col-md-push-1']").get();
		content = clearDiv(content);
		content = clearHeader(content);
		content = clearAhref(content);
		content = deleteCRLF(content);
		// Swaps the itemprop attribute for a full-width width attribute on whichever tag carries
		// it.
		content = clearStr(content, "itemprop=\"contentUrl\"", "width=\"100%\"");
		content = clearStr(content, "dir=\"RTL\"", "");
		content = clearStr(content, "<meta(.*?)>", "");
		content = clearSpan(content);
		// This runs before the class-stripping step below because it finds the widget by its class
		// attribute.
		content = clearStr(content, "<section .*?class=\"feat-articles-widget\">.*?</section>", "");
		content = clearStr(content, " class=\"(.*?)\"", "");
		String url = page.getRequest().getUrl();
		// The lookup only succeeds when the request URL is exactly the href string the listing
		// digested.
		String image = BatutaTravelJob.url2img.get(Lang.sha1(url));
		// A missing image is only logged, and the article is still posted with a null or blank
		// image.
		if (StringUtils.isBlank(image)) {
			log.errorf("url %s not find img", url);
		}
		post(title, content, image, page.getRequest().getUrl(), time);
	}

	@Override
	public String[] urls() {
		return urls;
	}

	@Override
	public String tag() {
		return TagType.travel.tag;
	}

}
