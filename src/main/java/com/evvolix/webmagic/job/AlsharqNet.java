/*
 * Crawler job for six saudi-tagged category pages of one site. takeHrefs reads two kinds of
 * listing blocks, those with thumbnails and those without, and adds each link through addMainData,
 * giving the thumbnail-less ones an empty image. takeContent takes the date, the last h1 under
 * main and the entry block, strips markup with the inherited helpers and prints the three values
 * before putField.
 */
package com.evvolix.webmagic.job;

import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.webmagic.AbstractWebmagicJop;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.nutz.lang.Lang;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

public class AlsharqNet extends AbstractWebmagicJop {

	@Override
	public String getDoMain() {
		return "alsharq.net";
	}

	@Override
	public void takeContent(Page page) {

		Html html = page.getHtml();

		String time = html.xpath("//span[@class='news-date']/text()").get();

		List<Selectable> nodes = html.xpath("//div[@id='main']/div/h1").nodes();
		// The last h1 under main is used as the title; a page with no such h1 has none.
		String title = nodes.isEmpty() ? null : nodes.get(nodes.size() - 1).xpath("//h1/text()").get();

		String content = html.xpath("//div[@class='entry']").get();

		if (StringUtils.isEmpty(content)) {
			return;
		}

		content = clearDiv(content);
		content = clearClass(content);
		// (.|\n) lets the lazy match span line breaks, so each blockquote is removed with its text
		// up to its first closing tag.
		content = clearStr(content, "<blockquote>((.|\n)+?)</blockquote>", "");

		content = fixdWH(content);
		content = clearAhrefText(content);
		// Strips a literal "&nbsp; | &nbsp;" separator left between inline items.
		content = clearStr(content, "&nbsp; \\| &nbsp;", "");

		System.out.println(title);
		System.out.println(time);

		System.out.println(content);

		putField(page, title, content, time);
	}

	@Override
	public List<MainData> takeHrefs(Page page) {

		Html html = page.getHtml();

		// @class= compares the whole attribute string, so only blocks whose class is exactly this
		// text, double space included, match; thumbnail-less blocks need the second query below.
		List<Selectable> nodes = html.xpath("//div[@class='news-block  in_category']").nodes();

		for (Selectable node : nodes) {
			String url = node.xpath("//a/@href").get();
			String image = node.xpath("//a/img/@src").get();

			if ((Lang.isEmpty(image)) && (Lang.isEmpty(url))) {
				continue;
			}

			addMainData(url, image);
		}

		List<Selectable> noImgNodes = html.xpath("//div[@class='news-block without_thumbnail in_category']").nodes();

		for (Selectable node : noImgNodes) {
			String url = node.xpath("//a/@href").get();
			String image = "";

			// image is always empty here, so this skips only blocks without a link.
			if ((StringUtils.isEmpty(image)) && (StringUtils.isEmpty(url))) {
				continue;
			}

			addMainData(url, image);
		}

		return hrefs;
	}

	@Override
	public String[][] urls() {

		String[][] urls = { { "http://www.alsharq.net.sa/category/issues/", TagType.saudi.getTag() },
				{ "http://www.alsharq.net.sa/category/culture/", TagType.saudi.getTag() },
				{ "http://www.alsharq.net.sa/category/society/", TagType.saudi.getTag() },
				{ "http://www.alsharq.net.sa/category/sport/", TagType.saudi.getTag() },
				{ "http://www.alsharq.net.sa/category/economy/", TagType.saudi.getTag() },
				{ "http://www.alsharq.net.sa/category/local/", TagType.saudi.getTag() }, };
		return urls;
	}

	public static void main(String[] args) {
		new AlsharqNet().execute();
	}
}
