/*
 * HTTP endpoints under /api/v1/crawler that take crawled articles and start crawl work. rev checks
 * a posted JSON-like map field by field and stops at the first failure with a distinct negative
 * code; a map that passes every check goes to CrawlerQueue. start runs the news crawler timer job
 * directly in the request thread. run times a crawler job and logs how long it took.
 */
package com.evvolix.module;

import com.evvolix.common.Message;
import com.evvolix.crawler.webmagic.AbstractCrawlerJop;
import com.evvolix.quartz.job.NewsCrawlerTimer;
import com.evvolix.service.CrawlerQueue;
import com.evvolix.service.NewsCategoryService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.nutz.aop.interceptor.async.Async;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Lang;
import org.nutz.lang.Stopwatch;
import org.nutz.lang.util.NutMap;
import org.nutz.log.Log;
import org.nutz.log.Logs;
import org.nutz.mvc.Scope;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Attr;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.POST;
import org.nutz.mvc.annotation.Param;
import org.quartz.JobExecutionException;

@IocBean
@At("/api/v1/crawler")
public class ApiCrawlerModule {
	@Inject
	private NewsCategoryService newsCategoryService;
	@Inject
	private CrawlerQueue crawlerQueue;

	@At
	@Ok("json")
	@POST
	public NutMap rev(@Param("..") NutMap map) {
		// The checks run in a fixed order, so each reply names only the first failing field: -1
		// empty map, -2 title, -3 content, -4 type, -5 tag.
		if (Lang.isEmpty(map)) {
			return NutMap.NEW().addv("code", -1).addv("message", "数据不可以为空");
		}
		String title = map.getString("title");
		if (StringUtils.isBlank(title)) {
			return NutMap.NEW().addv("code", -2).addv("message", "标题不可以为空");
		}
		String content = map.getString("content");
		if (StringUtils.isBlank(content)) {
			return NutMap.NEW().addv("code", -3).addv("message", "内容不可以为空");
		}
		// A missing type defaults to -1, so it is rejected just like any value other than 1.
		int type = map.getInt("type", -1);
		if (type != 1) {
			return NutMap.NEW().addv("code", -4).addv("message", "请设置 type值为 1");
		}
		// A missing tag becomes -1 and is passed to haveTag like any other value.
		int tag = map.getInt("tag", -1);
		if (!newsCategoryService.haveTag(tag)) {
			return NutMap.NEW().addv("code", -5).addv("message", "文章类型错误 请检查分类");
		}
		// The map is queued only after every check has passed; the reply does not wait for any
		// later processing.
		crawlerQueue.addMessage(map);
		return NutMap.NEW().addv("code", 1).addv("message", "success");
	}

	private static final Log log = Logs.get();

	@Inject
	private NewsCrawlerTimer newsCrawlerTimer;

	@At
	@Ok("json")
	public Message start(@Attr(scope = Scope.SESSION, value = "index") Integer index, HttpServletRequest req,
			HttpSession session) throws JobExecutionException {
		// Calls the Quartz job with a null context, so the crawl finishes before the JSON reply is
		// sent.
		newsCrawlerTimer.execute(null);
		return Message.success("ok", req);
	}

	@Async
	public void run(AbstractCrawlerJop job) {
		Stopwatch watch = Stopwatch.create();
		watch.start();
		job.execute();
		watch.stop();
		// The log line gives the concrete job class and the stopwatch duration.
		log.debug(String.format("class %s used %s s", job.getClass(), watch.getDuration()));
	}

}
