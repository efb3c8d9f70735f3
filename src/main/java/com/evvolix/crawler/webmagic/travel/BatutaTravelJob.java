/*
 * Crawls a listing page of articles. For each article block, process stores the block's image in
 * the shared url2img map, keyed by a SHA-1 digest of the article link, and then take runs a
 * separate RightRequest job for that one link. The map entry has to be written before take is
 * called, because RightRequest.process reads it back by digesting the URL it fetched.
 */
package com.evvolix.crawler.webmagic.travel;

import com.evvolix.crawler.webmagic.AbstractCrawlerJop;
import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.crawler.webmagic.annotation.NewsTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.nutz.lang.Lang;
import org.quartz.JobExecutionException;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

@NewsTask
public class BatutaTravelJob extends AbstractCrawlerJop {

	public static Map<String, String> url2img = new HashMap<String, String>();

	@Override
	public void process(Page page) {
		Html html = page.getHtml();
		List<Selectable> nodes = html.xpath("//div[@itemtype='http://schema.org/Article']").nodes();
		for (Selectable node : nodes) {
			String image = node.xpath("//div[@class='bg lazy']/@data-original").get();
			String url = node.xpath("//a/@href").get();
			url2img.put(Lang.sha1(url), image);
			take(url);
		}
	}

	public void take(String url) {
		// A failure for one link is logged and swallowed, so the loop in process carries on with
		// the next article.
		try {
			RightRequest req = new RightRequest();
			req.setUrls(new String[] { url });
			req.execute();
		} catch (Exception e) {
			log.error(e);
		}
	}

	@Override
	public String[] urls() {
		return new String[] { "https://www.batuta.com/%D8%A7%D9%84%D9%85%D9%82%D8%A7%D9%84%D8%A7%D8%AA" };
	}

	@Override
	public String tag() {
		return TagType.travel.tag;
	}

	public static void main(String[] args) throws JobExecutionException {
		new BatutaTravelJob().execute();
	}
}
