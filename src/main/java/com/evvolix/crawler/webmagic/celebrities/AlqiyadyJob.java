/*
 * Crawls one listing page, follows each thumbnail whose label contains a fixed Arabic keyword, and
 * rebuilds that article as cleaned HTML before posting it. process filters the listing entries and
 * calls take once for each match, in page order. take fetches the article through getHtml, joins
 * carousel images and description blocks, and runs a fixed chain of inherited cleanup helpers. The
 * cut at end markers depends on endList, which process fills before any take call.
 */
package com.evvolix.crawler.webmagic.celebrities;

import com.evvolix.crawler.webmagic.AbstractCrawlerJop;
import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.crawler.webmagic.annotation.NewsTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.quartz.JobExecutionException;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

/**
 * Crawls the celebrities listing and posts each linked article whose label contains the
 * celebrity keyword.
 */
@NewsTask
public class AlqiyadyJob extends AbstractCrawlerJop {

    public void process(Page page) {
        // Markers must be in endList before take reaches subStringContent; entries are added on
        // every call, and a repeated marker finds nothing once the first cut has removed it.
        initEndList();
        Html html = page.getHtml();
        List<Selectable> nodes = html.xpath("//div[@class='thumbnail']").nodes();
        for (Selectable node : nodes) {
            String url = node.xpath("//a/@href").get();
            String image = node.xpath("//a/img/@src").get();
            String label = node.xpath("//div[@class='label ctries']/span/text()").get();
            // Blocks without a label are skipped; the keyword may appear anywhere in the label
            // text.
            if (label != null && -1 < label.indexOf("المشاهير")) {
                url = url.replace("https", "http");
                take(url, image);
            }
        }
    }

    public void take(String url, String img) {
        Html html = getHtml(url);
        String title = html.xpath("//div[@class='row hdr_wrap']/h1/text()").get();
        String time = html.xpath("//span[@class='date']/cite/span/text()").get();
        String album = html.xpath("//div[@class='thumbnail']/a[@class='btn btn_album']/i[@class='fa fa-camera']/text()").get();
        // 没有标题且不是组图时不处理

        if (StringUtils.isBlank(title) && album == null) {
            return;
        }
        List<Selectable> nodes = html.xpath("//div[@class='row dcption_wrap']").nodes();
        StringBuffer sb = new StringBuffer();
        // 处理图片轮播
        String photoStr = extractImg(html);
        // The carousel images come first, followed by the full HTML of each description block in
        // page order.
        sb.append(photoStr);
        for (Selectable node : nodes) {
            sb.append(node.get());
        }
        List<Selectable> imgsNodes = html.xpath("//img").nodes();
        // The map is keyed by src, so when two tags share a src only the markup of the later one
        // is kept and rewritten below.
        Map<String, String> imgMap = new HashMap<>();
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
            // Each original tag in the assembled body is replaced by a bare tag with the same src
            // at full width, which drops its other attributes.
            content = StringUtils.replace(content, value, "<img src=\"" + key + "\" width=\"100%\">");
        }
        content = clearAhref(content);
        // 清除iframe
        content = clearIframe(content);
        // 清除class
        content = clearStr(content, " class=\"((.|\n)+?)\"", "");
        // The class and dir patterns are non-greedy, so each match ends at the first closing quote
        // after the attribute name.
        content = clearStr(content, " dir=\"((.|\n)+?)\"", "");
        // 清除 div
        content = clearDiv(content);
        content = clearScriptText(content);
        content = clearStyle(content);
        content = clearSpan(content);
        // Truncation runs before the header images are prepended, so the end markers are searched
        // only in the body.
        content = subStringContent(content);
        content = extractMainImg(content, html);
        content = clearStr(content, "<br>", "");
        content = deleteAllCRLF(content);
        content = clearStr(content, "شاهد تتمة صور الألبوم بالنقر هنا >>", "");
        // The listing thumbnail, not a carousel image, is posted as the article image.
        post(title, content, img, url, time);
    }

    @Override
    public String[] urls() {
        String[] urls = {"http://www.alqiyady.com/celebrities/"};
        return urls;
    }
    
    public static void main(String[] args) throws JobExecutionException {
        new AlqiyadyJob().execute();
    }

    @Override
    public String tag() {
        return TagType.celebrities.tag;
    }
    
    private String extractImg(Html html) {
        List<Selectable> imgsNodes = html.xpath("//div[@class='item']/div[@class='imgvlign']/span[@class='thumbnail']/img").nodes();
        StringBuffer sb = new StringBuffer();
        for (Selectable img : imgsNodes) {
            String imgUrl = img.xpath("//img/@src").get();
            sb.append("<p><img src=").append('\"').append(StringUtils.startsWith(imgUrl, "http") ? imgUrl : "http:" + imgUrl).append('\"').append(" width='100%' />").append("</p>");
        }
        return sb.toString();
    }

    private String extractMainImg(String content, Html html) {
        String mainImgStr = "";
        List<Selectable> mainImgsNodes = html.xpath("//div[@class='pinterest-image']/img").nodes();
        for (Selectable imgNode : mainImgsNodes) {
            String mainImg = imgNode.xpath("//img/@src").get();
            if (mainImg.indexOf("http") < 0) {
                mainImg = "http:" + mainImg;
            }
            mainImgStr += "<p><img src=\"" + mainImg + "\" width=\"100%\"></p>";
        }
        // Header images end up ahead of the carousel and the text in the posted body.
        return mainImgStr + content;
    }

    private List<String> endList = new ArrayList<>();

    private void initEndList() {
        endList.add("<strong>المزيد:</strong>");
        endList.add("<aside>");
        endList.add("<p>المصدر</p>");
        endList.add("<p>قناة ليالينا على تيليجرام");
    }

    /**
     * Cutting in list order still ends the body at the earliest marker found. With markers at 500
     * and 200, the first cut leaves 500 characters and the second search then finds 200 and cuts
     * again.
     */
    private String subStringContent(String content) {
        for (String endStr : endList) {
            int endIndex = content.indexOf(endStr);
            if (endIndex < 0) {
                continue;
            }
            content = content.substring(0, endIndex);
        }
        return content;
    }
}
