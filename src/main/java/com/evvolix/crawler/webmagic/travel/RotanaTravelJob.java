/*
 * Crawls a listing page and fetches each linked article with getHtml, one after another inside
 * process. The body starts with a full-width copy of the article's lead image. Every content block
 * is appended after its own attribute clean-up, and document-wide clean-up runs before posting
 * with an empty time.
 */
package com.evvolix.crawler.webmagic.travel;

import com.evvolix.crawler.webmagic.AbstractCrawlerJop;
import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.crawler.webmagic.annotation.NewsTask;

import java.util.List;

import org.quartz.JobExecutionException;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

@NewsTask
public class RotanaTravelJob extends AbstractCrawlerJop {

	@Override
	public void process(Page page) {
		Html html = page.getHtml();
		List<Selectable> nodes = html.xpath("//div[@class='post col-lg-6 col-md-12']/a/@href").nodes();
		for (Selectable node : nodes) {
			take(node.get());
		}
	}

	public void take(String url) {
		Html html = getHtml(url);

		String title = html.xpath("//div[@class='title-content col-lg-8 col-md-8 ']/h1/text()").get();
		String image = html.xpath("//div[@class='images-holder']/div/img/@src").get();
		// Produces <img src="..." width="100%">, so the lead image sits at the top of the posted
		// body.
		StringBuffer sb = new StringBuffer("<img src=").append('"').append(image).append('"').append(" width=")
				.append('"').append("100%").append('"').append(">");
		List<Selectable> nodes = html.xpath("//div[@class='content-holder']").nodes();
		for (Selectable node : nodes) {
			String c = node.get();
			// These per-block fixes run before the document-wide class removal below. For example,
			// width="640" becomes width="100%" and height="427" is dropped.
			c = clearStr(c, " class=\"alignnone size-full wp-image-([0-9]*)\"", "");
			c = clearStr(c, "height=\"([0-9]*)\"", "");
			c = clearStr(c, "width=\"([0-9]*)\"", "width=\"100%\"");
			c = clearStr(c, "dir=\"rtl\" ", "");
			sb.append(c);
		}
		String content = sb.toString();
		content = clearIframe(content);
		content = clearDiv(content);
		// A reluctant match up to the first closing quote, where (.|\n) lets a class value span
		// several lines.
		content = clearStr(content, " class=\"((.|\n)+?)\"", "");
		content = clearStr(content, " dir=\"rtl\"", "");
		content = clearStr(content, " dir=\"rtl\"", "");
		content = clearStr(content, " style=\"text-align: right;\"", "");
		content = clearScript(content);
		content = clearScriptText(content);
		content = clearAhref(content);
		post(title, content, image, url, "");
	}

	@Override
	public String[] urls() {
		return new String[] { "http://www.rotana.net/category/tourism/" };
	}

	@Override
	public String tag() {
		return TagType.travel.tag;
	}

	public static void main(String[] args) throws JobExecutionException {
		new RotanaTravelJob().execute();
	}

}
