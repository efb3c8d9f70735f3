/*
 * Crawls two category listings of one site and republishes each article. process reads the
 * half-width columns for each article link and thumbnail, then calls take. take loads the article,
 * joins its post-content blocks and removes links and iframes. It rewrites img tags found directly
 * inside paragraphs to plain full-width tags, runs further inherited cleanup helpers, and posts
 * the result with the page's date.
 */
package com.evvolix.crawler.webmagic.health;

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
public class RjeemJob extends AbstractCrawlerJop {

    public void process(Page page) {
        Html html = page.getHtml();
        List<Selectable> nodes = html.xpath("//div[@class='column half']").nodes();
        for (Selectable node : nodes) {
            String url = node.xpath("//article/a/@href").get();
            String image = node.xpath("//article/a/img/@src").get();
            take(url, image);
        }
    }

    public void take(String url, String img) {
        Html html = getHtml(url);
        // 获取标题
        String title = html.xpath("//div[@class='heading cf']/h1/text()").get();
        // 获取时间
        String time = html.xpath("//span[@class='posted-on']/span[@class='dtreviewed']/time/text()").get();
        // A blank title means the article is skipped and nothing is posted.
        if (StringUtils.isBlank(title)) {
            return;
        }
        // 获取正文
        List<Selectable> nodes = html.xpath("//div[@class='post-content description ']").nodes();

        StringBuffer sb = new StringBuffer();
        for (Selectable node : nodes) {
            sb.append(node.get());
        }

        // 获取图片
        List<Selectable> imgsNodes = html.xpath("//div[@class='post-content description ']/p/img").nodes();
        Map<String, String> imgMap = new HashMap<String, String>();
        for (Selectable imgNode : imgsNodes) {
            String imgUrl = imgNode.xpath("//img/@src").get();
            imgMap.put(imgUrl, imgNode.get());
        }
        String content = sb.toString();
        // 去掉a
        content = clearAhref(content);
        // 去掉iframe
        content = clearIframe(content);

        // The rewrite runs after clearAhref and clearIframe, so it matches against the already
        // cleaned text; a tag is rewritten only if its serialized form is still present verbatim.
        Iterator<Map.Entry<String, String>> iter = imgMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String key = entry.getKey();
            String value = entry.getValue();
            content = StringUtils.replace(content, value, "<img src=\"" + key + "\" width=\"100%\">");
        }

        // 去掉 class
        content = clearStr(content, " class=\"((.|\n)+?)\"", "");
        // 处理div
        content = clearDiv(content);
        // 处理ins
        content = clearIns(content);
        // 处理js
        content = clearScriptText(content);
        // 去掉笔记
        content = clearNote(content);
        content = deleteAllCRLF(content);
        // The listing thumbnail goes to post separately and is not inserted into the body.
        post(title, content, img, url, time);
    }

    @Override
    public String[] urls() {
        // The category paths are kept percent-encoded as written.
        String[] urls = {"http://www.rjeem.com/category/%D8%AC%D9%85%D8%A7%D9%84/", "http://www.rjeem.com/category/%D8%B5%D8%AD%D8%A9/"};
        return urls;
    }

    public static void main(String[] args) throws JobExecutionException {
        new RjeemJob().execute();
    }

    @Override
    public String tag() {
        return TagType.health.tag;
    }

}
