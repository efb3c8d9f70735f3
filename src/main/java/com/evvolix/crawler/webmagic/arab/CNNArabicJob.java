/*
 * Crawls a Middle East news listing and posts each linked article under the arab tag. take fetches
 * the article and reads its paragraphs from one of two body layouts. It prepends the image when
 * one is found and drops link-bearing paragraphs, iframes, spans and direction attributes.
 */
package com.evvolix.crawler.webmagic.arab;

import com.evvolix.crawler.webmagic.AbstractCrawlerJop;
import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.crawler.webmagic.annotation.NewsTask;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.nutz.http.Http;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.processor.PageProcessor;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

@NewsTask
public class CNNArabicJob extends AbstractCrawlerJop {

    @Override
    public void process(Page page) {
	Html html = page.getHtml();
	List<Selectable> nodes = html.xpath("//div[@class='news-content breakpoint']/a/@href").nodes();
	for (Selectable selectable : nodes) {
	    take(selectable.get());
	}
    }

    public void take(String url) {
	Html html = new Html(Http.get(url).getContent("utf-8"));
	// When the first layout yields no paragraphs, the second body container is tried.
	List<Selectable> cList = html.xpath("//div[@class='article-left clearfix inline-image']/p").nodes();
	if (cList.size() <= 0) {
	    cList = html.xpath("//div[@class='body field']/p").nodes();
	}
	StringBuffer sb = new StringBuffer();
	String title = html.xpath("//div[@class='news-details clearfix']/h1/text()").get();
	// The image address is read from the data-maxwidth1139px attribute and is only written into
	// the body when it is not blank.
	String img = html.xpath("//div[@class='article-img']/div/img/@data-maxwidth1139px").get();
	if (StringUtils.isNotBlank(img)) {
	    sb.append("<img src=").append('"').append(img).append('"').append(" width=").append('"').append("100%").append('"').append(">");
	}

	for (Selectable s : cList) {
	    String c = s.get();
	    // Any paragraph containing a link is skipped entirely rather than having the link
	    // stripped.
	    if (c.indexOf("a href=") >= 0) {
		continue;
	    }
	    c = clearStr(c, "<iframe ((.|\n)+?)</iframe>", "");
	    c = clearSpan(c);
	    // The direction attribute is removed in both lower and upper case.
	    c = clearStr(c, " dir=\"rtl\"", "");
	    c = clearStr(c, " dir=\"RTL\"", "");
	    sb.append(c);
	}
	String date = html.xpath("//span[@class='news-date']/text()").get();
	post(title, sb.toString(), img, url, date);
    }

    @Override
    public Class<? extends PageProcessor> getTaskClass() {
	// getClass() returns the runtime class, so a subclass would report itself rather than
	// CNNArabicJob.
	return getClass();
    }

    @Override
    public String[] urls() {
	String[] url = { "http://arabic.cnn.com/middle_east" };
	return url;
    }

    public static void main(String[] args) throws Exception {
	new CNNArabicJob().execute();
    }

    @Override
    public String tag() {
	return TagType.arab.tag;
    }

}
