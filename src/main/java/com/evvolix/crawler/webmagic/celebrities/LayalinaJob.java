/*
 * Crawls one celebrity news listing and, for each thumbnail without a bullhorn icon, fetches the
 * linked article, rebuilds it as cleaned HTML and posts it. process filters the entries and calls
 * take synchronously in page order. take combines carousel images and description blocks,
 * normalises img tags, applies a fixed chain of inherited cleanup helpers, truncates at the first
 * end marker and prepends the header images. endList is filled by process and read by
 * subStringContent, so take relies on process having run first.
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

@NewsTask
public class LayalinaJob extends AbstractCrawlerJop {

    public void process(Page page) {
        // The end markers have to be present before take calls subStringContent; they are appended
        // again on every call, which leaves the truncation result unchanged.
        initEndList();
        Html html = page.getHtml();
        List<Selectable> nodes = html.xpath("//div[@class='thumbnail']").nodes();
        for (Selectable node : nodes) {
            String url = node.xpath("//a/@href").get();
            String image = node.xpath("//a/img/@src").get();
            String condition = node.xpath("//i[@class='fa fa-bullhorn']/text()").get();
            // Entries that show the bullhorn icon are skipped whatever text the icon carries; only
            // entries without it are fetched.
            if (condition != null) {
                continue;
            }
            url = url.replace("https", "http");
            take(url, image);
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
        // The carousel images lead the body, followed by the full HTML of each description block.
        sb.append(photoStr);
        for (Selectable node : nodes) {
            sb.append(node.get());
        }
        List<Selectable> imgsNodes = html.xpath("//img").nodes();
        // Keyed by src: when two tags share a source, the later tag's markup is the one replaced
        // in the body.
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
            // Each matched tag becomes a plain full-width tag that keeps only its src.
            content = StringUtils.replace(content, value, "<img src=\"" + key + "\" width=\"100%\">");
        }
        // 清除iframe
        content = clearIframe(content);
        // 清除class
        content = clearStr(content, " class=\"((.|\n)+?)\"", "");
        // Both patterns are non-greedy, so each match ends at the first closing quote after the
        // attribute name.
        content = clearStr(content, " dir=\"((.|\n)+?)\"", "");
        // 清除 div
        content = clearDiv(content);
        content = clearScriptText(content);
        content = clearStyle(content);
        content = clearSpan(content);
        // Links are cleared after the span and style passes here, unlike the other celebrity jobs,
        // where this runs first.
        content = clearAhref(content);
        // Several end markers contain strong tags, so truncation has to run before clearStrong.
        content = subStringContent(content);
        // Header images are added only after truncation, so they can never be cut away by an end
        // marker.
        content = extractMainImg(content, html);
        content = clearHeader(content);
        content = clearStrong(content);
        content = clearStr(content, "<br>", "");
        content = clearStr(content, "https://telegram.me/layalinamag @layalina", "");
        content = deleteAllCRLF(content);
        // The listing thumbnail passed in from process is used as the post image.
        post(title, content, img, url, time);
    }

    @Override
    public String[] urls() {
        String[] urls = {"http://www.layalina.com/all-celebrity-news/"};
        return urls;
    }

    public static void main(String[] args) throws JobExecutionException {
        new LayalinaJob().execute();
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
            // Protocol-relative sources get "http:" prefixed; absolute ones stay as they are.
            sb.append("<p><img src=").append('\"').append(StringUtils.startsWith(imgUrl, "http") ? imgUrl : "http:" + imgUrl).append('\"').append(" width='100%' />").append("</p>");
        }
        return sb.toString();
    }

    private String extractMainImg(String content, Html html) {
        String mainImgStr = "";
        // Only images directly inside the pinterest-image container count as header images.
        List<Selectable> mainImgsNodes = html.xpath("//div[@class='pinterest-image']/img").nodes();
        for (Selectable imgNode : mainImgsNodes) {
            String mainImg = imgNode.xpath("//img/@src").get();
            if (mainImg.indexOf("http") < 0) {
                mainImg = "http:" + mainImg;
            }
            mainImgStr += "<p><img src=\"" + mainImg + "\" width=\"100%\"></p>";
        }
        // Header images are placed ahead of the cleaned body.
        return mainImgStr + content;
    }

    /**
     * Instance state shared by process and subStringContent.
     */
    private List<String> endList = new ArrayList<>();

    private void initEndList() {
        endList.add("<p><strong>قد يعجبكِ ايضاً:</strong></p>");
        endList.add("<strong>المزيد:</strong>");
        endList.add("<aside>");
        endList.add("<p>المصدر</p>");
        endList.add("<p>تابعي آخر أخبار المشاهير واللايف ستايل والجمال والصحة والفيديوهات على قناة التيليجرام ليالينا</p>");
    }

    private String subStringContent(String content) {
        // Cuts are applied in list order, and each search runs on the already shortened body, so
        // the result ends at the earliest marker present. With markers at 800 and 300, the body is
        // cut first to 800 characters, then to 300.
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
