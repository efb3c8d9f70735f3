/*
 * Scrapes news articles from one site. takeHrefs collects article links and thumbnails from a
 * listing page through addMainData. takeContent turns each article page into a title, a rewritten
 * HTML body and a publish time, and hands them to putField. Inline images are replaced by a fixed
 * full-width tag. A lead image goes in front of the body: it comes from the article page or, when
 * the page has none, from the thumbnail stored in url2Img for this request URL. That fallback
 * therefore depends on the listing having recorded the URL first.
 */
package com.evvolix.webmagic.job;

import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.webmagic.AbstractWebmagicJop;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang3.StringUtils;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

public class MubasherInfo extends AbstractWebmagicJop {

	@Override
	public String getDoMain() {
		return "mubasher.info";
	}
	
	@Override
	public void takeContent(Page page) {
		Html html = page.getHtml();
		String title = html.xpath("//h1[@itemprop='headline']/text()").get();
		String time = html.xpath("//time[@itemprop='datePublished']/text()").get();
		// A page without a headline is skipped and nothing is stored; a missing time alone does
		// not stop it.
		if (StringUtils.isBlank(title)) {
			return;
		}
		
		StringBuffer sb = new StringBuffer();
		List<Selectable> nodes = html.xpath("//div[@class='article__content-text']/div/p").nodes();
		for (Selectable node : nodes) {
			sb.append(node.get());
		}
		
		// Maps each image src to its original tag markup, so the exact tag text can be found in
		// the joined body and swapped. When two images share a src, only the last tag seen is
		// kept, so the other tag is never rewritten.
		List<Selectable> imgsNodes = html.xpath("//div[@class='article__content-text']/div/p/img").nodes();
		Map<String, String> imgMap = new HashMap<String, String>();
		for (Selectable imgNode : imgsNodes) {
			String imgUrl = imgNode.xpath("//img/@src").get();
			imgMap.put(imgUrl, imgNode.get());
		}
		
		String content = sb.toString();
		Iterator<Entry<String, String>> iter = imgMap.entrySet().iterator();
		while (iter.hasNext()) {
			
			Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			String value = entry.getValue();
			
			// StringUtils.replace swaps every occurrence of the tag, so duplicates of the same
			// markup are all rewritten and their other attributes are dropped.
			content = StringUtils.replace(content, value, "<img src=\"" + key + "\" width=\"100%\">");
		}
		
		content = clearAhrefInside(content);
		content = clearDiv(content);
		content = clearStrong(content);
		content = clearStr(content, " class=\"((.|\n)+?)\"", "");
		// The listing thumbnail is looked up by the exact request URL, so a page reached by a
		// different URL form gets no fallback image.
		content = extractMainImg(content, url2Img.get(page.getRequest().getUrl()), html);
		content = deleteAllCRLF(content);
		
		putField(page, title, content, time);
	}
	
	/**
	 * Builds one full-width paragraph per main image and places them before the body; for example,
	 * two main images give two p-wrapped img blocks followed by the article text.
	 */
	private String extractMainImg(String content, String imgStr, Html html) {
		String mainImgStr = "";
		List<Selectable> mainImgsNodes = html.xpath("//div[@class='mi-article__main-image']/img").nodes();
		for (Selectable imgNode : mainImgsNodes) {
			String mainImg = imgNode.xpath("//img/@src").get();
			mainImgStr += "<p><img src=\"" + mainImg + "\" width=\"100%\"></p>";
		}
		// If no main image is found, the listing's image is used when it had one.
		if (mainImgStr.length() <= 0) {
			mainImgStr += appendImage(imgStr);
		}
		
		return mainImgStr + content;
	}
	
	@Override
	public List<MainData> takeHrefs(Page page) {
		Html html = page.getHtml();
		// Each media block gives one link and its image; the method returns the inherited hrefs
		// list rather than a new one.
		List<Selectable> nodes = html.xpath("//div[@class='mi-article-media-block md-whiteframe-z1']").nodes();
		for (Selectable node : nodes) {
			String url = node.xpath("//div/a/@href").get();
			String image = node.xpath("//div/a/img/@src").get();
			addMainData(url, image);
		}
		return hrefs;
	}
	
	public String[][] urls(){
		return new String[][] {{"http://www.mubasher.info/news/sa/now/latest", TagType.saudi.getTag()}};
	}
	
	/**
	 * Runs this single job through the inherited execute.
	 */
	public static void main(String[] args) {
		new MubasherInfo().execute();
	}

}
