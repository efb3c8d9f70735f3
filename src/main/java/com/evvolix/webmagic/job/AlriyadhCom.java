/*
 * Crawler job for one news site with three saudi-tagged listing pages. takeHrefs gathers link and
 * image pairs from listing blocks through addMainData. takeContent looks up the image stored in
 * url2Img for the request URL, starts the output with appendImage, then appends the cleaned
 * article body and passes it to putField.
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
 * 利雅德
 * 
 * @see http://www.alriyadh.com/
 */
public class AlriyadhCom extends AbstractWebmagicJop {

	@Override
	public String getDoMain() {
		return "alriyadh.com";
	}

	@Override
	public void takeContent(Page page) {

		Html html = page.getHtml();

		String time = html.xpath("//div[@class='article-time']/p/text()").get();
		String title = html.xpath("//div[@class='article-title']/h1/text()").get();
		String content = html.xpath("//div[@class='col-md-9 col-xs-12 article-desc']").get();

		if (StringUtils.isEmpty(content)) {
			return;
		}

		String url = page.getRequest().getUrl();

		// Looked up by the exact request URL string.
		String img = url2Img.get(url);

		StringBuffer buffer = appendImage(img);

		content = fixdWH(content);

		content = clearDiv(content);
		content = clearStyle(content);
		content = clearClass(content);
		// The lazy patterns remove each style and alt attribute up to its closing quote, and each
		// HTML comment written with a space after "<!--" and before "-->".
		content = clearStr(content, "style=\"((.|\n)+?)\"", "");
		content = clearStr(content, "alt=\"((.|\n)+?)\"", "");
		content = clearStr(content, "<!-- ((.|\n)+?) -->", "");

		buffer.append(content);

		putField(page, title, buffer.toString(), time);
	}

	@Override
	public List<MainData> takeHrefs(Page page) {

		System.out.println("read links");

		Html html = page.getHtml();

		List<Selectable> nodes = html.xpath("//div[@class='col-xs-12']").nodes();

		for (Selectable node : nodes) {
			String url = node.xpath("//a/@href").get();
			String image = node.xpath("//div[@class='img-frame-news']/img/@src").get();

			// Skips a block only when both link and image are empty.
			if ((StringUtils.isEmpty(image)) && (StringUtils.isEmpty(url))) {
				continue;
			}

			addMainData(url, image);
		}

		return hrefs;
	}

	@Override
	public String[][] urls() {
		String[][] urls = { { "http://www.alriyadh.com/local/", TagType.saudi.getTag() },
				{ "http://www.alriyadh.com/econ/", TagType.saudi.getTag() },
				{ "http://www.alriyadh.com/sport/", TagType.saudi.getTag() } };
		return urls;
	}

	public static void main(String[] args) {
		new AlriyadhCom().execute();
	}
}
