/*
 * Crawls a set of category listing pages and, for each listed post, fetches the article, turns its
 * post-content section into cleaned HTML and posts it under the science tag. process reads one
 * listing page and hands each link and thumbnail to take, which fetches, cleans and posts. take
 * relies on endList having been filled by process, because subStringContent cuts each article at
 * the first marker in that list.
 */
package com.evvolix.crawler.webmagic.science;

import com.evvolix.crawler.webmagic.AbstractCrawlerJop;
import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.crawler.webmagic.annotation.NewsTask;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.quartz.JobExecutionException;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

@NewsTask
public class IibelieveinsciScienceJob extends AbstractCrawlerJop {

	@Override
	public void process(Page page) {
		// Must run before any take call, because subStringContent finds nothing to cut at while
		// endList is empty.
		initEndList();
		Html html = page.getHtml();
		List<Selectable> nodes = html.xpath("//div[@class='post-image']").nodes();
		for (Selectable node : nodes) {
			String url = node.xpath("//a/@href").get();
			String image = node.xpath("//a/img/@src").get();
			take(url, image);
		}
	}
	
	public void take(String url, String img) {
		Html html = getHtml(url);
		String title = html.xpath("//section[@class='post-content']/h1/text()").get();
		if(StringUtils.isBlank(title)) {
			return;
		}
		
		String content = html.xpath("//section[@class='post-content']").get();
		StringBuffer sb = new StringBuffer();
		if (img != null && img.length() > 0) {
			// The thumbnail paragraph is started before the cleanup below, so those regexes never
			// touch it; only the later br and word removals apply to it.
			sb.append("<p><img src=").append('"').append(img).append('"').append(" width=").append('"').append("100%").append('"').append("></p>");
		}
		content = clearStr(content, " class=\"(.*?)\"", "");
		content = clearStr(content, " srcset=\"(.*?)\"", "");
		content = clearStr(content, "height=\"([0-9]*)\"", "");
		// Together with the height removal, an image with width="640" height="480" ends up with
		// only width="100%".
		content = clearStr(content, "width=\"([0-9]*)\"", "width=\"100%\"");
		content = clearStr(content, "<div>((.|\n)+?)</div>", "");
		content = clearStr(content, "<em>((.|\n)+?)</em>", "");
		content = clearStr(content, " style=\"text-align: justify;\"", "");
		// The title is quoted, so its regex metacharacters match literally.
		content = clearStr(content, "<h1>"+Pattern.quote(title)+"</h1>", "");
		content = clearStr(content, "<p></p>", "");
		content = clearAhref(content);
		content = clearHR(content);
		content = clearSpan(content);
		content = clearStrong(content);
		content = clearSection(content);
		
		// Runs after the class removal, so a paragraph that began as <p class="..."> is now a bare
		// <p> and can match the marker.
		content = subStringContent(content);
		
		
		sb.append(content);
		
		// 去除br标签
		content = sb.toString();
		content = clearStr(content, "<br>", "");
		// Removes any remaining occurrence of the word that begins the end marker's text.
		content = clearStr(content, "المصدر", "");
		content = deleteAllCRLF(content);
		post(title, content, img, url,"");
	}

	@Override
	public String[] urls() {
		List<Integer> ids = new ArrayList<>();
		ids.add(3419);
		ids.add(9);
		ids.add(3420);
		ids.add(40);
		ids.add(75);
		ids.add(74);
		ids.add(1618);
		ids.add(81);
		ids.add(3418);
		ids.add(3265);
		ids.add(2761);
		ids.add(43);
		ids.add(3191);
		ids.add(2774);
		ids.add(3243);
		ids.add(2504);
		ids.add(70);
		ids.add(2955);
		ids.add(2966);
		ids.add(26);
		int len = ids.size();
		String[] urls = new String[len];
		for (int i = 0; i < len; i++) {
			// Each category id becomes one listing URL, e.g. 3419 gives the base address ending in
			// ?cat=3419; the twenty ids give twenty start pages.
			urls[i] = "http://ibelieveinsci.com/?cat=" + ids.get(i);
		}
		return urls;
	}

	public static void main(String[] args) throws JobExecutionException {
		new IibelieveinsciScienceJob().execute();
	}

	@Override
	public String tag() {
		return TagType.science.tag;
	}

	private List<String> endList = new ArrayList<>();

	private void initEndList() {

		endList.add("<p>المصدر الأول");

	}

	/**
	 * Returns content up to, but not including, the first marker found, trying markers in list
	 * order; without a match the text comes back unchanged. For "<p>a</p>" followed by the marker
	 * paragraph, the result is "<p>a</p>".
	 */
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
