/*
 * Crawls the RT Arabic world section and posts each article as cleaned HTML tagged as world news.
 * process takes the link and image from each list entry and calls take. take fetches the article
 * and skips it when the title is blank. Otherwise it joins every body paragraph, runs the
 * inherited cleanups, puts the lead image in front, and posts title, body, listing image, address
 * and time.
 */
package com.evvolix.crawler.webmagic.world;

import com.evvolix.crawler.webmagic.AbstractCrawlerJop;
import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.crawler.webmagic.annotation.NewsTask;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.quartz.JobExecutionException;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

@NewsTask
public class ArabicJob extends AbstractCrawlerJop {

	public void process(Page page) {
		Html html = page.getHtml();
		List<Selectable> nodes = html.xpath("//ul[@class='list-news_list']/li").nodes();
		for (Selectable node : nodes) {
			String url = node.xpath("//div/a/@href").get();
			String image = node.xpath("//div/a/img/@src").get();
			take(url, image);
		}
	}

	public void take(String url, String img) {
		Html html = getHtml(url);
		String title = html.xpath("//h1[@class='heading']/text()").get();
		String time = html.xpath("//span[@class='date']/text()").get();
		// 제목이 비었는 경우 뉴스가 아니면
		if (StringUtils.isBlank(title)) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		// Every paragraph is taken as is, links and iframes included, and only the cleanup calls
		// below alter it.
		List<Selectable> nodes = html.xpath("//div[@class='text js-text']/p").nodes();
		for (Selectable node : nodes) {
			sb.append(node.get());
		}
		String content = sb.toString();
		content = clearAhref(content);
		content = clearIframe(content);
		content = clearNote(content);
		content = clearStr(content, " class=\"((.|\n)+?)\"", "");
		content = clearSpan(content);
		content = clearStrong(content);
		content = clearStyleAll(content);
		// Empty paragraphs are removed after the attribute cleanups, so `<p class="x"></p>` first
		// becomes `<p></p>` and is then dropped.
		content = clearStr(content, "<p></p>", "");

		content = extractMainImg(content, img, html);
		content = deleteAllCRLF(content);
		post(title, content, img, url, time);
	}

	@Override
	public String[] urls() {
		String[] urls = { "https://arabic.rt.com/world/" };
		return urls;
	}

	public static void main(String[] args) throws JobExecutionException {
		new ArabicJob().execute();
	}

	@Override
	public String tag() {
		return TagType.world.tag;
	}

	private String extractMainImg(String content, String imgStr, Html html) {
		String mainImgStr = "";
		List<Selectable> mainImgsNodes = html.xpath("//div[@class='photo']/img").nodes();
		for (Selectable imgNode : mainImgsNodes) {
			String mainImg = imgNode.xpath("//img/@src").get();
			mainImgStr = mainImgStr + "<p><img src=\"" + mainImg + "\" width=\"100%\"></p>";
		}
		// Images from the photo block are preferred, and the listing image is used only when that
		// block has none.
		if (mainImgStr.equals("")) {
			mainImgStr = mainImgStr + "<p><img src=\"" + imgStr + "\" width=\"100%\"></p>";
		}
		mainImgStr = mainImgStr + content;
		return mainImgStr;
	}
}
