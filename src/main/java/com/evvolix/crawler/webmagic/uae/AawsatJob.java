/*
 * Crawls a section listing and takes each item's link and image. For each article it fetches the
 * page and gathers body blocks from the first of three layouts that yields anything. It then
 * strips markup, puts full-width main images in front and posts with the page's update date.
 * Articles without a title are skipped and never posted.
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
public class AawsatJob extends AbstractCrawlerJop {
	@Override
	public void process(Page page) {

		Html html = page.getHtml();
		List<Selectable> nodes = html.xpath("//div[@class='view-content']/div").nodes();
		for (Selectable node : nodes) {

			String url = node.xpath("//div[@class='field-content']/a/@href").get();
			String image = node.xpath("//div[@class='field-content']/a/img/@src").get();
			take(url, image);
		}
	}

	public void take(String url, String img) {
		Html html = getHtml(url);
		String title = html.xpath("//div[@id='article_content']/h2/text()").get();
		String time = html.xpath("//div[@id='update_date']/text()").get();
		if (StringUtils.isBlank(title)) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		List<Selectable> nodes = html.xpath("//div[@class='node_new_body']").nodes();
		// The next layout is tried only while the buffer is still empty, so content is only ever
		// taken from one layout.
		parseContent(nodes, sb);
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
		content = clearStrong(content);
		content = clearStr(content, " class=\"((.|\n)+?)\"", "");
		// 添加大图
		content = extractMainImg(content, img, html);
		post(title, content, img, url, time);
	}

	/**
	 * Appends each block's markup to sb, dropping any whole block that contains a link or an
	 * embedded frame. The returned string is the buffer as it stands.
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
		String[] urls = new String[] { "http://aawsat.com/home/international/section/gulf" };
		return urls;
	}

	public static void main(String[] args) throws JobExecutionException {
		new AawsatJob().execute();
	}

	@Override
	public String tag() {
		return TagType.uae.tag;
	}

	private String extractMainImg(String content, String imgStr, Html html) {
		String mainImgStr = "";
		// Main images come from the photo block, or from the slider when the photo block has none.
		// Each image becomes its own full-width paragraph placed before content.
		List<Selectable> mainImgsNodes = html.xpath("//div[@class='node_new_photo']/img").nodes();
		if (mainImgsNodes.size() <= 0) {
			mainImgsNodes = html.xpath("//div[@id='amazingslider-1']/ul[@class='amazingslider-slides']/li/img").nodes();
		}
		for (Selectable imgNode : mainImgsNodes) {
			String mainImg = imgNode.xpath("//img/@src").get();
			mainImgStr += "<p><img src=\"" + mainImg + "\" width=\"100%\"></p>";
		}
		// With no page images, the listing image is used instead. Example: two slider images give
		// two paragraphs, and none gives a single paragraph built from imgStr.
		if (mainImgStr.length() <= 0) {
			mainImgStr += "<p><img src=\"" + imgStr + "\" width=\"100%\"></p>";
		}
		return mainImgStr + content;
	}
}
