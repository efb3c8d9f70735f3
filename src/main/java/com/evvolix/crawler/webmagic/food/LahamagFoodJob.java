/*
 * Crawls one food category page in two stages. The outer process collects every article link on
 * the page into an array and hands it to the nested LahamagFoodSon, whose execute then crawls
 * those article pages. The nested job reads its start pages from the array given to setUrls, so
 * setUrls must be called before execute. For each article it reads the title, date, first carousel
 * image and body. It passes the body through clearShareBar, clearDiv and a series of clearStr
 * patterns, then posts it under the food tag.
 */
package com.evvolix.crawler.webmagic.food;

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
public class LahamagFoodJob extends AbstractCrawlerJop {

    @Override
    public void process(Page page) {
        Html html = page.getHtml();
        List<Selectable> nodes = html.xpath("//div[@class='article']/figure/a/@href").nodes();
        // The array is sized to the match count and filled in document order; with no matches the
        // nested job receives an empty array.
        String[] urList = new String[nodes.size()];
        int i = 0;
        for (Selectable node : nodes) {
            String url = node.get();
            urList[i] = url;
            i++;
        }
        try {
            // The nested crawl runs inside this call; any exception it throws is logged and
            // processing of this page ends there.
            new LahamagFoodSon().setUrls(urList).execute();
        } catch (Exception e) {
            log.error(e);
        }
    }

    @Override
    public String[] urls() {
        return new String[]{"http://www.lahamag.com/category/49-%D9%85%D8%B7%D8%A8%D8%AE-%D9%84%D9%87%D8%A7"};
    }

    @Override
    public String tag() {
        return TagType.food.tag;
    }

    public static void main(String[] args) throws JobExecutionException {
        new LahamagFoodJob().execute();
    }

    public static class LahamagFoodSon extends AbstractCrawlerJop {
        /**
         * Start pages for the nested crawl, returned unchanged by urls(); null until setUrls is
         * called.
         */
        public String[] urls;

        public LahamagFoodSon setUrls(String[] urls) {
            this.urls = urls;
            return this;
        }

        @Override
        public void process(Page page) {
            Html html = page.getHtml();
            String title = html.xpath("//div[@class='rightDivision articlePage']/h1[@class='article']/text()").get();
            String time = html.xpath("//div[@class='rightDivision articlePage']/p[@class='date']/text()").get();
            String image = html.xpath("//div[@class='articleCarousel smoothPagination']/div/img/@src").get();
            // A missing image becomes an empty string, so post receives "" rather than null for
            // the image.
            image = StringUtils.isBlank(image) ? "" : image;

            String content = html.xpath("//div[@class='articleText']").get();
            content = clearShareBar(content);

            content = clearDiv(content);
            content = clearStr(content, " dir=\"rtl\"", "");
            content = clearStr(content, " dir=\"RTL\"", "");
            content = clearStr(content, " dir=\"RTL\"", "");
            content = clearStr(content, " class=\"BasicParagraph\"", "");
            content = clearStr(content, "<iframe ((.|\n)+?)</iframe>", "");
            content = clearStr(content, "<p></p>", "");
            content = deleteAllCRLF(content);
            post(title, content, image, page.getRequest().getUrl(), time);
        }

        /**
         * Finds every share-bar div with a JavaScript RegExp using flags i, g and m, turns the
         * match array into a Java list through JSON, and removes each matched text from str. The
         * pattern alternates \n, \r and . because . in JavaScript does not match line breaks, and
         * +? ends each match at the first closing div after the opening tag. Any exception is
         * logged and str is returned with whatever removals were already made. This includes the
         * failure that follows when getEngineByName finds no engine named js and returns null.
         */
        public String clearShareBar(String str) {
            ScriptEngineManager mgr = new ScriptEngineManager();
            ScriptEngine engine = mgr.getEngineByName("js");
            try {
                engine.eval("function buildRegex(textPattern,src) {" +
                        "\tvar regex = new RegExp(textPattern, \"igm\");" +
                        "\tvar result = src.match(regex);" +
                        "\treturn result ;" +
                        "}");
                Invocable inv = (Invocable) engine;
                Object obj = inv.invokeFunction("buildRegex", "<div class=\"share-bar\">(\n|\r|.)+?</div>", str);
                String json = Json.toJson(obj, JsonFormat.compact());
                List<String> arry = Json.fromJsonAsList(String.class, json);
                for (String temp : arry) {
                    str = StringUtils.remove(str, temp);
                }
            } catch (Exception e) {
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
            return TagType.food.tag;
        }
    }
}
