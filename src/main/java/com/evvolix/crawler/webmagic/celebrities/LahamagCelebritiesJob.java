/*
 * Crawls two category listings, collects every article link in page order, and hands them to the
 * nested child job, which fetches and posts each article. The parent never builds any content
 * itself, and its process method finishes only after the child's execute call returns. The child
 * puts carousel images ahead of the article text, strips share bars through a JavaScript regex,
 * and applies literal and regex cleanups. It posts the first carousel image's src as the article
 * image, or null when the carousel is empty.
 */
package com.evvolix.crawler.webmagic.celebrities;

import com.evvolix.crawler.webmagic.AbstractCrawlerJop;
import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.crawler.webmagic.annotation.NewsTask;

import java.util.List;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.apache.commons.lang3.StringUtils;
import org.nutz.json.Json;
import org.nutz.json.JsonFormat;
import org.quartz.JobExecutionException;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

@NewsTask
public class LahamagCelebritiesJob extends AbstractCrawlerJop {

    public void process(Page page) {

        Html html = page.getHtml();
        // Only the href of each figure link is selected, so urList holds one address per article
        // in listing order.
        List<Selectable> nodes = html.xpath("//div[@class='article']/figure/a/@href").nodes();
        String[] urList = new String[nodes.size()];
        int i = 0;
        for (Selectable node : nodes) {
            String url = node.get();
            urList[i] = url;
            i++;
        }
        try {
            // Any failure in the child run is logged and swallowed, so one bad batch does not stop
            // the parent job.
            new LahamagFoodSon().setUrls(urList).execute();
        } catch (Exception e) {
            log.error(e);
        }

    }

    @Override
    public String[] urls() {
        return new String[]{"http://www.lahamag.com/category/70-%D8%A3%D8%AE%D8%A8%D8%A7%D8%B1-%D8%A7%D9%84%D9%86%D8%AC%D9%88%D9%85",
                "http://www.lahamag.com/category/2-%D8%A3%D8%B9%D8%B1%D8%A7%D8%B3-%D8%A7%D9%84%D9%86%D8%AC%D9%88%D9%85-%D9%88%D8%A7%D9%84%D9%85%D8%B4%D8%A7%D9%87%D9%8A%D8%B1"};
    }

    @Override
    public String tag() {
        return TagType.celebrities.tag;
    }
    
    public static void main(String[] args) throws JobExecutionException {
        new LahamagCelebritiesJob().execute();
    }

    /**
     * setUrls must be called before execute, because urls() returns this field unchanged.
     */
    public static class LahamagFoodSon extends AbstractCrawlerJop {

        public String[] urls;

        public LahamagFoodSon setUrls(String[] urls) {
            this.urls = urls;
            return this;
        }

        public void process(Page page) {
            Html html = page.getHtml();
            String title = html.xpath("//div[@class='rightDivision articlePage']/h1[@class='article']/text()").get();
            String time = html.xpath("//div[@class='rightDivision articlePage']/p[@class='date']/text()").get();
            String image = extractMainImg(html);
            // A missing carousel becomes "" so the content prefix is never null; the post image is
            // the first carousel image's address.
            image = StringUtils.isBlank(image) ? "" : image;
            // The article text block is appended after the carousel markup.
            String content = image + html.xpath("//div[@class='articleText']").get();
            content = clearShareBar(content);
            content = clearDiv(content);
            content = clearStr(content, " dir=\"rtl\"", "");
            content = clearStr(content, " dir=\"RTL\"", "");
            content = clearStr(content, " dir=\"RTL\"", "");
            content = clearStr(content, " class=\"BasicParagraph\"", "");
            content = clearStr(content, "<iframe ((.|\n)+?)</iframe>", "");
            content = clearStr(content, "<p></p>", "");
            content = clearBlockquote(content);
            content = clearScript(content);
            content = clearStr(content, "<p>&nbsp;</p>", "");
            content = clearStr(content, "<p> </p>", "");
            content = clearStr(content, "<br>", "");
            content = deleteAllCRLF(content);
            // substringBetween takes the first src value only, so the first carousel image becomes
            // the post image.
            post(title, content, StringUtils.substringBetween(image, "src=\"", "\""), page.getRequest().getUrl(), time);
        }

        public String clearShareBar(String str) {
            ScriptEngineManager mgr = new ScriptEngineManager();
            ScriptEngine engine = mgr.getEngineByName("js");
            try {
                // 用 JS 正则找出所有分享栏片段，再从内容中移除
                engine.eval("function buildRegex(textPattern,src) {"
                        + "\tvar regex = new RegExp(textPattern, \"igm\");"
                        + "\tvar result = src.match(regex);" + "\treturn result ;" + "}");
                Invocable inv = (Invocable) engine;
                // The "igm" flags make the match global and case-insensitive. The lazy group stops
                // at the first "</div>", so a share bar containing nested divs is cut at its inner
                // closing tag.
                Object obj = inv.invokeFunction("buildRegex", "<div class=\"share-bar\">(\n|\r|.)+?</div>", str);
                // The match array is turned into JSON and read back as a Java list of strings, and
                // each match is then removed by exact text.
                String json = Json.toJson(obj, JsonFormat.compact());
                List<String> arry = Json.fromJsonAsList(String.class, json);
                for (String temp : arry) {
                    str = StringUtils.remove(str, temp);
                }
            } catch (Exception e) {
                // If no JavaScript engine is found or matching fails, the error is logged and the
                // content comes back as it stood when the failure happened.
                log.error(e);
            }
            return str;
        }

        @Override
        public String[] urls() {
            return urls;
        }

        @Override
        public String tag() {
            return TagType.celebrities.tag;
        }
        
        private String extractMainImg(Html html) {
            StringBuilder sb = new StringBuilder();
            List<Selectable> mainImgsNodes = html.xpath("//div[@class='articleCarousel smoothPagination']/div").nodes();
            for (Selectable imgNode : mainImgsNodes) {
                String mainImg = imgNode.xpath("//img/@src").get();
                // Carousel slides without an img src are skipped instead of producing an empty
                // tag.
                if (mainImg == null) {
                    continue;
                }
                if (mainImg.indexOf("http") < 0) {
                    mainImg = "http:" + mainImg;
                }
                sb.append("<p><img src=\"" + mainImg + "\" width=\"100%\"></p>");
            }
            return sb.toString();
        }

    }

}
