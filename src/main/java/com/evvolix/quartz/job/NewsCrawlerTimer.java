/*
 * Runs every crawler class in the crawler package that carries @NewsTask. init scans the package
 * and keeps the annotated classes. Each execute call, made by Quartz, builds a new instance of
 * each class and passes it to run, which times job.execute and logs the duration. Unlike
 * CrawlerTimer, no URLs are injected into the jobs here.
 */
package com.evvolix.quartz.job;

import com.evvolix.crawler.webmagic.AbstractCrawlerJop;
import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.crawler.webmagic.annotation.NewsTask;
import com.evvolix.service.ServerCacheService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.nutz.aop.interceptor.async.Async;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.json.Json;
import org.nutz.json.JsonFormat;
import org.nutz.lang.Lang;
import org.nutz.lang.Mirror;
import org.nutz.lang.Stopwatch;
import org.nutz.lang.util.NutMap;
import org.nutz.log.Log;
import org.nutz.log.Logs;
import org.nutz.resource.Scans;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

@IocBean(create = "init")
public class NewsCrawlerTimer implements Job {

    private static final Log log = Logs.get();

    @Inject
    private ServerCacheService serverCacheService;

    private List<Class<AbstractCrawlerJop>> jobClass = new ArrayList<Class<AbstractCrawlerJop>>();

    public void init() {
        // Clearing first means a repeated init replaces the list instead of doubling it.
        jobClass.clear();
        List<Class<?>> classList = Scans.me().scanPackage("com.evvolix.crawler.webmagic");
        for (Class<?> clz : classList) {
            NewsTask newsTask = clz.getAnnotation(NewsTask.class);
            if (Lang.isEmpty(newsTask)) {
                continue;
            }
            // The cast is unchecked. A @NewsTask class that does not extend AbstractCrawlerJop
            // fails only later, in execute, where the exception is caught and logged.
            jobClass.add((Class<AbstractCrawlerJop>) clz);
        }
    }

    /**
     * Returns the live list, not a copy, so callers see and can change what execute runs.
     */
    public List<Class<AbstractCrawlerJop>> getJobClass() {
        return jobClass;
    }

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        for (Class<AbstractCrawlerJop> clz : jobClass) {
            try {
                // Each run gets a fresh instance; a failure for one class is logged and the
                // remaining classes still run.
                run(Mirror.me(clz).born());
            } catch (Exception e) {
                log.error(e);
            }
        }
    }

    @Async
    public void run(AbstractCrawlerJop job) {
        Stopwatch watch = Stopwatch.create();
        watch.start();
        job.execute();
        watch.stop();
        log.debug(String.format("class %s used %s s", job.getClass(), watch.getDuration()));
    }

    /**
     * Stand-alone printout identical to CrawlerTimer.main: the version JSON, then "sheet name,url"
     * lines for crawlers whose numeric tag is below 20.
     */
    public static void main(String[] args) {
        NutMap m = NutMap.NEW();
        m.addv("serverVersion_ios", 1);
        m.addv("serverVersion_android", 1);
        m.addv("forceVersion_ios", 0);
        m.addv("forceVersion_android", 0);
        m.addv("tsVersion", 1);
        System.out.println(Json.toJson(m, JsonFormat.compact()));
        TagType[] types = TagType.values();
        Map<String, String> params = new HashMap<>();
        for (TagType type : types) {
            params.put(type.tag, type.getName());
        }
        List<Class<?>> classList = Scans.me().scanPackage("com.evvolix.crawler.webmagic");
        StringBuffer sb = new StringBuffer();
        for (Class<?> clz : classList) {
            NewsTask newsTask = clz.getAnnotation(NewsTask.class);
            if (Lang.isEmpty(newsTask)) {
                continue;
            }
            AbstractCrawlerJop job = (AbstractCrawlerJop) Mirror.me(clz).born();
            String[] urls = job.urls();
            for (String url : urls) {
                if (new Integer(job.tag()) < 20) {
                    sb.append(params.get(job.tag())).append(',').append(url).append("\n");
                }
            }

        }
        System.out.println(sb);
    }
}
