/*
 * Crawls a news stream page and turns each listed article into a cleaned HTML post under the arab
 * tag. process picks the article blocks, reads each one's link, thumbnail and time, and hands them
 * to onlyDiv. onlyDiv fetches the article and runs the body through table, div, span, link and
 * attribute cleanup. It then puts the lead images first, makes relative image sources absolute and
 * posts the result. Each article is fetched synchronously inside process, one after another.
 */
package com.evvolix.crawler.webmagic.arab;

import com.evvolix.crawler.webmagic.AbstractCrawlerJop;
import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.crawler.webmagic.annotation.NewsTask;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.nutz.http.Http;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.processor.PageProcessor;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

/**
 * 半岛电视台Job
 * 
 * 
 */
@NewsTask
public class AljazeeraJob extends AbstractCrawlerJop {

    public static void main(String[] args) {
	new AljazeeraJob().execute();
    }

    @Override
    public void process(Page page) {
	Html html = page.getHtml();
	// Two listing layouts are gathered into one list, full-width blurbs first and then floated
	// ones. The class values are compared as whole strings, so the trailing spaces in the first
	// must match the page exactly.
	List<Selectable> nodes = html.xpath("//article[@class='blurb ta-all db-all clearfix overFlowVisible  ']").nodes();
	nodes.addAll(html.xpath("//article[@class='blurb ta-all db2-db3 float-article overFlowVisible']").nodes());
	for (Selectable node : nodes) {
	    String url = node.xpath("//a/@href").get();
	    // When the first anchor yields no href, the heading anchor's href is used instead.
	    if (url == null || url.equals("")) {
		url = node.xpath("//h1/a/@href").get();
	    }
	    String image = node.xpath("//a/img/@src").get();
	    // The time is read from the overlap block first, and otherwise from any time element in
	    // the blurb.
	    String time = node.xpath("//div[@class='db2 db-overlap']/div/time/text()").get();
	    if (time == null || time.equals("")) {
		time = node.xpath("//time/text()").get();
	    }
	    // The thumbnail is made absolute by prefixing the site root; a missing thumbnail stays
	    // null.
	    if (image != null) {
		image = "http://www.aljazeera.net/" + image;
	    }
	    onlyDiv(url, image, time);
	}
    }

    public void onlyDiv(String url, String image, String time) {
	// Only the last path segment is URL-encoded as UTF-8, so the slashes between segments are kept.
	String encodedUrl = StringUtils.substringBeforeLast(url, "/") + "/" + URLEncoder.encode(StringUtils.substringAfterLast(url, "/"), StandardCharsets.UTF_8).replace("+", "%20");
	String content = Http.get(encodedUrl).getContent("utf-8");
	Html h = new Html(content);
	String title = h.xpath("//h1[@class='heading-story']/text()").get();
	List<Selectable> cList = h.xpath("//div[@id='DynamicContentContainer']").nodes();
	StringBuffer sb = new StringBuffer();
	// Each body container is cleaned in a fixed order: tables are collapsed to their image before
	// the div and span stripping, and the right-to-left attribute and the back-to-top image are
	// removed last.
	for (Selectable cSelectable : cList) {
	    String c = cSelectable.get();
	    c = searchTable(c);
	    c = clearDiv(c);
	    c = clearSpan(c);
	    c = clearAhref(c);
	    c = clearStr(c, " dir=\"rtl\"", "");
	    c = clearStr(c, "<img class=\"BackToTopImage\"(.+?)>", "");
	    sb.append(c);
	}
	// Line breaks are removed from the joined body before the lead images are put in front of it
	// and strong tags are stripped.
	String contxt = deleteCRLF(sb.toString());
	contxt = extractMainImg(contxt, h);
	contxt = clearStrong(contxt);
	Html imgHtml = new Html(contxt);
	List<Selectable> nodes = imgHtml.xpath("//img/@src").nodes();
	Map<String, String> imgReplace = new HashMap<String, String>();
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
	// Class attributes are cleared after the image rewriting, and the post keeps the unencoded url
	// as its source link.
	contxt = clearClass(contxt);
	post(title, contxt, image, url, time);
    }

