/*
 * Crawls one site by collecting a link and image from each views-row block on four section
 * listings, all tagged saudi. Each article becomes its url2Img image followed by the cleaned body,
 * passed to putField with the title and date text.
 */
package com.evvolix.webmagic.job;

import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.webmagic.AbstractWebmagicJop;

import java.util.List;

import org.apache.commons.lang.StringUtils;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

public class AjelSa extends AbstractWebmagicJop {

	@Override
	public String getDoMain() {
		return "ajel.sa";
	}

	@Override
	public void takeContent(Page page) {
		Html html = page.getHtml();
		String time = html.xpath("//div[@class='field-name-hijri-date']/text()").get();
		String title = html.xpath("//div[@class='field-item even']/h2/text()").get();
		String content = html.xpath("//div[@class='field field-name-body field-type-text-with-summary field-label-hidden']").get();
		// Pages without the body block are skipped, so putField is never called for them.
		if (StringUtils.isEmpty(content))
			return;
		String url = page.getRequest().getUrl();
		String img = url2Img.get(url);
		// The buffer starts with appendImage's output for the image stored under this request URL;
		// the cleaned body is appended after it.
		StringBuffer buffer = appendImage(img);
		content = fixdWH(content);
		content = clearDiv(content);
		content = clearAhref(content);
		// Tables are removed with everything inside them.
		content = clearStr(content, "<table>((.|\n)+?)</table>", "");
		buffer.append(content);
		putField(page, title, buffer.toString(), time);
	}

	@Override
	public List<MainData> takeHrefs(Page page) {
		Html html = page.getHtml();
		List<Selectable> nodes = html.xpath("//div[@class='views-row']").nodes();
		for (Selectable node : nodes) {
			String url = node.xpath("//a/@href").get();
			String image = node.xpath("//img/@src").get();
			// An entry is skipped only when both link and image are empty.
			if (StringUtils.isEmpty(image) && StringUtils.isEmpty(url))
				continue;
			addMainData(url, image);
		}
		return hrefs;
	}

	@Override
	public String[][] urls() {
		String[][] urls = new String[][] { { "http://www.ajel.sa/local/", TagType.saudi.getTag() },
				{ "http://www.ajel.sa/sports/", TagType.saudi.getTag() },
				{ "http://www.ajel.sa/variety/", TagType.saudi.getTag() },
				{ "http://www.ajel.sa/society/", TagType.saudi.getTag() }
		};
		return urls;
	}

	public static void main(String[] args) {
		new AjelSa().execute();
	}
}
