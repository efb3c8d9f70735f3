/*
 * Crawler job for eleven cars-tagged listing pages of one car site. takeHrefs fills the end-marker
 * list, skips thumbnails marked with a bullhorn icon and adds the rest after rewriting https to
 * http. takeContent assembles gallery thumbnails and description rows, swaps each image tag for a
 * plain full-width one, strips markup, truncates at the earliest end marker and falls back to the
 * main images only when the page has no gallery. endList is filled only in takeHrefs, so
 * takeContent truncates nothing until takeHrefs has run on the same instance.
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
 * 阿拉伯涡轮增压
 * 
 * @see https://www.arabsturbo.com/
 */
public class ArabsturboCom extends AbstractWebmagicJop {

	@Override
	public String[][] urls() {
		String[][] urls = { { "https://www.arabsturbo.com/motorshows-photos/", TagType.cars.getTag() },
				{ "https://www.arabsturbo.com/new-car-photos/", TagType.cars.getTag() },
				{ "https://www.arabsturbo.com/spying-photos/", TagType.cars.getTag() },
				{ "https://www.arabsturbo.com/latest-photos/", TagType.cars.getTag() },
				{ "https://www.arabsturbo.com/latest-news/", TagType.cars.getTag() },
				{ "https://www.arabsturbo.com/concept-cars/", TagType.cars.getTag() },
				{ "https://www.arabsturbo.com/test-drive/", TagType.cars.getTag() },
				{ "https://www.arabsturbo.com/hybrid-cars/", TagType.cars.getTag() },
				{ "https://www.arabsturbo.com/waseet-cars/", TagType.cars.getTag() },
				{ "https://www.arabsturbo.com/motorshows-news/", TagType.cars.getTag() },
				{ "https://www.arabsturbo.com/reports-and-comparison/", TagType.cars.getTag() } };
		return urls;
	}

	public static void main(String[] args) {
		new ArabsturboCom().execute();
	}

	private String extractImg(Html html) {
		List<Selectable> imgsNodes = html
				.xpath("//div[@class='item']/div[@class='imgvlign']/span[@class='thumbnail']/img").nodes();
		StringBuffer sb = new StringBuffer();
		for (Selectable img : imgsNodes) {
			String imgUrl = img.xpath("//img/@src").get();
			// Protocol-relative gallery thumbnails get "http:" prefixed.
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
	}

	/**
	 * Each found marker cuts the already shortened text, so the result ends at the earliest
	 * marker: "ab<aside>c<strong>المزيد:</strong>" becomes "ab<aside>c", then "ab".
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
		return "arabsturbo.com";
	}

	@Override
	public void takeContent(Page page) {

		Html html = page.getHtml();

		String title = html.xpath("//div[@class='row hdr_wrap']/h1/text()").get();
		String time = html.xpath("//span[@class='date']/cite/span/text()").get();
		String album = html
				.xpath("//div[@class='thumbnail']/a[@class='btn btn_album']/i[@class='fa fa-camera']/text()").get();

		// The page is skipped only when the title is blank and no album icon text was found at
		// all.
		if (StringUtils.isBlank(title) && album == null) {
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
		// Keyed by src, so when several tags share a src only the last one's markup gets replaced.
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
			// StringUtils.replace swaps every verbatim copy of the tag text and leaves content as
			// is when there is none.
			content = StringUtils.replace(content, value, "<img src=\"" + key + "\" width=\"100%\">");
		}

		content = clearAhref(content);
		content = clearIframe(content);
		content = clearStr(content, " class=\"((.|\n)+?)\"", "");
		// Only the exact rtl direction attribute is removed, not other dir values.
		content = clearStr(content, " dir=\"rtl\"", "");
		content = clearDiv(content);
		content = clearScriptText(content);
		content = clearStyle(content);
		content = clearSpan(content);
		content = subStringContent(content);
		// Main images are added only when no gallery thumbnails were found, and after truncation,
		// so markers never cut them.
		if (photoStr.length() <= 0) {
			content = extractMainImg(content, html);
		}
		content = deleteAllCRLF(content);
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
			// A thumbnail carrying bullhorn icon text is skipped; every other one is added
			// directly to hrefs without addMainData.
			String condition = node.xpath("//i[@class='fa fa-bullhorn']/text()").get();
			if (condition != null) {
				continue;
			}
			url = url.replace("https", "http");
			hrefs.add(new MainData(url, image));
		}

		return hrefs;
	}
}
