/*
 * Crawls a health listing. process passes each card's thumbnail link and image to take. take keeps
 * only pages whose category link carries the health label. For those it builds the content from
 * the description paragraphs, normalises images, cleans the markup and truncates it at an end
 * marker. If no image remains, the listing thumbnail is put in front before posting.
 */
package com.evvolix.crawler.webmagic.health;

import com.evvolix.crawler.webmagic.AbstractCrawlerJop;
import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.crawler.webmagic.annotation.NewsTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.quartz.JobExecutionException;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

@NewsTask
public class AlqiyadyJob extends AbstractCrawlerJop {
	public void process(Page page) {
		// Fills endList before any take call uses subStringContent; it appends again on each
		// process run.
		initEndList();
		Html html = page.getHtml();
		// Cards are matched either with or without the extra ad-backfill classes.
		List<Selectable> nodes = html
				.xpath("//li[@class='col-md-4 col-sm-6 hide native_ad_backfill_main_banner']|li[@class='col-md-4 col-sm-6']")
				.nodes();
		for (Selectable node : nodes) {
			String url = node.xpath("//div[@class='thumbnail']/a/@href").get();
			String image = node.xpath("//div[@class='thumbnail']/a/img/@src").get();
			take(url, image);
		}
	}

	public void take(String url, String img) {
		Html html = getHtml(url);
		String title = html.xpath("//div[@class='row hdr_wrap']/h1/text()").get();
		String time = html.xpath("//span[@class='postquare_date hide']/text()").get();

		// Only a breadcrumb link pointing at the health category can yield text, so pages filed
		// elsewhere get null here.
		String label = html
				.xpath("//div[@class='container']/ul/li/a[@href='//www.alqiyady.com/health-and-fitness/']/text()")
				.get();
		// Only pages whose category link text contains the health phrase are processed. Other
		// pages are dropped silently.
		if (label != null && -1 < label.indexOf("صحة ورشاقة")) {
			if (StringUtils.isBlank(title)) {
				return;
			}
			List<Selectable> nodes = html.xpath("//div[@class='row dcption_wrap']/p[@dir='RTL']").nodes();
			// When no RTL paragraphs exist, the whole description wrapper is used instead.
			if (nodes.size() <= 0) {
				nodes = html.xpath("//div[@class='row dcption_wrap']/").nodes();
			}
			StringBuffer sb = new StringBuffer();
			for (Selectable node : nodes) {
				sb.append(node.get());
			}
			// Every image on the page enters the map; only those whose markup appears in the
			// content are rewritten.
			List<Selectable> imgsNodes = html.xpath("//img").nodes();
			Map<String, String> imgMap = new HashMap<>();
			for (Selectable imgNode : imgsNodes) {
				String imgUrl = imgNode.xpath("//img/@src").get();
				imgMap.put(imgUrl, imgNode.get());
			}
			String content = sb.toString();
			// Unlike the games jobs, images are normalised before clearAhref and clearIframe run,
			// so each image's original markup is still intact when it is matched.
			Iterator<Map.Entry<String, String>> iter = imgMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				String key = entry.getKey();
				String value = entry.getValue();
				content = StringUtils.replace(content, value, "<img src=\"" + key + "\" width=\"100%\">");
			}
			content = clearAhref(content);
			content = clearIframe(content);
			content = clearStr(content, " class=\"((.|\n)+?)\"", "");
			content = clearDiv(content);
			content = clearIns(content);
			content = clearScriptText(content);
			content = clearNote(content);
			content = clearStr(content, "Advertisement", "");
			content = clearStr(content, " dir=\"((.|\n)+?)\"", "");
			// Example: "<p>a</p><strong>المزيد:</strong><p>b</p>" is cut to "<p>a</p>".
			content = subStringContent(content);
			// A page whose content has no image left gets the listing thumbnail as its first
			// paragraph.
			if (!content.contains("<img src=")) {
				content = "<p><img src=\"" + img + "\" width=\"100%\"></p>" + content;
			}
			content = deleteAllCRLF(content);
			// Runs after line breaks are removed, so the phrase must appear unbroken in the
			// flattened text.
			content = clearStr(content, "شاهد تتمة صور الألبوم بالنقر هنا >>", "");
			post(title, content, img, url, time);
		}
	}

	@Override
	public String[] urls() {
		String[] urls = { "http://www.alqiyady.com/health-and-fitness/" };
		return urls;
	}

	public static void main(String[] args) throws JobExecutionException {
		new AlqiyadyJob().execute();
	}

	@Override
	public String tag() {
		return TagType.health.tag;
	}

	/**
	 * End markers checked by subStringContent in list order.
	 */
	private List<String> endList = new ArrayList<>();

	private void initEndList() {
		endList.add("<strong>المزيد:</strong>");
	}

	// Cuts the content at the first end marker found
	private String subStringContent(String content) {
		for (String endStr : endList) {
			int endIndex = content.indexOf(endStr);
			if (endIndex >= 0) {
				content = content.substring(0, endIndex);
				break;
			}
		}
		return content;
	}
}
