/*
 * Accepts crawled articles and videos, drops repeats, and sends new items to local storage and to
 * the portal's HTTP API. addMessage checks each message and puts it on an in-memory queue. One
 * background thread, started by init, takes messages in order and looks up a history record by
 * SHA-1 of the URL or the title. For unseen items it writes history, then stores and posts an
 * article (type 1) or a video (type 2). The queue, the DAO and the portal base URL are shared by
 * callers of addMessage and by that thread.
 */
package com.evvolix.service;

import com.evvolix.collocations.extract.CollocationsExtractor;
import com.evvolix.domain.Article;
import com.evvolix.domain.CrawlerHistory;
import com.evvolix.domain.Video;
import com.evvolix.utils.StrUtils;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.lang3.StringUtils;
import org.nutz.aop.interceptor.async.Async;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.http.Http;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Lang;
import org.nutz.lang.util.NutMap;
import org.nutz.log.Log;
import org.nutz.log.Logs;

import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

@IocBean(create = "init", depose = "depose")
public class CrawlerQueue implements Runnable {
    private static final Log log = Logs.get();

    /**
     * Unbounded, so addMessage never blocks; messages wait here until the worker thread takes
     * them.
     */
    private final BlockingQueue<NutMap> queue = new LinkedBlockingQueue<NutMap>();

    @Inject
    private Dao dao;

    /**
     * Created in the constructor but started only by init, after injection has set dao and the
     * services.
     */
    private final Thread thread;
    @Inject
    private NewsService newsService;
    /**
     * Portal base URL read from the config key mysada.portal, with a built-in default when the key
     * is absent.
     */
    @Inject("java:$conf.get('mysada.portal','http://www.portal-site.example')")
    private String portal;
    @Inject
    private VideoService videoService;

    public CrawlerQueue() {
        thread = new Thread(this);
    }

    @Override
    public void run() {
        // Runs until the thread is stopped; any exception, including one from take, is logged and
        // the loop goes on to the next message.
        while (true) {
            try {
                NutMap msg = queue.take();
                String url = msg.getString("url");
                String title = msg.getString("title");
                int type = msg.getInt("type", -1);
                int tag = msg.getInt("tag");
                String urlSha1 = Lang.sha1(url);
                String titleSha1 = Lang.sha1(title);
                // A match on either hash counts as seen, so a new URL that has a known title is
                // also skipped.
                CrawlerHistory hist = dao.fetch(CrawlerHistory.class, Cnd.where("url", "=", urlSha1).or("title", "=", titleSha1));
                if (Lang.isEmpty(hist)) {
                    // History is written before storing, so an item whose store or post then fails
                    // is still treated as seen and is not retried.
                    addHistory(dao, titleSha1, urlSha1);
                    // Any type other than 1 or 2 leaves only a history record, though addMessage
                    // lets only these two through.
                    switch (type) {
                    case 1:
                        String content = clearContent(msg.getString("content"));
                        String time = msg.getString("time");
                        addArticle(title, content, tag, "", url, time);
                        break;
                    case 2:
                        String img = msg.getString("image");
                        addVideo(title, tag, img, url);
                        break;
                    }
                }
            } catch (Exception e) {
                log.error(e);
            }
        }
    }

    /**
     * Insert errors are logged and swallowed, so dispatch in run still goes ahead. The method
     * takes the title hash and then the URL hash, and passes them to CrawlerHistory in the other
     * order.
     */
    public void addHistory(Dao dao, String title, String url) {
        try {
            dao.insert(new CrawlerHistory(url, title));
        } catch (Exception e) {
            log.error(e);
        }
    }

    public void init() {
        thread.start();
    }

    /**
     * Halts the worker with Thread.stop when the bean is disposed; a message being handled at that
     * moment is cut off.
     */
    public void depose() {
        thread.stop();
    }

