/*
 * Crawls a business news listing and posts each linked story under the arab tag. process collects
 * the story links, and take loads each page and pulls its title, date and article body. take then
 * strips ad slots, figure wrappers, class and playback attributes and line breaks, and turns
 * lazy-loading image placeholders into img tags. The post carries an empty thumbnail.
 */
package com.evvolix.crawler.webmagic.arab;

import com.evvolix.crawler.webmagic.AbstractCrawlerJop;
import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.crawler.webmagic.annotation.NewsTask;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.nutz.log.Log;
import org.nutz.log.Logs;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.processor.PageProcessor;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

/** BBC Arabic 新闻抓取
 *
 */
@NewsTask
public class BbcMiddleeastJob extends AbstractCrawlerJop {

	private static final Log log = Logs.get();

	@Override
	public void process(Page page) {
		Html html = page.getHtml();
		List<Selectable> nodes = html.xpath("//div[@class='eagle-item faux-block-link']/a/@href").nodes();
		for (Selectable node : nodes) {
			String link = node.get();
			take(link);
		}
	}

	private void take(String link) {
		Html html = getHtml(link);
		String title = html.xpath("//div[@class='story-body']/h1/text()").get();
		String time = html.xpath("//div[@class='date date--v2']/text()").get();
		String content = html.xpath("//div[@property='articleBody']").get();
		// A failure while removing the two ad slot blocks is logged with the link, and the
		// remaining cleanup continues on the content as it stood.
		try {
			content = clearStr(content, "<div id=\"bbccom_mpu_3\" ((.|\n)+?)</div>((.|\n)+?)</div>", "");
			content = clearStr(content, "<div id=\"bbccom_mpu_1_2\" ((.|\n)+?)</div>((.|\n)+?)</div>", "");
		} catch (Exception e) {
			log.errorf("url %s",link);
			log.error(e);
		}

		content = clearStr(content, "<figure(.+?)>", "");
		content = clearStr(content, "</figure>", "");
		content = clearStr(content, " class=\"((.|\n)+?)\"", "");
		content = clearStr(content, " data-playable=\"(.+?)\"", "");
		content = clearStr(content, "<figure></figure> ", "");
		content = deleteCRLF(content);
		content = clearStr(content, "<figcaption>((.|\n)+?)</figcaption> ", "");
		// Order matters here: the div-to-img rename must run before the general data- prefix
		// removal, so <div data-alt="x" data-src="a.jpg" data-width="976"> becomes <img alt="x"
		// src="a.jpg" width="976">.
		content = StringUtils.replace(content, "div data-alt", "img alt");
		content = StringUtils.replace(content, "data-src", "src");
		content = StringUtils.replace(content, "data-", "");
		content = StringUtils.replace(content, "data-width", "width");
		content = fixdWH(content);
		content = clearDiv(content);
		content = clearSpan(content);
		content = deleteCRLF(content);
		post(title, content, "", link, time);
	}

	@Override
	public Class<? extends PageProcessor> getTaskClass() {
		return BbcMiddleeastJob.class;
	}

	@Override
	public String[] urls() {
		String[] url = { "http://www.bbc.com/arabic/business" };
		return url;
	}

	public static void main(String[] args) {
		new BbcMiddleeastJob().execute();
	}

	@Override
	public String tag() {
		return TagType.arab.tag;
	}

}
