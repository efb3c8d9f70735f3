/*
 * Crawls a listing page of article items and takes each item's link and thumbnail. It then fetches
 * each article, cleans its body and posts it with an empty time, using the thumbnail as the post
 * image. The body is cut at the first occurrence of each marker in endList, which process fills
 * through initEndList before any article is handled.
 */
package com.evvolix.crawler.webmagic.travel;

import com.evvolix.crawler.webmagic.AbstractCrawlerJop;
import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.crawler.webmagic.annotation.NewsTask;

import java.util.ArrayList;
import java.util.List;

import org.quartz.JobExecutionException;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

@NewsTask
public class SafarinTravelJob extends AbstractCrawlerJop {

	@Override
	public void process(Page page) {
		initEndList();
		Html html = page.getHtml();
		List<Selectable> nodes = html.xpath("//article[@class='item-list']").nodes();
		for (Selectable node : nodes) {
			String url = node.xpath("//h2[@class='post-box-title']/a/@href").get();
			String image = node.xpath("//div[@class='post-thumbnail']/a/img/@src").get();
			take(url, image);
		}
	}

	public void take(String url, String image) {
		Html html = getHtml(url);
		String title = html.xpath("//div[@class='post-inner']/h1/span/text()").get();
		String time = "";
		String content = html.xpath("//div[@class='entry']").get();
		content = clearDiv(content);
		content = clearStr(content, " class=\"(.*?)\"", "");
		content = clearStr(content, "<input(.*?)>", "");
		content = clearStr(content, " id=\"short-link\"", "");
		content = clearStr(content, " srcset=\"(.*?)\"", "");
		content = clearStr(content, " sizes=\"(.*?)\"", "");
		content = clearStr(content, "height=\"([0-9]*)\"", "");
		// Example: the step above has already removed height="400", and width="600" now becomes
		// width="100%", so images scale to full width.
		content = clearStr(content, "width=\"([0-9]*)\"", "width=\"100%\"");
		content = clearHeader(content);
		content = clearSection(content);
		content = subStringContent(content);
		content = deleteCRLF(content);
		content = clearStr(content, " \n  <img", "<img");
		// Content that opens with a bare image gets wrapped in a paragraph, closed after that
		// image; an alt text of 19 is dropped.
		if (content.startsWith("<img")) {
			content = "<p>" + content;
			// Example: <p><img src="a.jpg" alt="19" >text becomes <p><img src="a.jpg"></p>text.
			// Only the first image tag is touched.
			content = content.replaceFirst("(<img[^>]*?)\\s*(alt=\"19\")?\\s*>", "$1></p>");
		}
		post(title, content, image, url, time);
	}

	public static void main(String[] args) throws JobExecutionException {
		new SafarinTravelJob().execute();
	}

	@Override
	public String[] urls() {
		return new String[] { "http://www.safarin.net/category/%D8%AD%D9%88%D9%84-%D8%A7%D9%84%D8%B9%D8%A7%D9%84%D9%85/" };
	}

	@Override
	public String tag() {
		return TagType.travel.tag;
	}

	/**
	 * Markers at which an article body is cut off. Entries are added by initEndList.
	 */
	private List<String> endList = new ArrayList<String>();

	private void initEndList() {
		endList.add("<p><strong>رابط مختصر:</strong>");
	}

	/**
	 * Each marker that is found cuts the content just before it, working in list order, and a
	 * marker that is not found leaves the content unchanged. Example: with <MARK> in the list,
	 * "abc<MARK>def" gives "abc".
	 */
	private String subStringContent(String content) {
		for (String endStr : endList) {
			int endIndex = content.indexOf(endStr);
			if (endIndex < 0) {
				continue;
			}
			content = content.substring(0, endIndex);
		}
		return content;
	}

}
