/*
 * Crawls the CNN Arabic world page and posts each article as cleaned HTML tagged as world news.
 * process reads each teaser's link and high-resolution image attribute and calls take. take
 * fetches the article and skips it when the title is blank. It then gathers body blocks from up to
 * three layouts, strips links, iframes, attributes and wrapper tags, prepends lead images, and
 * removes scripts and line breaks before posting.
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
public class ArabicWorldJob extends AbstractCrawlerJop {

	// 아랍세계
	public void process(Page page) {
		Html html = page.getHtml();
		List<Selectable> nodes = html.xpath("//section[@class='news-container clearfix']/article").nodes();
		for (Selectable node : nodes) {
			String url = node.xpath("//div[@class='news-content breakpoint']/a/@href").get();
			String image = node.xpath("//div[@class='news-content breakpoint']/a/img/@data-maxwidth3840px").get();
			take(url, image);
		}
	}

	// 상세 결과
	public void take(String url, String img) {
		Html html = getHtml(url);
		String title = html.xpath("//h1[@class='news-headline-desktop']/text()").get();
		String time = html.xpath("//span[@class='news-date']/text()").get();
		// 제목이 비었는 경우 뉴스가 아니면
		if (StringUtils.isBlank(title)) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		List<Selectable> nodes = html.xpath("//div[@class='article-left clearfix inline-image']/p").nodes();
		parseContent(nodes, sb);
		// 단락이 없으면 div 에서 찾기
		if (sb.length() <= 0) {
			nodes = html.xpath("//div[@class='article-left clearfix inline-image']/div").nodes();
			parseContent(nodes, sb);
		}
		if (sb.length() <= 0) {
			nodes = html.xpath("//div[@class='body field']/p").nodes();
			parseContent(nodes, sb);
		}

		String content = sb.toString();
		content = clearAhref(content);
		// 광고 iframe 삭제
		content = clearIframe(content);
		// The class and dir patterns include their leading space, so `<p dir="rtl">` becomes
		// `<p>`. Likewise `<p class="x"></p>` becomes `<p></p>` and is then removed.
		content = clearStr(content, " class=\"((.|\n)+?)\"", "");
		content = clearStr(content, " dir=\"RTL\"", "");
		content = clearStr(content, " dir=\"rtl\"", "");
		content = clearStr(content, "<p >", "<p>");
		content = clearStr(content, "<p></p>", "");

		content = clearFigcaption(content);
		content = clearDiv(content);
		content = clearSpan(content);
		content = clearStrong(content);
		content = clearStyleAll(content);
		content = extractMainImg(content, img, html);
		// script 삭제
		content = clearScriptText(content);
		content = clearScript(content);
		content = deleteAllCRLF(content);

		post(title, content, img, url, time);
	}

	/**
	 * A block is skipped when its HTML contains a plain link or a transparent iframe start tag
	 * anywhere. Kept blocks are appended to the caller's buffer, so repeated calls accumulate.
	 */
	private String parseContent(List<Selectable> nodes, StringBuffer sb) {
		for (Selectable node : nodes) {
			// <a href=" <iframe allowtransparency="
			if (node.get().indexOf("<a href=") >= 0 || node.get().indexOf("<iframe allowtransparency=") >= 0) {
				continue;
			}
			sb.append(node.get());
		}
		return sb.toString();
	}

	@Override
	public String[] urls() {
		String[] urls = { "http://arabic.cnn.com/world" };
		return urls;
	}

	public static void main(String[] args) throws JobExecutionException {
		new ArabicWorldJob().execute();
	}

	@Override
	public String tag() {
		return TagType.world.tag;
	}

	private String extractMainImg(String content, String imgStr, Html html) {
		String mainImgStr = "";
		List<Selectable> mainImgsNodes = html.xpath("//div[@class='breakpoint']/img").nodes();
		// The breakpoint images are used first and the gallery images only when there are none.
		// Each image prefers its data-maxwidth3840px address and falls back to src when that is
		// empty or missing.
		if (mainImgsNodes.size() <= 0) {
			mainImgsNodes = html.xpath("//div[@class='gallery-big-images']/img").nodes();
		}
		for (Selectable imgNode : mainImgsNodes) {
			String mainImg = imgNode.xpath("//img/@data-maxwidth3840px").get();
			if (StringUtils.isEmpty(mainImg)) {
				mainImg = imgNode.xpath("//img/@src").get();
			}
			mainImgStr = mainImgStr + "<p><img src=\"" + mainImg + "\" width=\"100%\"></p>";
		}
		// With no image from either block, the listing image from process is placed in front
		// instead.
		if (mainImgStr.length() <= 0) {
			mainImgStr = mainImgStr + "<p><img src=\"" + imgStr + "\" width=\"100%\"></p>";
		}
		mainImgStr = mainImgStr + content;
		return mainImgStr;
	}
}
