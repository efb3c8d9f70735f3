/*
 * Turns YouTube listing pages into queued video messages. process walks each listing entry and
 * takes its link and title. It fetches the video's details from get_video_info and parses them
 * with queryUrlToMap. It then puts one message per usable entry on the CrawlerQueue taken from the
 * IoC container. Subclasses supply urls() and a category number through getCategory, and that
 * number also becomes the task tag.
 */
package com.evvolix.crawler.webmagic.video;

import com.evvolix.crawler.webmagic.AbstractCrawlerJop;
import com.evvolix.service.CrawlerQueue;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.nutz.http.Http;
import org.nutz.lang.Lang;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.Mvcs;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Selectable;

public abstract class AbstractYoutobeProcessor extends AbstractCrawlerJop {

    @Override
    public void process(Page page) {
        List<Selectable> selectables = page.getHtml().xpath("//div[@class=\"yt-lockup-dismissable\"]").nodes();
        // Each entry is handled on its own: a failed lookup logs the page link and moves on to the
        // next entry, with no retry.
        for (Selectable selectable : selectables) {
            String url = selectable.xpath("//div[@class=\"yt-lockup-thumbnail\"]//a//@href").get();
            String img = selectable.xpath("//div[@class=\"yt-lockup-thumbnail\"]//a//span//span//span//span//img//@src").get();
            String title = selectable.xpath("//div[@class=\"yt-lockup-content\"]//h3//a//@title").get();
            String key = getYouTubeId(url);
            String posturl = "http://www.youtube.com/get_video_info?video_id=" + key + "&asv=3&el=detailpage&hl=en_us";
            String res = Http.get(posturl).getContent();
            Map<String, String> params = queryUrlToMap(res);
            if (Lang.isEmpty(params)) {
                log.errorf("get params error url %s ", url);
                continue;
            }
            // The thumbnail scraped from the page is discarded and replaced by the iurl value from
            // the info response, so an entry with no iurl is dropped.
            img = params.get("iurl");
            if (StringUtils.isBlank(img)) {
                log.errorf("get icon %s error ", url);
                continue;
            }
            NutMap msg = NutMap.NEW();
            msg.addv("title", title);
            msg.addv("image", img);
            // url carries only the video id from getYouTubeId, not the full link, and type is
            // fixed at 2 for every subclass.
            msg.addv("url", key);
            msg.addv("type", 2);
            msg.addv("tag", getCategory());
            Mvcs.ctx().getDefaultIoc().get(CrawlerQueue.class).addMessage(msg);
        }
    }


    public Map<String, String> queryUrlToMap(String queryUrl) {
        Map<String, String> map = new HashMap<String, String>();
        String[] fields = queryUrl.split("&");
        for (String field : fields) {
            String[] pair = field.split("=");
            if (pair.length == 2) {
                String key = pair[0];
                try {
                    String value = URLDecoder.decode(pair[1], "utf-8");
                    map.put(key, value);
                } catch (UnsupportedEncodingException e) {
                }
            }
        }
        return map;
    }

    /**
     * Must return one of the VideoType tag numbers, because it is sent as each message's tag.
     */
    protected abstract int getCategory();

    @Override
    public String tag() {
        // The category as a decimal string, for example 21 becomes "21".
        return getCategory() + "";
    }
}
