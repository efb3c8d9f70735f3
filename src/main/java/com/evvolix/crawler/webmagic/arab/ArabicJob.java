/*
 * Crawls a Middle East news listing and posts each linked article under the arab tag. process
 * collects the article links from the listing items, and take fetches each one. take builds a body
 * that starts with the lead image at full width, followed by the paragraphs with the intro class
 * and links removed.
 */
package com.evvolix.crawler.webmagic.arab;

import com.evvolix.crawler.webmagic.AbstractCrawlerJop;
import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.crawler.webmagic.annotation.NewsTask;

import java.util.List;

import org.nutz.http.Http;
import org.quartz.JobExecutionException;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.processor.PageProcessor;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

@NewsTask
public class ArabicJob extends AbstractCrawlerJop {

    @Override
    public void process(Page page) {
        Html html = page.getHtml();
        // A path without leading slashes is still searched anywhere in the page.
        List<Selectable> nodes = html.xpath("div[@class='js-listing-content']/ul/li").nodes();
        for (Selectable selectable : nodes) {
            take(selectable.xpath("//div[@class='element']/a/@href").get());
        }
    }

    /**
     * The article page is fetched as UTF-8 and parsed once; title, time, image and paragraphs all
     * come from that one parse.
     */
    public void take(String url) {
        Html html = new Html(Http.get(url).getContent("utf-8"));
        String title = html.xpath("//div[@class='article']/h1[@class='heading']/text()").get();
        String time = html.xpath("//div[@class='time-public']/p/time/span[@class='date']/text()").get();
        String image = html.xpath("div[@class='photo']/img/@src").get();
        List<Selectable> contents = html.xpath("div[@class='text js-text']/p").nodes();
        // The body opens with the lead image as a full-width img tag ahead of the paragraphs, and
        // the same image is also passed to post as the thumbnail.
        StringBuffer sb = new StringBuffer("<img src=").append('"').append(image).append('"').append(" width=").append('"').append("100%").append('"').append(">");
        for (Selectable selectable : contents) {
            sb.append(clearStr(selectable.get(), " class=\"intro\"", ""));
        }
        String content = clearAhref(sb.toString());
        post(title, content, image, url, time);
    }

    @Override
    public Class<? extends PageProcessor> getTaskClass() {
        return ArabicJob.class;
    }

    @Override
    public String[] urls() {
        return new String[] {"https://arabic.rt.com/middle_east/"};
    }

    public static void main(String[] args) throws JobExecutionException {
        new ArabicJob().execute();
    }

    @Override
    public String tag() {
        return TagType.arab.tag;
    }



}