    /**
     * The local insert and the portal post are guarded separately, so a failed insert still posts
     * and a failed post keeps the stored row.
     */
    @Async
    public void addVideo(String title, int tag, String img, String url) {
        try {
            dao.insert(new Video(title, img, url, tag));
        } catch (Exception e) {
            log.error(e);
        }
        try {
            postVideo(title, url, img, tag);
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Unlike addVideo, the insert is not guarded: if it throws, the portal post is skipped and the
     * exception leaves the method. The tag is stored as a string.
     */
    @Async
    public void addArticle(String title, String content, int tag, String img, String url, String time) {
        Article art = new Article(title, content, tag + "", img, url);
        dao.insert(art);
        try {
            post(title, content, tag, url, time);
        } catch (Exception e) {
            log.error(e);
        }
    }

    private CollocationsExtractor extractor = new CollocationsExtractor();
    /**
     * Fixed created_by value sent with every video.
     */
    private final static long YOUTUBE = 507L;

    /**
     * Returns the keys of the extractor's result for 2-, 3- or 4-word collocations, in the map's
     * key order. Any other size, or a FileNotFoundException, yields an empty list.
     */
    public List<String> keyWords(int sizeOfCollocations, int numberOfCollocations, String context) {
        int usedMethod = 1;
        List<String> list = new ArrayList<String>();
        switch (sizeOfCollocations) {
        case 2:
            try {
                Map<String, Double> collocations = extractor.ExtractTwoWordsSizeCollocationsFromFile(context, numberOfCollocations, usedMethod);
                list.addAll(collocations.keySet());
            } catch (FileNotFoundException ex) {
                log.error(ex);
            }
            break;
        case 3:
            try {
                Map<String, Double> collocations = extractor.ExtractThreeWordsSizeCollocationsFromFile(context, numberOfCollocations, usedMethod);
                list.addAll(collocations.keySet());
            } catch (FileNotFoundException ex) {
                log.error(ex);
            }
            break;
        case 4:
            try {
                Map<String, Double> collocations = extractor.ExtractFoorWordsSizeCollocationsFromFile(context, numberOfCollocations, usedMethod);
                list.addAll(collocations.keySet());
            } catch (FileNotFoundException ex) {
                log.error(ex);
            }
            break;
        }
        return list;
    }

    /**
     * Posts one video to the portal's add_video endpoint with a fixed category of 20 and the tag
     * as sub-category. The response is only logged at debug level, and exceptions from Http.post
     * pass to the caller.
     */
    public void postVideo(String title, String linkId, String image, int tag) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("categories", 20);
        params.put("sub_categories", tag);
        params.put("title", title);
        params.put("created_by", YOUTUBE);
        params.put("img_url", image);
        params.put("link", linkId);
        String res = Http.post(portal + "/ar_AE/api/add_video", params, "utf-8", "utf-8");
        if (log.isDebugEnabled()) {
            log.debugf("add video result %s", res);
        }
    }

    /**
     * Posts one article to add_article; every exception is caught and logged here, so callers
     * never see a failure.
     */
    public void post(String title, String content, int tag, String url, String time) {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("categories", tag);
            params.put("sub_categories", 0);
            params.put("title", title);
            params.put("description", "content");
            params.put("content", content);
            params.put("format_date", StringUtils.defaultIfBlank(time, ""));
            params.put("link", url);

            // created_by is the second element that newsService returns for the URL, or the fixed
            // 339 when it returns nothing.
            String[] domain = newsService.getDomain(url);
            if (Lang.isEmptyArray(domain)) {
                params.put("created_by", 339);
            } else {
                params.put("created_by", domain[1]);
            }
            // Up to two 2-word collocations become comma-joined tags, so ["a b", "c d"] gives "a
            // b,c d"; with none, the literal "tags" is sent.
            List<String> keyWords = keyWords(2, 2, content);
            if (!Lang.isEmpty(keyWords)) {
                StringBuffer sb = new StringBuffer();
                for (String str : keyWords) {
                    sb.append(str).append(',');
                }
                // The list is non-empty here, so the buffer always ends in a comma for this delete
                // to remove.
                int len = sb.length();
                sb.delete(len - 1, len);
                params.put("tags", sb.toString());
            } else {
                params.put("tags", "tags");
            }
            String res = Http.post(portal + "/ar_AE/api/add_article", params, "utf-8", "utf-8");
            if (log.isDebugEnabled()) {
                log.debugf("add article result %s", res);
            }
        } catch (Exception e) {
            log.error(e);
        }
    }

