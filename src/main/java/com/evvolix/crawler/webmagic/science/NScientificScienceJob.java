/*
 * Reads one category listing, records each post's thumbnail under its link in the static url2Img
 * map, then crawls all links at once through an NScientificScienceReq, which reads the thumbnails
 * back from that map when posting. The map has to be filled before the request runs, so take is
 * called only after the listing loop.
 */
package com.evvolix.crawler.webmagic.science;

import com.evvolix.crawler.webmagic.AbstractCrawlerJop;
import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.crawler.webmagic.annotation.NewsTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quartz.JobExecutionException;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

@NewsTask
public class NScientificScienceJob extends AbstractCrawlerJop {

	/**
	 * Static so the separate request object can read it; a lookup succeeds only when the request
	 * URL equals the listing href exactly, otherwise the image is null.
	 */
	public static Map<String, String> url2Img = new HashMap<>();

	@Override
	public void process(Page page) {
		Html html = page.getHtml();
		List<Selectable> nodes = html.xpath("//div[@class='col-md-4 post-block']").nodes();
		String[] urls = new String[nodes.size()];
		int i = 0;
		for (Selectable node : nodes) {
			String url = node.xpath("//div[@class='panel-heading']/a/@href").get();
			String img = node.xpath("//div[@class='panel-heading']/a/img/@src").get();
			urls[i] = url;
			i++;
			url2Img.put(url, img);
		}
		take(urls);
	}

	public void take(String[] urls) {
		NScientificScienceReq req = new NScientificScienceReq();
		req.setUrls(urls);
		try {
			req.execute();
		} catch (Exception e) {
			log.error(e);
		}
	}

	public static void main(String[] args) throws JobExecutionException {
		new NScientificScienceJob().execute();
	}

	@Override
	public String[] urls() {
		return new String[] { "http://n-scientific.org/?cat=15" };
	}

	@Override
	public String tag() {
		return TagType.science.tag;
	}

}
