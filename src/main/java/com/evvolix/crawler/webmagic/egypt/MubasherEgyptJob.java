/*
 * Crawls a listing of media blocks, taking each block's article link and thumbnail, and builds a
 * body for each article. take skips pages without a headline and joins the paragraphs of the
 * article text. It then swaps each inline image element in those paragraphs for a plain full-width
 * img tag keyed by its src. After further clean-up, extractMainImg puts the page's main images in
 * front of the body, or the listing thumbnail when there are none, and the result is posted.
 */
package com.evvolix.crawler.webmagic.egypt;

import com.evvolix.crawler.webmagic.AbstractCrawlerJop;
import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.crawler.webmagic.annotation.NewsTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.quartz.JobExecutionException;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

@NewsTask
public class MubasherEgyptJob extends AbstractCrawlerJop {

    @Override
    public void process(Page page) {
        Html html = page.getHtml();
        List<Selectable> nodes = html.xpath("//div[@class='mi-article-media-block md-whiteframe-z1']").nodes();
        for (Selectable node : nodes) {
            String url = node.xpath("//div/a/@href").get();
            String image = node.xpath("//div/a/img/@src").get();
            take(url, image);
        }
    }

    public void take(String url, String img) {
        Html html = getHtml(url);
        String title = html.xpath("//h1[@itemprop='headline']/text()").get();
        String time = html.xpath("//time[@itemprop='datePublished']/text()").get();

        // Only a blank title ends the article early; a missing time is still passed on to post.
        if (StringUtils.isBlank(title)) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        List<Selectable> nodes = html.xpath("//div[@class='article__content-text']/div/p").nodes();
        for (Selectable node : nodes) {
            sb.append(node.get());
        }
        List<Selectable> imgsNodes = html.xpath("//div[@class='article__content-text']/div/p/img").nodes();
        // Keyed by src, so when two images share a src only the markup of the last one is kept.
        Map<String, String> imgMap = new HashMap<String, String>();
        for (Selectable imgNode : imgsNodes) {
            String imgUrl = imgNode.xpath("//img/@src").get();
            imgMap.put(imgUrl, imgNode.get());
        }

        String content = sb.toString();

        Iterator<Map.Entry<String, String>> iter = imgMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String key = entry.getKey();
            String value = entry.getValue();
            // The element's serialized markup is replaced as a literal string, so it only matches
            // if it is written the same way inside the paragraph. Example: an element with src
            // a.jpg becomes img src a.jpg with width 100%.
            content = StringUtils.replace(content, value, "<img src=\"" + key + "\" width=\"100%\">");
        }
        content = clearAhrefInside(content);
        content = clearDiv(content);
        content = clearStrong(content);
        // The lazy pattern cuts each class attribute at its first closing quote; it runs after the
        // image swap, so the new tags are not affected.
        content = clearStr(content, " class=\"((.|\n)+?)\"", "");
        // Runs after the class removal, so the main-image tags it prepends are never touched by
        // it.
        content = extractMainImg(content, img, html);
        content = deleteAllCRLF(content);
        post(title, content, img, url, time);
    }

    @Override
    public String[] urls() {
        String[] urls = new String[] { "http://www.mubasher.info/news/eg/now/latest" };
        return urls;
    }

    public static void main(String[] args) throws JobExecutionException {
        new MubasherEgyptJob().execute();
    }

    @Override
    public String tag() {
        return TagType.egypt.tag;
    }

    /**
     * With two main-image elements the result starts with two paragraph-wrapped tags in page
     * order; with none, a single tag built from imgStr is used instead.
     */
    private String extractMainImg(String content, String imgStr, Html html) {
        String mainImgStr = "";
        List<Selectable> mainImgsNodes = html.xpath("//div[@class='mi-article__main-image']/img").nodes();
        for (Selectable imgNode : mainImgsNodes) {
            String mainImg = imgNode.xpath("//img/@src").get();
            mainImgStr += "<p><img src=\"" + mainImg + "\" width=\"100%\"></p>";
        }
        if (mainImgStr.length() <= 0) {
            mainImgStr += "<p><img src=\"" + imgStr + "\" width=\"100%\"></p>";
        }
        return mainImgStr + content;
    }
}