    @Inject
    private NewsCategoryService newsCategoryService;

    /**
     * Filters what reaches the worker. A tag is required; type 1 needs non-blank content and a tag
     * known to newsCategoryService, and type 2 needs a non-blank image and a tag known to
     * videoService. Anything else is dropped, mostly without a log line. The caller's map itself
     * is queued.
     */
    public void addMessage(NutMap params) {
        int type = params.getInt("type", -1);
        int tag = params.getInt("tag", -1);
        if (tag == -1) {
            return;
        }
        switch (type) {
        case 1:
            String content = params.getString("content");
            if (StringUtils.isBlank(content)) {
                return;
            }
            if (!newsCategoryService.haveTag(tag)) {
                log.errorf("un defind category %s", tag);
                return;
            }
            break;
        case 2:
            String img = params.getString("image");
            if (StringUtils.isBlank(img)) {
                return;
            }
            if (!videoService.haveTag(tag)) {
                log.errorf("un defind category %s", tag);
                return;
            }
            break;
        default:
            return;
        }
        queue.add(params);
    }

    /**
     * Blank content becomes an empty string; otherwise fixed phrases and markup are stripped and
     * image URLs are rewritten before the content is stored and posted.
     */
    private String clearContent(String content) {
        if (StringUtils.isBlank(content)) {
            return "";
        }
        content = StrUtils.clearStr(content, "قد يعجبكِ أيضاً:", "");
        content = StrUtils.clearStr(content, "<strong> </strong>", "");

        Html html = new Html(content);
        List<Selectable> imgs = html.xpath("//img/@src").nodes();
        Map<String, String> imgMaps = new HashMap<String, String>();
        for (Selectable selectable : imgs) {
            String img = selectable.get();
            if (StringUtils.contains(img, "img.kooora.com")) {
                continue;
            }
            if (StringUtils.contains(img, "?")) {
                String target = StringUtils.substringBefore(img, "?");
                if (StringUtils.startsWith(target, "//")) {
                    target = "http:" + target;
                }
                imgMaps.put(img, target);
            }
        }
        // Each original src string is replaced everywhere it occurs in the content; the map holds
        // each distinct src only once.
        Iterator<Map.Entry<String, String>> iterator = imgMaps.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();
            content = StringUtils.replace(content, key, value);
        }
        // Div tags are removed only after the image rewrite, which parsed the content as HTML.
        content = StrUtils.clearStr(content, "<div>", "");
        content = StrUtils.clearStr(content, "</div>", "");

        content = StrUtils.clearStr(content, " alt=\"(.+?)\"", "");
        content = StrUtils.clearSpan(content);
        content = StrUtils.clearStr(content, " alt=\"(.+?)\"", "");
        content = StrUtils.clearStr(content, "شارك", "");
        content = StrUtils.clearStr(content, "<p>مصدر</p>", "");
        content = StrUtils.clearStr(content, "0 مشاركة", "");
        // The longer phrase goes first, so the short word does not leave its remainder.
        content = StrUtils.clearStr(content, "المصدر: هنا", "");
        content = StrUtils.clearStr(content, "المصدر", "");
        content = StrUtils.clearStr(content, "حول بيت.كوم:", "");
        content = StrUtils.clearStr(content, "<strong>شاهد الحلقة كاملة من هنا</strong>", "");
        content = StrUtils.clearStr(content, "شاهد اللقاء الأخير للراحل أحمد راتب أدناه:", "");
        content = StrUtils.clearStr(content, "<strong>هل تبحث عن سيارة مستخدمة بمواصفات مميزة وأسعار رخيصة؟ انقر هنا!</strong>", "");
        content = StrUtils.clearStr(content, " id=\"(.+?)\"", "");
        content = StrUtils.clearStr(content, " style=\"(.+?)\"", "");
        return content;
    }
}
