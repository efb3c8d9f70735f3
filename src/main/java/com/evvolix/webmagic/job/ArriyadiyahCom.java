/*
 * Listing-only crawler job: takeHrefs adds the link and image of every media block on the single
 * saudi-tagged seed page through addMainData and prints both, while takeContent extracts nothing.
 */
package com.evvolix.webmagic.job;

import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.webmagic.AbstractWebmagicJop;

import java.util.List;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

public class ArriyadiyahCom extends AbstractWebmagicJop {

	@Override
	public String getDoMain() {
		return "arriyadiyah.com";
	}

	@Override
	public void takeContent(Page page) {
		// article pages are not extracted for this site
	}

	@Override
	public List<MainData> takeHrefs(Page page) {

		System.out.println("read links");

		Html html = page.getHtml();

		List<Selectable> nodes = html.xpath("//div[@class='mi-article-media-block md-whiteframe-z1']").nodes();

		// There is no emptiness check here, so each block is passed on even when its link or image
		// was not found.
		for (Selectable node : nodes) {
			String url = node.xpath("//a/@href").get();
			String image = node.xpath("//a/img/@src").get();

			addMainData(url, image);

			System.out.println(url);
			System.out.println(image);
		}

		return hrefs;
	}

	@Override
	public String[][] urls() {
		String[][] urls = { { "http://www.mubasher.info/news/sa/now/latest/", TagType.saudi.getTag() } };
		return urls;
	}

	public static void main(String[] args) {
		new ArriyadiyahCom().execute();
	}

}
