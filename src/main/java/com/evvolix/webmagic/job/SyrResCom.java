/*
 * Crawls the syr-res.com front page for science articles. takeHrefs collects article links only,
 * and takeContent builds the body from the articleBody span, behind an optional lead image.
 * Cleanup rewrites title and target attributes, strips wrappers, the listen player and
 * related-links text, and cuts the body at a fixed Arabic marker.
 */
package com.evvolix.webmagic.job;

import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.webmagic.AbstractWebmagicJop;

import java.util.List;

import org.apache.commons.lang.StringUtils;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

public class SyrResCom extends AbstractWebmagicJop {

	@Override
	public String getDoMain() {
		return "syr-res.com";
	}

	@Override
	public void takeContent(Page page) {
		Html html = page.getHtml();
		// The title is read as the whole span element and then unwrapped by clearSpan. No blank
		// check follows, so a page without it still reaches putField.
		String title = html.xpath("//h1[@id='article-title']/span").get();
		title = clearSpan(title);
		String img = html.xpath("//img[@id='article-img']/@data-src").get();
		// The lead image comes from the lazy-load data-src attribute and goes first, if there is
		// one.
		StringBuffer sb = appendImage(img);
		String content = html.xpath("//span[@property='articleBody']").get();
		content = clearSpan(content);
		content = clearAhref(content);
		// Each title="..." attribute, and below each target="_blank", is replaced by width="100%"
		// rather than deleted.
		content = clearStr(content, "title=((.|\n)+?)\"", "width=\"100%\"");
		content = clearStr(content, "target=\"_blank\"", "width=\"100%\"");
		content = clearStr(content, " class=\"((.|\n)+?)\"", "");
		content = clearStr(content, " style=\"((.|\n)+?)\"", "");
		content = clearStr(content, "<small((.|\n)+?)</small>", "");
		content = clearStr(content, "<div id=\"listen-player\">((.|\n)+?)</div>", "");
		// These removals keyed on fixed Arabic text run before the cut below, so text they match
		// ahead of the marker is also gone.
		content = clearStr(content, "مقالات ذات صلة((.|\n)+?)<br>", "");
		content = clearStr(content, "<a (.+?)<br>", "");
		content = clearStr(content, " <br>المصادر: <br>", "");
		content = clearStr(content, "<a (.+?)>هنا", "");
		content = clearStr(content, "<br>رابط بعض أعمالها : <br> ", "");

		content = clearDiv(content);
		// Drops everything from the first occurrence of the marker on; when the marker is absent,
		// substringBefore returns the text whole.
		content = StringUtils.substringBefore(content, "المصادر");
		content = clearStr(content, "رابط بعض أعمالها : ", "");
		content = clearStr(content, "<br>هنا ", "");
		content = deleteCRLF(content);
		sb.append(content);
		putField(page, title, sb.toString(), "");
	}

	@Override
	public List<MainData> takeHrefs(Page page) {
		Html html = page.getHtml();
		List<Selectable> nodes = html.xpath("//div[@class='element']").nodes();
		for (Selectable node : nodes) {
			String url = node.xpath("//div[@class='element-image-holder']/a/@href").get();
			// Listing entries here give only the link, no thumbnail.
			addMainData(url);
		}
		return hrefs;
	}

	@Override
	public String[][] urls() {
		return new String[][] { { "http://www.syr-res.com/", TagType.science.getTag() } };
	}

	public static void main(String[] args) {
		new SyrResCom().execute();
	}
}
