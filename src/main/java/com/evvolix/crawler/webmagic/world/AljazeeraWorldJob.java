/*
 * Crawls an Al Jazeera news-stream listing and posts each linked article as cleaned HTML tagged as
 * world news. process collects teaser articles of two layouts, reads each link, listing image and
 * time with fallbacks, and calls take for each. take fetches the article with its last path
 * segment encoded and cleans every content container. It then prepends lead images and rewrites
 * relative image addresses to the site host, before removing class attributes and posting.
 */
package com.evvolix.crawler.webmagic.world;

import com.evvolix.crawler.webmagic.AbstractCrawlerJop;
import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.crawler.webmagic.annotation.NewsTask;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.nutz.http.Http;
import org.quartz.JobExecutionException;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

@NewsTask
public class AljazeeraWorldJob extends AbstractCrawlerJop {

	public void process(Page page) {
		Html html = page.getHtml();
		// XPath @class= compares the whole attribute value, so these class strings, spaces
		// included, must match the page exactly. Nodes of the second layout are appended to the
		// same list.
		List<Selectable> nodes = html.xpath("//article[@class='blurb ta-all db-all clearfix overFlowVisible  ']")
				.nodes();
		nodes.addAll(html.xpath("//article[@class='blurb ta-all db2-db3 float-article overFlowVisible']").nodes());

		for (Selectable node : nodes) {
			String url = node.xpath("//a/@href").get();
			// A teaser whose first link has no address falls back to the link inside its heading.
			// The time below falls back to any time element in the same way.
			if (url == null || url.equals("")) {
				url = node.xpath("//h1/a/@href").get();
			}
			String image = node.xpath("//a/img/@src").get();
			String time = node.xpath("//div[@class='db2 db-overlap']/div/time/text()").get();
			if (time == null || time.equals("")) {
				time = node.xpath("//time/text()").get();
			}
			if (image != null) {
				// A relative listing image gets the host prefix, while a missing one stays null.
				image = "http://www.aljazeera.net/" + image;
			}
			take(url, image, time);
		}
	}

	/**
	 * URLEncoder writes a space as "+", which would stay literal in a path, so it is turned into
	 * %20: the segment "a b" becomes "a+b" and then "a%20b".
	 */
	public void take(String url, String img, String time) {
		// Only the last path segment is URL-encoded as UTF-8, so non-ASCII slugs become valid while
		// earlier slashes stay intact; a url without "/" leaves an empty prefix.
		String encodedUrl = StringUtils.substringBeforeLast(url, "/") + "/"
				+ URLEncoder.encode(StringUtils.substringAfterLast(url, "/"), StandardCharsets.UTF_8).replace("+", "%20");
		// The article is fetched directly with the encoded address, and its body is decoded as
		// UTF-8.
		String content = Http.get(encodedUrl).getContent("utf-8");
		Html h = new Html(content);
		String title = h.xpath("//h1[@class='heading-story']/text()").get();

		// Each container is cleaned on its own and appended, so several containers come out in
		// page order.
		List<Selectable> cList = h.xpath("//div[@id='DynamicContentContainer']").nodes();
		StringBuffer sb = new StringBuffer();
		for (Selectable cSelectable : cList) {
			String c = cSelectable.get();
			c = clearDiv(c);
			c = clearSpan(c);
			c = clearAhref(c);
			c = clearStr(c, " dir=\"rtl\"", "");
			// Removes the back-to-top image tag with all its attributes up to the first closing
			// bracket.
			c = clearStr(c, "<img class=\"BackToTopImage\"(.+?)>", "");
			sb.append(c);
		}
		String contxt = sb.toString();
		contxt = deleteCRLF(contxt);
		contxt = extractMainImg(contxt, h);
		// 遍历图片地址
		Html imgHtml = new Html(contxt);
		List<Selectable> nodes = imgHtml.xpath("//img/@src").nodes();
		Map<String, String> imgReplace = new HashMap<>();
		for (Selectable node : nodes) {
			String imgUrl = node.get();
			if (!StringUtils.startsWith(imgUrl, "http://") && !StringUtils.startsWith(imgUrl, "https://")) {
				imgReplace.put(imgUrl, "http://www.aljazeera.net" + imgUrl);
			}
		}
		Iterator<Map.Entry<String, String>> iterator = imgReplace.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			// Only whole src values are replaced, so a path inside an absolute address stays.
			contxt = StringUtils.replace(contxt, "src=\"" + entry.getKey() + "\"", "src=\"" + entry.getValue() + "\"");
		}

		// Class attributes are removed last, after the image rewrite, since that rewrite matches
		// on the exact src text only.
		contxt = clearClass(contxt);
		post(title, contxt, img, url, time);
	}

	@Override
	public String[] urls() {
		String[] urls = { "http://www.aljazeera.net/NewsStream/loadNewsStream?newsType=1&selectedArea=&selectedTopic=&pageNumber=1&loadMore=false&sectionId=f6b13ce4-85a6-494c-bf55-3aa05b2daa04%23&folderPath=news&subSections=&entityId=9ff80bf7-97cf-47f2-8578-5a9df7842311&objectId=99e42274-a82e-4930-bbd5-ba2b24a88a22" };
		return urls;
	}

	public static void main(String[] args) throws JobExecutionException {
		new AljazeeraWorldJob().execute();
	}

	@Override
	public String tag() {
		return TagType.world.tag;
	}

	private String extractMainImg(String content, Html html) {
		String mainImgStr = "";
		List<Selectable> mainImgsNodes = html.xpath("//figure[@class='lead da-all new-tab-image']/a/img").nodes();
		for (Selectable imgNode : mainImgsNodes) {
			// The lead image uses the lazy-load attribute, not src, and gets the host prefix; one
			// without it is left out.
			String lazy = imgNode.xpath("//img/@data-original").get();
			if (lazy == null) {
				continue;
			}
			String mainImg = "http://www.aljazeera.net" + lazy;
			mainImgStr = mainImgStr + "<p><img src=\"" + mainImg + "\" width=\"100%\"></p>";
		}
		// There is no fallback to the listing image here: with no lead image the content is
		// returned unchanged.
		mainImgStr = mainImgStr + content;
		return mainImgStr;
	}
}
