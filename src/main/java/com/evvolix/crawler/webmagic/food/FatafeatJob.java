/*
 * Crawls two listing pages of food articles and calls take for each article link found there. take
 * fetches the article itself, reads its title, date, lead image and body text by XPath, runs the
 * body through a series of clearStr patterns, and posts the result under the food tag. Listing
 * pages come from urls() and go through process. Article pages are fetched inline by getHtml
 * rather than queued as new requests.
 */
package com.evvolix.crawler.webmagic.food;

import com.evvolix.crawler.webmagic.AbstractCrawlerJop;
import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.crawler.webmagic.annotation.NewsTask;

import java.util.List;

import org.quartz.JobExecutionException;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

@NewsTask
public class FatafeatJob extends AbstractCrawlerJop {

    @Override
    public void process(Page page) {
        Html html = page.getHtml();
        // Each matched href is fetched and posted one after another before process returns, so
        // every article on a listing page is handled within this single call.
        List<Selectable> nodes = html.xpath("//div[@class='stream article ias-item infinite-item']/a/@href").nodes();
        for (Selectable node : nodes) {
            take(node.get());
        }
    }

    public void take(String url) {
        Html html = getHtml(url);
        Selectable selectable = html.xpath("//article");
        String title = selectable.xpath("//h1/text()").get();
        String time = selectable.xpath("//h3[@class='date']/text()").get();
        String image = selectable.xpath("//img/@src").get();

        String content = html.xpath("//div[@class='text']").get();
        // The post body starts with whatever appendImage builds from the image URL, and the
        // cleaned text is appended after it.
        StringBuffer sb = appendImage(image);
        // Patterns are passed in this order: div pairs first, then empty paragraphs, then any
        // remaining closing div tag, then paragraphs holding a single space.
        content = clearStr(content, "<div(.*?)>(.*?)</div>", "");
        content = clearStr(content, "<p><br></p>", "");
        content = clearStr(content, "</div>", "");
        content = clearStr(content, "<p> </p>", "");
        content = deleteCRLF(content);

        sb.append(content);
        post(title, sb.toString(), image, url, time);
    }

    @Override
    public String[] urls() {
        return new String[]{"https://www.fatafeat.com/%D9%85%D9%82%D8%A7%D9%84%D8%A7%D8%AA?page=1",
                "https://www.fatafeat.com/%D9%85%D9%82%D8%A7%D9%84%D8%A7%D8%AA?page=2"};
    }

    @Override
    public String tag() {
        return TagType.food.tag;
    }

    public static void main(String[] args) throws JobExecutionException {
        new FatafeatJob().execute();
    }

}
