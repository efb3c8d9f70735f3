/*
 * Replaces the usual crawl with its own execute: it downloads the site's home page, follows every
 * element link found there and posts each article under the science tag. Because this execute
 * never calls process or urls, process is left empty. take cleans the article body with a chain of
 * regex removals and keeps only the text before a fixed Arabic word.
 */
package com.evvolix.crawler.webmagic.science;

import com.evvolix.crawler.webmagic.AbstractCrawlerJop;
import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.crawler.webmagic.annotation.NewsTask;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.nutz.http.Http;
import org.quartz.JobExecutionException;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

@NewsTask
public class SyrResScienceJob extends AbstractCrawlerJop {

	@Override
	public void execute() {
		String text = Http.get("http://www.syr-res.com/").getContent();
		Html html = new Html(text);
		List<Selectable> nodes = html.xpath("//div[@class='element']").nodes();
		for (Selectable node : nodes) {
			String url = node.xpath("//div[@class='element-image-holder']/a/@href").get();
			take(url);
		}
	}

	public void take(String url) {
		Html html = getHtml(url);

		String title = html.xpath("//h1[@id='article-title']/span").get();
		// The title is read as the whole span element, so its span tags are stripped to leave the
		// text.
		title = clearSpan(title);
		String img = html.xpath("//img[@id='article-img']/@data-src").get();
		// The image paragraph is written when the page has a lead image.
		StringBuffer sb = appendImage(img);

		String content = html.xpath("//span[@property='articleBody']").get();
		content = clearSpan(content);
		content = clearAhref(content);
		// Link title and target attributes are turned into width="100%" rather than deleted.
		content = clearStr(content, "title=((.|\n)+?)\"", "width=\"100%\"");
		content = clearStr(content, "target=\"_blank\"", "width=\"100%\"");
		content = clearStr(content, " class=\"((.|\n)+?)\"", "");
		content = clearStr(content, " style=\"((.|\n)+?)\"", "");

		content = clearStr(content, "<small((.|\n)+?)</small>", "");
		content = clearStr(content, "<div id=\"listen-player\">((.|\n)+?)</div>", "");
		content = clearStr(content, "مقالات ذات صلة((.|\n)+?)<br>", "");
		content = clearStr(content, "<a (.+?)<br>", "");
		content = clearStr(content, " <br>المصادر: <br>", "");
		content = clearStr(content, "<a (.+?)>هنا", "");
		content = clearStr(content, "<br>رابط بعض أعمالها : <br> ", "");
		content = clearDiv(content);
		
		// Keeps only the text before the first occurrence of this word; if the word is absent, the
		// whole content is kept.
		content = StringUtils.substringBefore(content, "المصادر");
		// Removes leftovers of the earlier patterns that appear without the surrounding <br> tags.
		content = clearStr(content, "رابط بعض أعمالها : ", "");
		content = clearStr(content, "<br>هنا ", "");
		
		content = deleteCRLF(content);
		sb.append(content);

		post(title, sb.toString(), img, url,"");
	}

	public void process(Page page) {
	}

	public static void main(String[] args) throws JobExecutionException {
        SyrResScienceJob job=new SyrResScienceJob();
		job.execute();
		job.stop();
		job.execute();
	}
	
	@Override
	public String[] urls() {
		return new String[] { "http://www.syr-res.com/" };
	}

	@Override
	public String tag() {
		return TagType.science.tag;
	}

}
