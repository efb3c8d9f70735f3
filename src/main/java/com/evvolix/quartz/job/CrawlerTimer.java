/*
 * Builds a crawl plan once at startup and replays it on a schedule. init reads the spreadsheet at
 * the configured domain.path, one sheet per TagType. It keeps rows whose status is 1 and groups
 * their URLs by host and tag. It then creates every class in the job package and pairs each host
 * with a job class whose domain the host contains. execute, called by Quartz, creates a fresh job
 * for each paired host, injects that host's {url, tag} pairs into it and passes it to run. init
 * must finish before execute, because execute reads only the maps that init fills.
 */
package com.evvolix.quartz.job;

import com.evvolix.crawler.webmagic.AbstractCrawlerJop;
import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.crawler.webmagic.annotation.NewsTask;
import com.evvolix.webmagic.AbstractWebmagicJop;
import com.evvolix.webmagic.FastExcel;
import com.evvolix.webmagic.SourceRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.nutz.aop.interceptor.async.Async;
import org.nutz.integration.quartz.annotation.Scheduled;
import org.nutz.ioc.impl.PropertiesProxy;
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

/**
 * The cron fires at second 0 of minutes 0 and 40 of every hour, so it runs twice an hour rather
 * than every 40 minutes.
 */
@IocBean(create = "init")
@Scheduled(cron="0 */40 * * * ?")
public class CrawlerTimer implements Job {
    private static final Log log = Logs.get();

    @Inject
    private PropertiesProxy conf;

    /**
     * Maps each host to an array of {url, tag} pairs; built once in init and read on every
     * execute.
     */
    private Map<String, String[][]> urlParams = new HashMap<>();

    /**
     * Maps each host to the job class that crawls it; only hosts that matched a job appear, so
     * execute never reaches the others.
     */
    private Map<String, Class<? extends AbstractWebmagicJop>> urlClass = new HashMap<>();

    /**
     * Maps each job domain to an instance; a later scanned class with the same domain replaces the
     * earlier one.
     */
    private Map<String, AbstractWebmagicJop> jobMap = new HashMap<>();

    public void init() throws Exception {
        String xlsPath = conf.get("domain.path");
        Map<String, Map<String, List<String>>> domainMap = new HashMap<>();
        Set<String> set = new HashSet<>();
        FastExcel fastExcel = new FastExcel(xlsPath);
        fastExcel.setStartRow(1);
        TagType[] tags = TagType.values();
        for (TagType tag : tags) {
            fastExcel.setSheetName(tag.getName());
            List<SourceRow> rows = fastExcel.parse(SourceRow.class);
            for (SourceRow row : rows) {
                if (row.getStatus() == 1) {
                    String host = StringUtils.substringBetween(row.getUrl(), "//", "/");
                    Map<String, List<String>> host2Urls = domainMap.get(host);
                    if (host2Urls == null) {
                        host2Urls = new HashMap<>();
                        host2Urls.put(tag.tag, new ArrayList<String>());
                        domainMap.put(host, host2Urls);
                    }
                    // Needed when the host was first seen under another tag: its map exists but
                    // has no list for this tag yet.
                    if (host2Urls.get(tag.tag) == null) {
                        host2Urls.put(tag.tag, new ArrayList<String>());
                    }
                    host2Urls.get(tag.tag).add(row.getUrl());
                    set.add(host);
                }
            }
        }
        fastExcel.close();
        List<Class<?>> scanPackage = Scans.me().scanPackage("com.evvolix.webmagic.job");
        for (Class<?> clz : scanPackage) {
            // Every class in the package is cast to AbstractWebmagicJop; if one is not, the cast
            // throws and init fails.
            AbstractWebmagicJop job = (AbstractWebmagicJop) Mirror.me(clz).born();
            String domain = job.getDoMain();
            jobMap.put(domain, job);
            Iterator<String> iterator = set.iterator();
            while (iterator.hasNext()) {
                if (StringUtils.contains(iterator.next(), domain)) {
                    iterator.remove();
                }
            }
        }
        Iterator<Map.Entry<String, Map<String, List<String>>>> iter = domainMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Map<String, List<String>>> entry = iter.next();
            Map<String, List<String>> value = entry.getValue();
            Iterator<Map.Entry<String, List<String>>> it;
            // Two passes over the tag lists: the first counts URLs to size the array, the second
            // fills it. For tag "1" -> [a, b] and tag "2" -> [c], the result is
            // {{a,"1"},{b,"1"},{c,"2"}}, with tag order following the HashMap.
            int len = 0;
            it = value.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, List<String>> ent = it.next();
                List<String> list = ent.getValue();
                len += list.size();
            }
            it = value.entrySet().iterator();
            String[][] urls = new String[len][2];
            String tag;
            int i = 0;
            while (it.hasNext()) {
                Map.Entry<String, List<String>> ent = it.next();
                tag = ent.getKey();
                List<String> list = ent.getValue();
                for (String ss : list) {
                    urls[i][0] = ss;
                    urls[i][1] = tag;
                    i += 1;
                }
            }
            urlParams.put(entry.getKey(), urls);
        }
        Iterator<Map.Entry<String, AbstractWebmagicJop>> jobIter = jobMap.entrySet().iterator();
        String host, key;
        AbstractWebmagicJop job;
        while (jobIter.hasNext()) {
            Map.Entry<String, AbstractWebmagicJop> entry = jobIter.next();
            host = entry.getKey();
            job = entry.getValue();
            for (Map.Entry<String, String[][]> ent : urlParams.entrySet()) {
                key = ent.getKey();
                // Matching is substring based: the sheet's host must contain the job's domain. The
                // first match in HashMap order wins, so one job maps to at most one host.
                if (StringUtils.contains(key, host)) {
                    // If several jobs match the same host, each match overwrites this entry, so
                    // the job visited last in jobMap order keeps the host.
                    urlClass.put(key, job.getClass());
                    break;
                }
            }
        }
    }

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        Iterator<Map.Entry<String, Class<? extends AbstractWebmagicJop>>> iterator = urlClass.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Class<? extends AbstractWebmagicJop>> entry = iterator.next();
            String host = entry.getKey();
            Class<? extends AbstractWebmagicJop> clazz = entry.getValue();
            Mirror<? extends AbstractWebmagicJop> mirror = Mirror.me(clazz);
            // A new instance for each run keeps job state from carrying over between runs.
            AbstractWebmagicJop job = mirror.born();
            String[][] urls = urlParams.get(host);
            // Guards against a host whose entry is null or empty.
            if (Lang.isEmptyArray(urls)) {
                continue;
            }
            // The pairs reach the job by reflection on the property named urls, so renaming that
            // property in a job class breaks this only at run time.
            Mirror.me(clazz).setValue(job, "urls", urls);
            try {
                run(job);
            } catch (Exception e) {
                log.error(e);
            }
        }
    }

    /**
     * Times one crawl and logs the job class and its duration at debug level.
     */
    @Async
    public void run(AbstractWebmagicJop job) {
        Stopwatch watch = Stopwatch.create();
        watch.start();
        job.execute();
        watch.stop();
        log.debug(String.format("class %s used %s s", job.getClass(), watch.getDuration()));
    }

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
                // The tag is parsed as an integer, so a non-numeric tag throws
                // NumberFormatException; tag "7" is printed and "25" is not. A tag with no
                // matching TagType prints its name as null.
                if (new Integer(job.tag()) < 20) {
                    sb.append(params.get(job.tag())).append(',').append(url).append("\n");
                }
            }

        }
        System.out.println(sb);
    }
}
