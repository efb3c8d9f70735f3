/*
 * Crawls a football section page and the article pages it links to within one spider run. process
 * queues every article link it finds as a target request, then posts content only when the current
 * page is not one of the start URLs. For article pages it reads the headline, publish time, lead
 * image and body by itemprop attributes. It passes the body through clearIframe and clearSpan and
 * posts it after the image markup from appendImage.
 */
package com.evvolix.crawler.webmagic.football;

import com.evvolix.crawler.webmagic.AbstractCrawlerJop;
import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.crawler.webmagic.annotation.NewsTask;

import java.util.ArrayList;
import java.util.List;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.processor.PageProcessor;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

@NewsTask
public class BeinsportsJob extends AbstractCrawlerJop {

    @Override
    public void process(Page page) {
        Html html = page.getHtml();
        List<Selectable> nodes = html.xpath("//div[@class='cluster__article_visuel']/a/@href").nodes();
        List<String> urls = new ArrayList<>();
        for (Selectable node : nodes) {
            urls.add(node.get());
        }
        // Links are queued from every page, article pages included, before the start-page check
        // below.
        page.addTargetRequests(urls);

        // A start page only supplies the link list, so matching one of the start URLs ends
        // processing here without a post.
        for (String url : urls()) {
            if (url.equals(page.getRequest().getUrl())) {
                return;
            }
        }

        String title = html.xpath("//h1[@itemprop='name headline']/text()").get();
        String time = html.xpath("//time[@itemprop='datePublished']/text()").get();
        String image = html.xpath("//div[@itemprop='image']/img/@src").get();
        StringBuffer sb = appendImage(image);
        String content = html.xpath("//span[@itemprop='articleBody']").get();
        content = clearIframe(content);
        content = clearSpan(content);

        post(title, sb.append(content).toString(), image, page.getRequest().getUrl(), time);
    }

    public static void main(String[] args) {
        new BeinsportsJob().execute();
    }

    @Override
    public Class<? extends PageProcessor> getTaskClass() {
        return BeinsportsJob.class;
    }

    @Override
    public String[] urls() {
        return new String[]{"http://www.beinsports.com/ar/%D9%83%D8%B1%D8%A9-%D8%A7%D9%84%D9%82%D8%AF%D9%85/"};
    }

    @Override
    public String tag() {
        return TagType.football.tag;
    }
}
