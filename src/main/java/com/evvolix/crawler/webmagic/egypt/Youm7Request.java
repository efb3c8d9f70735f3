/*
 * Processes article pages whose addresses come from setUrl instead of a fixed list, and posts one
 * cleaned article per page. Unlike the listing jobs, process treats each fetched page as the
 * article itself and uses the request URL as its source. The body starts with appendImage's
 * markup, followed by the article container after a chain of clean-up calls. The class carries no
 * NewsTask annotation.
 */
package com.evvolix.crawler.webmagic.egypt;

import com.evvolix.crawler.webmagic.AbstractCrawlerJop;
import com.evvolix.crawler.webmagic.TagType;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;

public class Youm7Request extends AbstractCrawlerJop {

    /**
     * Returned by urls(); it stays null until setUrl is called, and the caller's array is stored
     * directly.
     */
    private String[] urls;

    public void setUrl(String[] url) {
        this.urls = url;
    }

    @Override
    public void process(Page page) {
        Html html = page.getHtml();
        String time = html.xpath("//span[@class='newsStoryDate']/text()").get();
        String img = html.xpath("//article/div[@class='img-cont']/img/@src").get();
        String title = html.xpath("//div[@class='articleHeader']/h1/text()").get();
        StringBuffer sb = appendImage(img);

        String content = html.xpath("//div[@class='articleCont']").get();
        content = clearNote(content);
        content = clearAhref(content);
        content = clearScript(content);
        // The related-links block and list items are removed before the class attributes, while
        // their markup still has the form these patterns expect.
        content = clearStr(content, "<div class=\"relatedLinks\">((.|\n)+?)</div>", "");
        content = clearStr(content, "<li ((.|\n)+?)</li>", "");
        content = clearStr(content, " class=\"((.|\n)+?)\"", "");
        content = clearStr(content, "<p></p>", "");
        content = clearStr(content, "<p> </p>", "");
        // Divs become paragraphs only after the empty-paragraph removals, so divs left empty by
        // the clean-up stay in the body as empty paragraphs.
        content = clearStr(content, "<div>", "<p>");
        content = clearStr(content, "</div>", "</p>");
        content = deleteAllCRLF(content);
        // This removal and those after it run once line breaks are gone, so their literals match
        // the single-line text.
        content = clearStr(content, " dir=\"RTL\"", "");
        content = clearStr(content, "<ul> </ul>", "");
        content = clearStr(content, "<p> &nbsp;</p>", "");
        content = clearStr(content, "<noscript>((.|\n)+?)</noscript>", "");
        sb.append(content);
        post(title, sb.toString(), img, page.getRequest().getUrl(), time);
    }

    @Override
    public String[] urls() {
        return this.urls;
    }

    @Override
    public String tag() {
        return TagType.egypt.tag;
    }
}
