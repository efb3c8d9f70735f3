/*
 * Crawls a technology listing, skips entries whose label contains either of two fixed strings, and
 * builds a body for each remaining article. take writes the lead image first, prefixing http: when
 * needed, then the subtitle, then the cleaned description paragraphs. Every img element on the
 * whole page is then mapped by src and replaced in the body with a full-width tag. Articles are
 * posted with an empty time string.
 */
package com.evvolix.crawler.webmagic.entertainment;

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
public class Ra2ejEntertainmentJob extends AbstractCrawlerJop {

    @Override
    public void process(Page page) {
        Html html = page.getHtml();
        List<Selectable> nodes = html.xpath("//div[@class='articl_box']").nodes();

        for (Selectable node : nodes) {
            String url = node.xpath("//div[@class='thumbnail']/a/@href").get();
            String label = node.xpath("//div[@class='label ctries']/span/text()").get();
            // A null label, as for an entry without a label span, lets the article through.
            if (label != null && ((0 <= label.indexOf("\u0628\u0631\u0639\u0627\u064a\u0629"))
                    || (0 <= label.indexOf("\u062a\u0635\u0648\u064a\u062a")))) {
                continue;
            }
            take(url);
        }
    }

    public void take(String url) {
        Html html = getHtml(url);
        String img = html.xpath("//div[@class='pinterest-image']/img/@src").get();
        String title = html.xpath("//div[@class='row hdr_wrap']/h1/text()").get();
        String subTitle = html.xpath("//div[@class='sub_titile']/h2/text()").get();
        List<Selectable> nodes = html.xpath("//div[@class='row dcption_wrap']/p").nodes();
        StringBuffer sb = new StringBuffer();
        if (img != null) {
            img = img.indexOf("http") < 0 ? "http:" + img : img;
            sb.append("<p><img src=").append('"').append(img).append('"').append(" width=").append('"').append("100%").append('"').append("></p>");
        }
        // Appended even when the subtitle is missing; StringBuffer then writes the text null,
        // which is why <p>null</p> is removed near the end.
        sb.append("<p>").append(subTitle).append("</p>");
        for (Selectable node : nodes) {
            // Links are removed together with their text, paragraphs that open with a strong
            // element are dropped whole, and line breaks are deleted per paragraph.
            String c = clearStr(node.get(), "<a href=\"(.*?)\">(.*?)</a>", "");
            c = clearStr(c, "<p><strong>(.*?)</p>", "");
            c = clearStr(c, "<p></p>", "");
            c = deleteAllCRLF(c);
            sb.append(c);
        }
        // Covers the whole page rather than the description, but a replacement only takes effect
        // where that element's markup actually appears in content.
        List<Selectable> imgsNodes = html.xpath("//img").nodes();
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
            content = StringUtils.replace(content, value, "<img src=\"" + key + "\" width=\"100%\">");
        }
        // Line breaks are removed after the image swap, so they don't change the markup being
        // matched there.
        content = clearStr(content, "<br>", "");
        content = clearStr(content, "<p>null</p>", "");
        content = clearIframe(content);
        // The img passed on already carries any http: prefix added above.
        post(title, content, img, url, "");
    }

    @Override
    public String[] urls() {
        return new String[] { "http://www.ra2ej.com/science-and-technology/" };
    }

    @Override
    public String tag() {
        return TagType.entertainment.tag;
    }

    public static void main(String[] args) throws JobExecutionException {
        new Ra2ejEntertainmentJob().execute();
    }
}
