/*
 * Crawls the article listing, fetches each linked article and posts its body as cleaned HTML with
 * the listing thumbnail and publication time. take removes iframes, classes, divs and links, and
 * forces images to full width. It then puts the images from the page's panel-body block in front
 * of the text via extractMainImg.
 */
package com.evvolix.crawler.webmagic.science;

import com.evvolix.crawler.webmagic.AbstractCrawlerJop;
import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.crawler.webmagic.annotation.NewsTask;

import java.util.List;

import org.quartz.JobExecutionException;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

@NewsTask
public class NasainarabicScienceJob extends AbstractCrawlerJop {

	@Override
	public void process(Page page) {
		Html html = page.getHtml();
		List<Selectable> nodes = html.xpath("//article[@itemtype='http://schema.org/Article']").nodes();
		for (Selectable node : nodes) {
			String url = node.xpath("//div[@class='col-sm-4']/a/@href").get();
			String img = node.xpath("//div[@class='col-sm-4']/a/img/@src").get();
			take(url, img);
		}
	}

	public void take(String url, String img) {
		Html html = getHtml(url);
		String title = html.xpath("//header[@class='page-header']/h1/text()").get();
		String time = html.xpath("//time[@itemprop='datePublished']/text()").get();
		String content = html.xpath("//div[@itemprop='articleBody']").get();
		
		content = clearIframe(content);
		content = clearStr(content, " class=\"((.|\n)+?)\"", "");
		content = clearDiv(content);
		content = clearStr(content, " dir=\"rtl\"", "");
		content = clearStr(content, "style=\"text-align:justify\"", "");
		// Adds the width attribute to each tag that starts exactly this way, e.g. <img
		// src="a.jpg"> becomes <img width="100%" src="a.jpg">.
		content = clearStr(content, "<img src=", "<img width=\"100%\" src=");
		content = clearAhref(content);
		// Runs after the width insertion above, so the prepended tags, which already carry
		// width="100%", do not get a second width attribute.
		content = extractMainImg(content, html);

		content = clearSpan(content);
		content = clearStrong(content);
		content = deleteAllCRLF(content);
		
		post(title, content, img, url, time);
	}

	public static void main(String[] args) throws JobExecutionException {
		new NasainarabicScienceJob().execute();
	}

	@Override
	public String[] urls() {
		return new String[] { "https://nasainarabic.net/main/articles" };
	}

	@Override
	public String tag() {
		return TagType.science.tag;
	}

	private String extractMainImg(String content, Html html) {

		// 提取panel-body中的img，放到正文前面
		String mainImgStr = "";
		List<Selectable> mainImgsNodes = html.xpath("//div[@class='panel-body']/img").nodes();
		for (Selectable imgNode : mainImgsNodes) {
			String mainImg = imgNode.xpath("//img/@src").get();

			if (mainImg.indexOf("data:image/png") >= 0) {
				continue;
			}
			
			if (mainImg.indexOf("http") < 0) {
				mainImg = (mainImg.startsWith("//") ? "https:" : "https://nasainarabic.net") + mainImg;
			}
			mainImgStr += "<p><img src=\"" + mainImg + "\" width=\"100%\"></p>";
		}

		return mainImgStr + content;
	}
}
