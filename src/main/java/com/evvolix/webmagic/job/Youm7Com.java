/*
 * Crawler job for one news site: urls() lists section pages, each paired with a tag, takeHrefs()
 * collects article links from a section page, and takeContent() pulls an article's date, lead
 * image, headline and body. The body is cleaned by a fixed sequence of string replacements and
 * stored through putField.
 */
package com.evvolix.webmagic.job;

import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.webmagic.AbstractWebmagicJop;

import java.net.URLEncoder;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

public class Youm7Com extends AbstractWebmagicJop {

    @Override
    public String getDoMain() {
        return "youm7.com";
    }

    @Override
    public void takeContent(Page page) {
        Html html = page.getHtml();// 网页信息
        String time = html.xpath("//span[@class='newsStoryDate']/text()").get();
        String img = html.xpath("//article/div[@class='img-cont']/img/@src").get();
        String title = html.xpath("//div[@class='articleHeader']/h1/text()").get();
        // The image markup starts the buffer, so the stored text has the image first and the
        // cleaned body appended after it.
        StringBuffer sb = appendImage(img);
        String content = html.xpath("//div[@class='articleCont']").get();
        content = clearNote(content);
        content = clearAhref(content);
        content = clearScript(content);
        // The lazy (.|\n)+? lets a match span line breaks and stop at the nearest closing tag.
        content = clearStr(content, "<div class=\"relatedLinks\">((.|\n)+?)</div>", "");
        content = clearStr(content, "<li ((.|\n)+?)</li>", "");
        // All class attributes are dropped only after the class-based block removals above, which
        // still need the class text to match.
        content = clearStr(content, " class=\"((.|\n)+?)\"", "");
        content = clearStr(content, "<p></p>", "");
        content = clearStr(content, "<p> </p>", "");
        content = clearStr(content, "<div>", "<p>");
        content = clearStr(content, "</div>", "</p>");
        // Line breaks are removed before the later empty-paragraph and noscript patterns run.
        content = deleteAllCRLF(content);
        content = clearStr(content, " dir=\"RTL\"", "");
        content = clearStr(content, "<ul> </ul>", "");
        content = clearStr(content, "<p> &nbsp;</p>", "");
        content = clearStr(content, "<noscript>((.|\n)+?)</noscript>", "");
        content = clearStr(content, "<p>  </p>", "");
        content = clearDiv(content);
        content = clearStr(content, " dir=\"LTR\"", "");
        content = clearSpan(content);

        sb.append(content);
        putField(page, title, sb.toString(), time);
    }

    @Override
    public List<MainData> takeHrefs(Page page) {
        Html html = page.getHtml();
        List<Selectable> nodes = html.xpath("//div[@class='col-xs-12 bigOneSec']/a/@href").nodes();
        for (Selectable node : nodes) {
            String url = node.get();
            try {
                String urlParams = StringUtils.substringBeforeLast(url, "/") + "/" + URLEncoder.encode(StringUtils.substringAfterLast(url, "/"), "utf-8");
                addMainData(urlParams);
            } catch (Exception e) {
                log.error(e);
            }
        }
        return hrefs;
    }

    @Override
    public String[][] urls() {
        // Each row holds a section listing URL and its tag, and every row uses the egypt tag.
        String[][] str = new String[][] {
            { "http://www.youm7.com/Section/%D8%A3%D8%AE%D8%A8%D8%A7%D8%B1-%D8%B9%D8%A7%D8%AC%D9%84%D8%A9/65/1", TagType.egypt.getTag() },
            { "http://www.youm7.com/Section/%D8%B3%D9%8A%D8%A7%D8%B3%D8%A9/319/1", TagType.egypt.getTag() },
            { "http://www.youm7.com/Section/%D8%AA%D9%82%D8%A7%D8%B1%D9%8A%D8%B1-%D9%85%D8%B5%D8%B1%D9%8A%D8%A9/97/1", TagType.egypt.getTag() },
            { "http://www.youm7.com/Section/%D8%AD%D9%88%D8%A7%D8%AF%D8%AB/203/1", TagType.egypt.getTag() },
            { "http://www.youm7.com/Section/%D8%AA%D8%AD%D9%82%D9%8A%D9%82%D8%A7%D8%AA-%D9%88%D9%85%D9%84%D9%81%D8%A7%D8%AA/12/1", TagType.egypt.getTag() },
            { "http://www.youm7.com/Section/%D8%A3%D8%AE%D8%A8%D8%A7%D8%B1-%D8%A7%D9%84%D9%85%D8%AD%D8%A7%D9%81%D8%B8%D8%A7%D8%AA/296/1", TagType.egypt.getTag() },
            { "http://www.youm7.com/Section/%D8%A3%D8%AE%D8%A8%D8%A7%D8%B1-%D8%A7%D9%84%D8%B1%D9%8A%D8%A7%D8%B6%D8%A9/298/1", TagType.egypt.getTag() },
            };
        return str;
    }

    /**
     * Runs the job standalone through the inherited execute().
     */
    public static void main(String[] args) {
        new Youm7Com().execute();
    }

}
