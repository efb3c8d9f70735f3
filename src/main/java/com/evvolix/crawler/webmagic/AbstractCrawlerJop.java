package com.evvolix.crawler.webmagic;

import com.evvolix.utils.StrUtils;
import com.evvolix.webmagic.ConsolePipeline;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.nutz.http.Http;
import org.nutz.ioc.impl.PropertiesProxy;
import org.nutz.lang.Mirror;
import org.nutz.log.Log;
import org.nutz.log.Logs;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

import us.codecraft.webmagic.Spider;
import us.codecraft.webmagic.processor.PageProcessor;
import us.codecraft.webmagic.selector.Html;

/**
 * A crawler job: crawls its urls() through a webmagic processor and hands every article it finds
 * on to the application's crawler API. Crawler rules schedule it as a Quartz job.
 */
public abstract class AbstractCrawlerJop extends StrUtils implements PageProcessor, Job {

	protected static final Log log = Logs.get();

	/**
	 * The settings file that the application and jobs started from their own main() both read.
	 */
	public static final String CONF = "custom/conf.properties";

	/**
	 * Loaded by conf() on first use and then shared by every job in the class loader.
	 */
	private static PropertiesProxy conf;

	private Spider spider;

	public abstract String[] urls();

	/**
	 * The news category id that this job's articles belong to.
	 */
	public abstract String tag();

	/**
	 * The processor that crawls urls(); by default this job itself.
	 */
	public Class<? extends PageProcessor> getTaskClass() {
		return getClass();
	}

	/**
	 * Crawls urls() and returns when the crawl is done.
	 */
	public void execute() {
		// A separate task class is built anew with its no-argument constructor on each run.
		// Otherwise this job's own fields serve the crawl.
		PageProcessor processor = getTaskClass() == getClass() ? this : Mirror.me(getTaskClass()).born();
		// Kept so that stop() from another thread can end a crawl that is running. Each execute
		// replaces it.
		spider = Spider.create(processor).addPipeline(new ConsolePipeline()).addUrl(urls());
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

	public Html getHtml(String url) {
		// The page is always decoded as UTF-8, whatever charset it declares.
		return new Html(Http.get(url).getContent("utf-8"));
	}

	public void post(String title, String content, String image, String url, String time) {
		post(title, content, image, url, time, tag());
	}

	/**
	 * Sends one article to the crawler API as a type 1 message of the given category.
	 */
	public static void post(String title, String content, String image, String url, String time, String tag) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("title", title);
		params.put("content", content);
		params.put("image", image);
		params.put("url", url);
		params.put("time", time);
		params.put("type", 1);
		params.put("tag", tag);
		// A failed post is logged and dropped, not retried. One bad article never stops the crawl.
		try {
			String res = Http.post(conf().get("crawler.api.url"), params, "utf-8", "utf-8");
			log.debugf("post %s result %s", url, res);
		} catch (Exception e) {
			log.error(e);
		}
	}

	/**
	 * Synchronized so that jobs starting together load the file once.
	 */
	public static synchronized PropertiesProxy conf() {
		if (conf == null) {
			conf = new PropertiesProxy(AbstractCrawlerJop.class.getClassLoader().getResourceAsStream(CONF));
		}
		return conf;
	}

	public String getYouTubeId(String youTubeUrl) {
		String pattern = "(?<=youtu.be/|watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*";
		Matcher matcher = Pattern.compile(pattern).matcher(youTubeUrl);
		if (matcher.find()) {
			return matcher.group();
		} else {
			// Callers get the text "error", never null, when no id is found.
			return "error";
		}
	}
}
