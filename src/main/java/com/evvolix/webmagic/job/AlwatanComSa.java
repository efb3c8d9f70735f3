/*
 * Crawler job for three saudi-tagged section pages of one site. takeHrefs turns each listing
 * module's relative image path into an absolute URL and records it with the link through
 * addMainData. takeContent reads the date, category label and printable content div, removes
 * several fixed fragments and puts the image from url2Img, via appendImage, ahead of the body for
 * putField.
 */
package com.evvolix.webmagic.job;

import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.webmagic.AbstractWebmagicJop;

import java.util.List;

import org.apache.commons.lang.StringUtils;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

public class AlwatanComSa extends AbstractWebmagicJop {

	@Override
	public String getDoMain() {
		return "alwatan.com.sa";
	}

	@Override
	public void takeContent(Page page) {

		Html html = page.getHtml();

		String time = html.xpath("//span[@id='ctl00_cphArticleDetail_lblRecordDate']/text()").get();

		String title = html.xpath("//span[@id='ctl00_cphArticleDetail_lblCategory']/text()").get();

		// A page without the content div, such as a listing, is not an article.
		String content = html.xpath("//div[@id='dvContentToPrint2']").get();
		if (StringUtils.isEmpty(content)) {
			return;
		}

		content = clearDiv(content);
		// Each lazy pattern removes the smallest matching block: every strong element with its
		// text, every span run ending at the first doubled closing span, and the empty description
		// paragraph.
		content = clearStr(content, "<strong>((.|\n)+?)</strong>", "");
		content = clearStr(content, "<span((.|\n)+?)</span></span>", "");
		content = clearStr(content, "<p id=\"ctl00_cphArticleDetail_pDescription\"></p>", "");

		String url = page.getRequest().getUrl();

		String img = url2Img.get(url);

		StringBuffer buffer = appendImage(img);

		buffer.append(content);

		putField(page, title, buffer.toString(), time);
	}

	@Override
	public List<MainData> takeHrefs(Page page) {

		Html html = page.getHtml();

		List<Selectable> nodes = html.xpath("//div[@class='moduleWrapper']").nodes();

		for (Selectable node : nodes) {
			String url = node.xpath("//a/@href").get();
			String image = node.xpath("//a/img/@src").get();

			if ((StringUtils.isEmpty(image)) && (StringUtils.isEmpty(url))) {
				continue;
			}

			if (!StringUtils.isEmpty(image)) {
				image = "http://www.alwatan.com.sa" + image;
			}
			addMainData(url, image);
		}

		return hrefs;
	}

	@Override
	public String[][] urls() {
		String[][] url = {
				{ "http://www.alwatan.com.sa/Economy/Default.aspx?issueno=5874/", TagType.saudi.getTag() },
				{ "http://www.alwatan.com.sa/Local/Default.aspx?issueno=5874/", TagType.saudi.getTag() },
				{ "http://www.alwatan.com.sa/Sports/Default.aspx?issueno=5874/", TagType.saudi.getTag() } };
		return url;
	}

	public static void main(String[] args) {
		new AlwatanComSa().execute();
	}
}
