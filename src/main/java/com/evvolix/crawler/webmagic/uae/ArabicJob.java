/*
 * Crawls a news listing and reads each item's link and high-resolution image from either of two
 * markup layouts. For each article it fetches the page and gathers body blocks from the first of
 * three layouts that yields anything. A long clean-up chain follows, then full-width main images
 * go in front and the article is posted with the page's date. Articles without a title are skipped
 * and never posted.
 */
package com.evvolix.crawler.webmagic.uae;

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
	@Override
	public void process(Page page) {

		Html html = page.getHtml();
		List<Selectable> nodes = html.xpath("//section[@class='news-container clearfix']/article").nodes();
		for (Selectable node : nodes) {
			String url = node.xpath("//div[@class='news-content breakpoint']/a/@href").get();
			String image = node.xpath("//div[@class='news-content breakpoint']/a/img/@data-maxwidth3840px").get();
			// When an item has no link at the first path, both the link and the image are read
			// again from the nested path, so the two stay paired.
			if (url == null) {
				url = node.xpath("//div/div/a/@href").get();
				image = node.xpath("//div/div/a/img/@data-maxwidth3840px").get();
			}
			take(url, image);
		}
	}

	public void take(String url, String img) {
		Html html = getHtml(url);
		String title = html.xpath("//h1[@class='news-headline-desktop']/text()").get();
		String time = html.xpath("//span[@class='news-date']/text()").get();
		if (StringUtils.isBlank(title)) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		List<Selectable> nodes = html.xpath("//div[@class='article-left clearfix inline-image']/p").nodes();
		parseContent(nodes, sb);
		// The second and third layouts are each tried only while nothing has been gathered yet.
		if (sb.length() <= 0) {
			nodes = html.xpath("//div[@class='article-left clearfix inline-image']/div").nodes();
			parseContent(nodes, sb);
		}
		if (sb.length() <= 0) {
			nodes = html.xpath("//div[@class='body field']/p").nodes();
			parseContent(nodes, sb);
		}
		String content = sb.toString();
		content = clearDiv(content);
		content = clearAhref(content);
		content = clearIframe(content);
		content = clearFigcaption(content);
		content = clearEm(content);
		content = clearStr(content, " class=\"((.|\n)+?)\"", "");
		content = clearStr(content, " dir=\"RTL\"", "");
		content = clearStr(content, " dir=\"rtl\"", "");
		content = clearStr(content, "<br>", "");
		// The order matters here: "<p >" is normalized to "<p>" before empty "<p></p>" pairs are
		// removed, so "<p ></p>" is removed as well.
		content = clearStr(content, "<p >", "<p>");
		content = clearStr(content, "<p></p>", "");
		content = clearSpan(content);
		content = clearStrong(content);
		content = clearStyleAll(content);
		// 添加大图
		content = extractMainImg(content, img, html);
		// The main-image markup added above still passes through the script and line-break steps
		// that follow, but the earlier clean-up steps have already run and never touch it.
		content = clearScriptText(content);
		content = clearScript(content);
		content = deleteAllCRLF(content);
		post(title, content, img, url, time);
	}

	/**
	 * Appends each block's markup to sb, skipping any whole block that contains a link or an
	 * embedded frame.
	 */
	private String parseContent(List<Selectable> nodes, StringBuffer sb) {
		for (Selectable node : nodes) {
			String info = node.get();
			if (info.indexOf("<a href=") >= 0 || info.indexOf("<iframe allowtransparency=") >= 0) {
				continue;
			}
			sb.append(info);
		}
		return sb.toString();
	}

	@Override
	public String[] urls() {
		String[] urls = new String[] { "http://arabic.cnn.com/%D8%A7%D9%84%D8%A5%D9%85%D8%A7%D8%B1%D8%A7%D8%AA-%D8%A7%D9%84%D8%B9%D8%B1%D8%A8%D9%8A%D8%A9-%D8%A7%D9%84%D9%85%D8%AA%D8%AD%D8%AF%D8%A9" };
		return urls;
	}

	public static void main(String[] args) throws JobExecutionException {
		new ArabicJob().execute();
	}

	@Override
	public String tag() {
		return TagType.uae.tag;
	}

	/**
	 * Main images come from the gallery, or from the article image block when the gallery has
	 * none. Each image prefers the high-resolution attribute and falls back to src when that
	 * attribute is missing or empty.
	 */
	private String extractMainImg(String content, String imgStr, Html html) {
		String mainImgStr = "";
		List<Selectable> mainImgsNodes = html.xpath("//div[@class='gallery-big-images']/img").nodes();
		if (mainImgsNodes.size() <= 0) {
			mainImgsNodes = html.xpath("//div[@class='article-img']/div/img").nodes();
		}
		for (Selectable imgNode : mainImgsNodes) {
			String mainImg = imgNode.xpath("//img/@data-maxwidth3840px").get();
			if(mainImg == null || mainImg.length() <=0){
                mainImg = imgNode.xpath("//img/@src").get();
                
            }
			mainImgStr += "<p><img src=\"" + mainImg + "\" width=\"100%\"></p>";
		}
		// Without page images, the listing image imgStr is used, so the result always starts with
		// at least one full-width image paragraph.
		if (mainImgStr.length() <= 0) {
			mainImgStr += "<p><img src=\"" + imgStr + "\" width=\"100%\"></p>";
		}
		return  mainImgStr + content;
	}
}
