/*
 * Crawls a health category listing on another site and republishes each article body. process
 * walks the loop-wrap articles and calls take with each link and thumbnail. take puts the
 * thumbnail in front of the entry-content markup, rewrites img tags to plain full-width tags and
 * runs a chain of inherited cleanup helpers. It then cuts the body at a closing-phrase marker and
 * posts it with an empty date. process must fill endList through initEndList before take cuts.
 */
package com.evvolix.crawler.webmagic.health;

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
public class ElosrahJob extends AbstractCrawlerJop {

    public void process(Page page) {
        initEndList();
        Html html = page.getHtml();
        List<Selectable> nodes = html.xpath("//div[@class='vce-loop-wrap']/article").nodes();
        for (Selectable node : nodes) {
            String url = node.xpath("//div/a/@href").get();
            String image = node.xpath("//div/a/img/@src").get();
            take(url, image);
        }

    }

    public void take(String url, String img) {
        Html html = getHtml(url);
        // 获取标题
        String title = html.xpath("//h1[@class='entry-title']/text()").get();
        // An article with no title is skipped and nothing is posted.
        if (StringUtils.isBlank(title)) {
            return;
        }
        // 获取正文节点
        List<Selectable> nodes = html.xpath("//div[@class='entry-content']").nodes();
        // 获取图片
        List<Selectable> imgsNodes = html.xpath("//img").nodes();
        // 获取内容
        StringBuffer sb = new StringBuffer();
        // The thumbnail goes first, so it survives the later cut, which only removes text from a
        // marker onward; a blank or null thumbnail adds nothing.
        if (StringUtils.isNotBlank(img)) {
            sb.append("<p><img src=").append('"').append(img).append('"').append(" width=").append('"').append("100%").append('"').append("></p>");
        }
        for (Selectable node : nodes) {
            sb.append(node.get());
        }

        Map<String, String> imgMap = new HashMap<String, String>();
        for (Selectable imgNode : imgsNodes) {
            String imgUrl = imgNode.xpath("//img/@src").get();
            // Maps each src to the element's full HTML; a duplicate src keeps the last element.
            imgMap.put(imgUrl, imgNode.get());
        }
        String content = sb.toString();

        Iterator<Map.Entry<String, String>> iter = imgMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String key = entry.getKey();
            String value = entry.getValue();
            // Replaces each exact serialized original tag with a bare src-only tag at 100% width;
            // the prepended thumbnail is already in that form.
            content = StringUtils.replace(content, value, "<img src=\"" + key + "\" width=\"100%\">");
        }

        content = clearAhref(content);
        // 去掉iframe
        content = clearIframe(content);
        // 去掉 class
        content = clearStr(content, " class=\"((.|\n)+?)\"", "");
        // 去掉带内边距样式的div
        content = clearStr(content, "<div style=\"padding-left:1em; padding-right:1em;\">.*?</div>", "");
        // 处理div
        content = clearDiv(content);
        // 处理js
        content = clearScriptText(content);
        // 处理style
        content = clearStyle(content);
        // 处理span
        content = clearSpan(content);
        content = subStringContent(content);
        content = deleteAllCRLF(content);
        // The date argument is empty because this job reads no time from the page.
        post(title, content, img, url, "");
    }

    @Override
    public String[] urls() {
        String[] urls = {"http://elosrah.com/category/health"};
        return urls;
    }

    public static void main(String[] args) throws JobExecutionException {
        // Runs the job once through the inherited execute.
        new ElosrahJob().execute();
    }

    @Override
    public String tag() {
        return TagType.health.tag;
    }

    private List<String> endList = new ArrayList<String>();

    // 初始化
    private void initEndList() {
        endList.add("<p>نتمنى أن تكونوا");
        endList.add("<p>وفي النهاية نتمنى");
    }

    // 剪切字符串
    private String subStringContent(String content) {
        // Markers are checked in list order, so if both appear, the cut falls at the first-listed
        // one even when the second comes earlier. With the second at index 500 and the first at
        // 900, the body keeps characters 0 to 899.
        for (String endStr : endList) {
            int endIndex = content.indexOf(endStr);
            if (endIndex >= 0) {
                content = content.substring(0, endIndex);
                break;
            }
        }
        return content;
    }
}
