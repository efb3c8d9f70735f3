/*
 * Crawls the spa.gov.sa gallery listing for news under the saudi tag. takeHrefs records article
 * links with site-prefixed thumbnail URLs. takeContent strips each article body and puts an image
 * from url2Img in front of it.
 */
package com.evvolix.webmagic.job;

import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.webmagic.AbstractWebmagicJop;

import java.util.List;

import org.apache.commons.lang.StringUtils;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

public class SpaGovSa extends AbstractWebmagicJop {

	@Override
	public String getDoMain() {
		return "spa.gov.sa";
	}

	@Override
	public void takeContent(Page page) {
		Html html = page.getHtml();

		String time = html.xpath("//div[@class='socal_share']/text()").get();
		String title = html.xpath("//h4[@id='h4NewsTitle']/text()").get();
		String content = html.xpath("//div[@class='divNewsDetailsText']").get();
		// Only an empty or missing body stops the page; a missing title or time is still passed
		// on.
		if(StringUtils.isEmpty(content)) {
			return;
		}

		String url = page.getRequest().getUrl();
		// url2Img is inherited and keyed by article URL. The body is appended to appendImage's
		// buffer afterwards, so any image it holds comes first.
		String img = url2Img.get(url);
		StringBuffer buffer = appendImage(img);

		content = fixdWH(content);
		content = clearDiv(content);
		content = clearStyle(content);
		content = clearClass(content);

		// Images running up to a closing </a> are removed first, then leftover style attributes,
		// centered divs, and finally every anchor together with its text.
		content = clearStr(content, "<img src=((.|\n)+?)</a>", "");
		content = clearStr(content, "style=\"((.|\n)+?)\"", "");
		content = clearStr(content, "<div style=\"text-align:center;\">((.|\n)+?)</div>", "");
		content = clearStr(content, "<a ((.|\n)+?)</a>", "");
		
		buffer.append(content);

		putField(page, title, buffer.toString(), time);
	}

	@Override
	public List<MainData> takeHrefs(Page page) {
		Html html = page.getHtml();
		List<Selectable> nodes = html.xpath("//div[@class='thumbHolder']").nodes();
		for (Selectable node : nodes) {
			String url = node.xpath("//p[@class='info']/a/@href").get();

			String image = node.xpath("//a/img/@src").get();
			// A node is skipped only when both link and image are empty; either one alone is still
			// added.
			if(StringUtils.isEmpty(image) && StringUtils.isEmpty(url)) {
				continue;
			}
			if( ! StringUtils.isEmpty(image)) {
				image = "http://www.spa.gov.sa/" + image;
			}
			addMainData(url, image);
		}
		return hrefs;
	}

	@Override
	public String[][] urls() {
		String[][] urls = { 
				{ "http://www.spa.gov.sa/gallery.php?lang=ar&pg=1#page=1/", TagType.saudi.getTag() } 
		};
		return urls;
	}

	public static void main(String[] args) {
		new SpaGovSa().execute();
	}

}