    public String searchTable(String content) {
	// Each table is replaced by a single paragraph holding its first image at full width, or by
	// nothing when it has no image.
	String regex = "<table((.|\n)+?)</table>";
	Pattern p = Pattern.compile(regex, Pattern.MULTILINE | Pattern.DOTALL);
	Matcher m = p.matcher(content);
	while (m.find()) {// 查找符合规则的子串
	    String table = m.group(0);
	    String tableImg = new Html(table).xpath("//img/@src").get();
	    content = m.replaceFirst(tableImg == null ? "" : "<p><img src=\"" + (StringUtils.startsWith(tableImg, "http") ? "" : "http://www.aljazeera.net") + tableImg + "\"" + " width=\"100%\"></p>");
	    m = p.matcher(content);
	}
	return content;
    }

    /**
     * Fetches an article with the same last-segment encoding as onlyDiv and returns only the
     * direct paragraph children of the body, with links and the rtl attribute stripped; it neither
     * posts nor rewrites images.
     */
    public String onlyP(String url) {
	StringBuffer sb = new StringBuffer();
	String encodedUrl = StringUtils.substringBeforeLast(url, "/") + "/" + URLEncoder.encode(StringUtils.substringAfterLast(url, "/"), StandardCharsets.UTF_8).replace("+", "%20");
	String content = Http.get(encodedUrl).getContent("utf-8");
	Html h = new Html(content);
	List<Selectable> cList = h.xpath("//div[@id='DynamicContentContainer']/p").nodes();
	for (Selectable cSelectable : cList) {
	    String c = cSelectable.xpath("//p").get();
	    sb.append(clearStr(clearAhref(c), "dir=\"rtl\"", ""));
	}
	return sb.toString();
    }

    @Override
    public Class<? extends PageProcessor> getTaskClass() {
	return AljazeeraJob.class;
    }

    @Override
    public String[] urls() {
	return new String[] { "http://www.aljazeera.net/NewsStream/loadNewsStream?newsType=1&selectedArea=&selectedTopic=&pageNumber=1&loadMore=false&sectionId=84ad3407-01c2-4f69-9597-d698d2547472%23&folderPath=news&subSections=&entityId=9ff80bf7-97cf-47f2-8578-5a9df7842311&objectId=497f8f74-88e0-480d-b5d9-5bfae29c9a63" };
    }

    /**
     * Fetches one fixed article and prints its body after table collapsing and div stripping, for
     * checking searchTable by hand.
     */
    public void testTable() {
	String url = "http://www.aljazeera.net/news/arabic/2016/11/28/%D8%AA%D8%B4%D8%B1%D8%AF-%D8%B7%D9%81%D9%84%D8%A9-%D8%B3%D9%88%D8%B1%D9%8A%D8%A9-%D9%88%D8%AB%D9%82%D8%AA-%D9%8A%D9%88%D9%85%D9%8A%D8%A7%D8%AA-%D8%A7%D9%84%D8%AD%D8%B1%D8%A8-%D8%A8%D8%AD%D9%84%D8%A8";
	String content = Http.get(url).getContent("utf-8");
	Html html = new Html(content);
	StringBuffer sb = new StringBuffer();
	List<Selectable> cList = html.xpath("//div[@id='DynamicContentContainer']").nodes();
	for (Selectable cSelectable : cList) {
	    String c = cSelectable.get();
	    c = searchTable(c);
	    c = clearDiv(c);
	    sb.append(c);
	}
	System.out.println(sb);
    }

    @Override
    public String tag() {
	return TagType.arab.tag;
    }

    /**
     * Builds a full-width paragraph for each lead figure image and returns them ahead of the body;
     * with no lead images the body comes back unchanged.
     */
    private String extractMainImg(String content, Html html) {
	String mainImgStr = "";
	List<Selectable> mainImgsNodes = html.xpath("//figure[@class='lead da-all new-tab-image']/a/img").nodes();
	for (Selectable imgNode : mainImgsNodes) {
	    // The lead image URL is read from the data-original attribute; one without it is left out.
	    String lazy = imgNode.xpath("//img/@data-original").get();
	    if (lazy == null) {
		continue;
	    }
	    String mainImg = "http://www.aljazeera.net/" + lazy;
	    mainImgStr += "<p><img src=\"" + mainImg + "\" width=\"100%\"></p>";
	}
	return mainImgStr + content;
    }
}
