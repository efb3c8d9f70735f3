/*
 * Crawls one news site in two steps: takeHrefs adds every article link from a news-stream listing
 * with an empty image, and takeContent rebuilds the story body. Each content container has its
 * tables swapped for their first image and then goes through clearDiv, clearSpan, clearAhref and
 * two regex removals. The joined text then passes through deleteCRLF, gets the lead images
 * prepended, and has relative image sources made absolute against getHost. Class attributes are
 * stripped last, and putField gets the title with an empty time.
 */
package com.evvolix.webmagic.job;

import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.webmagic.AbstractWebmagicJop;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

public class AljazeeraNet extends AbstractWebmagicJop {

	@Override
	public void takeContent(Page page) {
		Html html = page.getHtml();
		String title = html.xpath("//hgroup/h1[@class='heading-story']/text()").get();
		List<Selectable> cList = html.xpath("//div[@id='DynamicContentContainer']").nodes();
		StringBuffer sb = new StringBuffer();
		for (Selectable cSelectable : cList) {
			String c = cSelectable.get();
			// searchTable runs on the container's raw HTML, so table images are read before any
			// other clean-up touches the markup.
			c = searchTable(c);
			c = clearDiv(c);
			c = clearSpan(c);
			c = clearAhref(c);
			c = clearStr(c, " dir=\"rtl\"", "");
			c = clearStr(c, "<img class=\"BackToTopImage\"(.+?)>", "");
			sb.append(c);
		}
		String contxt = deleteCRLF(sb.toString());
		contxt = extractMainImg(contxt, html);
		contxt = clearStrong(contxt);
		// The body is parsed again so that every img src in it, including the prepended lead
		// images, can be listed.
		Html imgHtml = new Html(contxt);
		List<Selectable> nodes = imgHtml.xpath("//img/@src").nodes();
		// Keyed by the old src, so a relative source seen twice is replaced once; /images/a.jpg
		// maps to getHost() + /images/a.jpg.
		Map<String, String> imgReplace = new HashMap<String, String>();
		for (Selectable node : nodes) {
			String imgUrl = node.get();
			if (!StringUtils.startsWith(imgUrl, "http://") && !StringUtils.startsWith(imgUrl, "https://")) {
				imgReplace.put(imgUrl, getHost() + imgUrl);
			}
		}
		Iterator<Entry<String, String>> iterator = imgReplace.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, String> entry = iterator.next();
			// Only whole src values are replaced, so a path inside an absolute address stays.
			contxt = StringUtils.replace(contxt, "src=\"" + entry.getKey() + "\"", "src=\"" + entry.getValue() + "\"");
		}
		// Class attributes are removed only after the image rewriting.
		contxt = clearClass(contxt);
		putField(page, title, contxt, "");
	}

	/**
	 * 将每个table替换为其中的图片
	 */
	public String searchTable(String str) {
		String regex = "<table((.|\n)+?)</table>";
		// DOTALL lets the lazy match run across lines; each loop pass handles one table.
		Pattern pattern = Pattern.compile(regex, Pattern.MULTILINE | Pattern.DOTALL);
		Matcher matcher = pattern.matcher(str);
		while (matcher.find()) {
			String tableHtml = matcher.group(0);
			// The table's first img src, joined onto the host when relative; a table without one
			// goes.
			String tableImg = new Html(tableHtml).xpath("//img/@src").get();
			// A table whose first image has src /a.jpg becomes a 100%-wide paragraph with
			// getHost() + /a.jpg; a src starting with http is kept as is.
			str = matcher.replaceFirst(tableImg == null ? "" : "<p><img src=\"" + (StringUtils.startsWith(tableImg, "http") ? "" : getHost()) + tableImg + "\"" + " width=\"100%\"></p>");
			// replaceFirst returns a new string, so the matcher is rebuilt on it; the next find
			// then meets the following table, and the loop ends once none is left.
			matcher = pattern.matcher(str);
		}
		return str;
	}

	/**
	 * 提取主图片并加到内容前面
	 */
	private String extractMainImg(String content, Html html) {
		String mainImgStr = "";
		// Only images inside the lead figure's link are used, each becoming a 100%-wide paragraph
		// ahead of the body.
		List<Selectable> mainImgsNodes = html.xpath("//figure[@class='lead da-all new-tab-image']/a/img").nodes();
		for (Selectable imgNode : mainImgsNodes) {
			// Reads the lazy-load attribute data-original instead of src; an image without it is left
			// out.
			String lazy = imgNode.xpath("//img/@data-original").get();
			if (lazy == null) {
				continue;
			}
			// Unlike searchTable, the value is always joined onto getHost() without checking for
			// an absolute address.
			String mainImg = getHost() + lazy;
			mainImgStr += "<p><img src=\"" + mainImg + "\" width=\"100%\"></p>";
		}
		return mainImgStr + content;
	}

	@Override
	public List<MainData> takeHrefs(Page page) {
		Html html = page.getHtml();
		// Direct article anchors are added first, then headline anchors, each with an empty image
		// and no deduplication.
		List<Selectable> nodes = html.xpath("//article/a/@href").nodes();
		for (Selectable node : nodes) {
			String link = node.get();
			hrefs.add(new MainData(link, ""));
		}
		nodes = html.xpath("//article/h1/a/@href").nodes();
		for (Selectable node : nodes) {
			String link = node.get();
			hrefs.add(new MainData(link, ""));
		}
		return hrefs;
	}

	public static void main(String[] args) {
		new AljazeeraNet().execute();
	}

	@Override
	public String[][] urls() {
		// One news-stream request, tagged arab.
		return new String[][] { { "http://www.aljazeera.net/NewsStream/loadNewsStream?newsType=1&selectedArea=&selectedTopic=&pageNumber=1&loadMore=false&sectionId=84ad3407-01c2-4f69-9597-d698d2547472%23&folderPath=news&subSections=&entityId=9ff80bf7-97cf-47f2-8578-5a9df7842311&objectId=497f8f74-88e0-480d-b5d9-5bfae29c9a63", TagType.arab.getTag() } };
	}

	@Override
	public String getDoMain() {
		return "aljazeera.net";
	}

	/**
	 * Base joined onto relative image sources in three places; it has no trailing slash.
	 */
	private String getHost() {
		return "http://www.aljazeera.net";
	}
}
