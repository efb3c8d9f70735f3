package com.evvolix.webmagic;

import com.evvolix.crawler.webmagic.AbstractCrawlerJop;
import com.evvolix.utils.StrUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.nutz.lang.Mirror;
import org.nutz.log.Log;
import org.nutz.log.Logs;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.Request;
import us.codecraft.webmagic.Spider;
import us.codecraft.webmagic.processor.PageProcessor;

/**
 * A crawler of one site: its seed pages, given as {url, tag} rows, list the links of articles,
 * and each article page is handed on to the crawler API under the tag of its seed.
 */
public abstract class AbstractWebmagicJop extends StrUtils implements PageProcessor, Job {

	protected static final Log log = Logs.get();

	/**
	 * Request extras. SEED marks a seed page. TAG travels from each seed to every article link it
	 * lists.
	 */
	public static final String TAG = "tag";

	public static final String SEED = "seed";

	/**
	 * The {url, tag} rows to crawl; CrawlerTimer sets them from its sheet, else urls() is used.
	 */
	protected String[][] urls;

	/**
	 * The links that takeHrefs found on the seed page at hand.
	 */
	protected List<MainData> hrefs = new ArrayList<MainData>();

	/**
	 * The image that a seed page showed beside each link, by link.
	 */
	protected Map<String, String> url2Img = new HashMap<String, String>();

	private Spider spider;

	/**
	 * The host part that the pages of this site have in common, such as "rt.com".
	 */
	public abstract String getDoMain();

	public abstract void takeContent(Page page);

	public abstract List<MainData> takeHrefs(Page page);

	public abstract String[][] urls();

	public Class<? extends PageProcessor> getTaskClass() {
		return getClass();
	}

	public void execute() {
		// A separate task class is built anew with its no-argument constructor on each run.
		// Otherwise this job's own fields serve the crawl.
		PageProcessor processor = getTaskClass() == getClass() ? this : Mirror.me(getTaskClass()).born();
		// Rows set from outside win over urls(). Each row needs at least two cells: url, then tag.
		String[][] rows = urls == null ? urls() : urls;
		spider = Spider.create(processor).addPipeline(new ConsolePipeline());
		for (String[] row : rows) {
			// Only seed requests carry SEED. That is how process tells seed pages from article
			// pages.
			spider.addRequest(new Request(row[0]).putExtra(SEED, true).putExtra(TAG, row[1]));
		}
		spider.run();
	}

	public void stop() {
		// Before the first execute there is no spider, and stop does nothing.
		if (spider != null) {
			spider.stop();
		}
	}

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		execute();
	}

	@Override
	public void process(Page page) {
		Request request = page.getRequest();
		// A page without the SEED mark is an article page.
		if (request.getExtra(SEED) == null) {
			takeContent(page);
			return;
		}
		// Emptied so that addMainData starts each seed page with no links from an earlier one.
		hrefs.clear();
		for (MainData data : takeHrefs(page)) {
			// Links with a blank url are skipped. The image may be empty.
			if (StringUtils.isBlank(data.url)) {
				continue;
			}
			// url2Img is never cleared. A link listed by two seeds keeps the image of the later
			// one.
			url2Img.put(data.url, data.image);
			// The article request carries on the seed's tag, but not the SEED mark.
			page.addTargetRequest(new Request(data.url).putExtra(TAG, request.getExtra(TAG)));
		}
	}

	public void addMainData(String url) {
		// Links shown without an image get an empty string, not null.
		addMainData(url, "");
	}

	public void addMainData(String url, String image) {
		hrefs.add(new MainData(url, image));
	}

	/**
	 * Puts the article's fields on the page and hands it on to the crawler API, with the image
	 * that its link showed and the tag of its seed.
	 */
	public void putField(Page page, String title, String content, String time) {
		String url = page.getRequest().getUrl();
		// null when the page was not reached through a link of a seed page.
		String image = url2Img.get(url);
		page.putField("title", title);
		page.putField("content", content);
		page.putField("image", image);
		page.putField("time", time);
		// Posting happens as each article is processed, whatever the pipelines do afterwards.
		AbstractCrawlerJop.post(title, content, image, url, time, page.getRequest().getExtra(TAG));
	}

	/**
	 * A link listed on a seed page, with the image shown beside it.
	 */
	public static class MainData {
		public String url;
		public String image;

		public MainData(String url, String image) {
			this.url = url;
			this.image = image;
		}
	}
}
