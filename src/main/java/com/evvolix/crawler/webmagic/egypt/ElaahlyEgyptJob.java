/*
 * Crawls an article listing, takes one link from each row block, and rebuilds each article's body
 * before posting it. For every link, take loads the page through getHtml and skips it when
 * Lang.isEmpty reports nothing. Otherwise it reads the title, time and lead image. The content
 * block then goes through a fixed chain of clean-up calls and is appended after the image markup
 * that appendImage starts the buffer with.
 */
package com.evvolix.crawler.webmagic.egypt;

import com.evvolix.crawler.webmagic.AbstractCrawlerJop;
import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.crawler.webmagic.annotation.NewsTask;

import java.util.List;

import org.nutz.lang.Lang;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

@NewsTask
public class ElaahlyEgyptJob extends AbstractCrawlerJop {

    @Override
    public void process(Page page) {
        Html html = page.getHtml();
        List<Selectable> nodes = html.xpath("//div[@class='row']").nodes();
        for (Selectable node : nodes) {
            // A row without a matching link gives a null link, which is still passed to take.
            String link = node.xpath("//article/div/h4/a/@href").get();
            take(link);
        }
    }

    private void take(String link) {
        Html html = getHtml(link);
        // Stops here when the fetch returned nothing, so none of the xpath calls below runs on an
        // empty page.
        if (Lang.isEmpty(html)) {
            return;
        }
        String title = html.xpath("//h1[@id='mainPlaceHolder_ptitle']/text()").get();
        String time = html.xpath("//div[@id='mainPlaceHolder_commentsDiv']/div/div[2]/span/text()").get();
        String img = html.xpath("//div[@class='relative']/img/@src").get();
        StringBuffer sb = appendImage(img);
        String content = html.xpath("//div[@id='mainPlaceHolder_artcontent']").get();

        content = clearClass(content);
        content = clearIframe(content);
        content = clearDiv(content);
        // The literal has a space on both sides, so it only matches where another attribute or
        // text follows the attribute.
        content = clearStr(content, " dir=\"rtl\" ", "");
        content = clearStr(content, "<o:p></o:p>", "");
        content = clearStr(content, " lang=\"AR-SA\"", "");
        content = clearStyleOnly(content);
        content = clearNote(content);
        // The empty span pair goes first; the separate opening and closing span and b removals
        // that follow keep the inner text.
        content = clearStr(content, "<span></span>", "");
        content = clearStr(content, "<span>", "");
        content = clearStr(content, "</span>", "");
        content = clearStr(content, "<b>", "");
        content = clearStr(content, "</b>", "");
        // Line breaks are removed before clearAhrefText, which is the last step.
        content = deleteAllCRLF(content);
        content = clearAhrefText(content);

        sb.append(content);
        post(title, sb.toString(), img, link, time);
    }

    @Override
    public String[] urls() {
        return new String[] { "http://www.el-ahly.com/Pages/AllArticle.aspx?zid=3" };
    }

    @Override
    public String tag() {
        return TagType.egypt.tag;
    }

    public static void main(String[] args) {
        new ElaahlyEgyptJob().execute();
    }
}
