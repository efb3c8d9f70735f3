/*
 * Crawler job for one site's celebrities section. takeHrefs fills the end-marker list, then keeps
 * only thumbnails whose label contains a given Arabic word, rewriting https to http. takeContent
 * builds the article from gallery thumbnails plus description rows, swaps image tags for plain
 * ones, strips markup, cuts at the earliest end marker and prepends the main images before
 * putField. endList is filled only by takeHrefs, so takeContent truncates nothing until takeHrefs
 * has run on the same instance.
 */
package com.evvolix.webmagic.job;

import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.webmagic.AbstractWebmagicJop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

/**
 * 《领导者报》
 * 
 * @see http://www.alqiyady.com/
 */
public class AlqiyadyCom extends AbstractWebmagicJop {

	@Override
	public String[][] urls() {
		String[][] urls = { { "http://www.alqiyady.com/celebrities/", TagType.celebrities.getTag() } };
		return urls;
	}

	public static void main(String[] args) {
		new AlqiyadyCom().execute();
	}

	private String extractImg(Html html) {
		List<Selectable> imgsNodes = html
				.xpath("//div[@class='item']/div[@class='imgvlign']/span[@class='thumbnail']/img").nodes();
		StringBuffer sb = new StringBuffer();
		for (Selectable img : imgsNodes) {
			String imgUrl = img.xpath("//img/@src").get();
			sb.append("<p><img src=").append('"').append(StringUtils.startsWith(imgUrl, "http") ? imgUrl : "http:" + imgUrl).append('"').append(" width='100%' />")
					.append("</p>");
		}
		return sb.toString();
	}

	private String extractMainImg(String content, Html html) {
		String mainImgStr = "";
		List<Selectable> mainImgsNodes = html.xpath("//div[@class='pinterest-image']/img").nodes();
		for (Selectable imgNode : mainImgsNodes) {
			String mainImg = imgNode.xpath("//img/@src").get();
			// Uses indexOf rather than startsWith, so a src containing "http" anywhere is left
			// unchanged.
			if (mainImg.indexOf("http") < 0) {
				mainImg = "http:" + mainImg;
			}
			mainImgStr += "<p><img src=\"" + mainImg + "\" width=\"100%\"></p>";
		}
		return mainImgStr + content;
	}

	private List<String> endList = new ArrayList<String>();

	private void initEndList() {
		endList.add("<strong>المزيد:</strong>");
		endList.add("<aside>");
		endList.add("<p>المصدر</p>");
		endList.add("<p>قناة ليالينا على تيليجرام");
	}

	/**
	 * Each found marker cuts the already shortened text, so the result ends at the earliest
	 * occurrence of any marker: for "abc<aside>x<p>المصدر</p>" the second marker cuts to "abc" and
	 * the third then no longer matches.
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

	@Override
	public String getDoMain() {
		return "alqiyady.com";
	}

	@Override
	public void takeContent(Page page) {

		Html html = page.getHtml();

		String title = html.xpath("//div[@class='row hdr_wrap']/h1/text()").get();
		String time = html.xpath("//span[@class='date']/cite/span/text()").get();
		String album = html
				.xpath("//div[@class='thumbnail']/a[@class='btn btn_album']/i[@class='fa fa-camera']/text()").get();

		// A page is skipped only when both title and album text are blank; an album page with a
		// blank title goes on.
		if (StringUtils.isBlank(title) && StringUtils.isBlank(album)) {
			return;
		}

		List<Selectable> nodes = html.xpath("//div[@class='row dcption_wrap']").nodes();
		StringBuffer sb = new StringBuffer();
		String photoStr = extractImg(html);
		sb.append(photoStr);
		for (Selectable node : nodes) {
			sb.append(node.get());
		}

		List<Selectable> imgsNodes = html.xpath("//img").nodes();
		// Maps each src to the tag's full HTML; when two tags share a src the later one wins, so
		// only its markup is replaced below.
		Map<String, String> imgMap = new HashMap<String, String>();
		for (Selectable imgNode : imgsNodes) {
			String imgUrl = imgNode.xpath("//img/@src").get();
			imgMap.put(imgUrl, imgNode.get());
		}

		String content = sb.toString();
		Iterator<Map.Entry<String, String>> iter = imgMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			String value = entry.getValue();
			// Replaces every verbatim copy of the stored tag text with a plain full-width tag;
			// when the text does not appear verbatim, content stays unchanged.
			content = StringUtils.replace(content, value, "<img src=\"" + key + "\" width=\"100%\">");
		}

		content = clearAhref(content);
		content = clearIframe(content);
		content = clearStr(content, " class=\"((.|\n)+?)\"", "");
		content = clearStr(content, " dir=\"((.|\n)+?)\"", "");
		content = clearDiv(content);
		content = clearScriptText(content);
		content = clearStyle(content);
		content = clearSpan(content);
		content = subStringContent(content);
		// Main images are prepended after truncation, so the end markers cut only the article
		// body.
		content = extractMainImg(content, html);
		content = clearStr(content, "<br>", "");
		content = deleteAllCRLF(content);
		content = clearStr(content, "شاهد تتمة صور الألبوم بالنقر هنا >>", "");
		putField(page, title, content, time);
	}

	@Override
	public List<MainData> takeHrefs(Page page) {

		initEndList();

		Html html = page.getHtml();

		List<Selectable> nodes = html.xpath("//div[@class='thumbnail']").nodes();

		for (Selectable node : nodes) {
			String url = node.xpath("//a/@href").get();
			String image = node.xpath("//a/img/@src").get();
			String label = node.xpath("//div[@class='label ctries']/span/text()").get();
			if (label != null && -1 < label.indexOf("المشاهير")) {
				url = url.replace("https", "http");
				hrefs.add(new MainData(url, image));
			}
		}

		return hrefs;
	}
}
