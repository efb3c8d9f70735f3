/*
 * Crawls celebrity news from one listing page. takeHrefs queues article links with their
 * thumbnails, skips entries marked with a bullhorn icon and fills the end-marker list. takeContent
 * joins thumbnail images and description blocks, then rewrites each image element to a bare
 * full-width tag and strips markup. It cuts the text at the earliest end marker, puts the main
 * image first and stores the result. endList is filled only in takeHrefs, so article pages are
 * truncated only after a listing page has run.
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

public class LayalinaCom extends AbstractWebmagicJop {
	@Override
	public String[][] urls() {
		String[][] urls = { { "http://www.layalina.com/all-celebrity-news/", TagType.celebrities.getTag() } };
		return urls;
	}

	public static void main(String[] args) {
		new LayalinaCom().execute();
	}

	private String extractImg(Html html) {
		List<Selectable> imgsNodes = html.xpath("//div[@class='item']/div[@class='imgvlign']/span[@class='thumbnail']/img").nodes();
		StringBuffer sb = new StringBuffer();
		for (Selectable img : imgsNodes) {
			String imgUrl = img.xpath("//img/@src").get();
			// A source not starting with http gets http: prepended; one that already starts with
			// http is kept as is.
			sb.append("<p><img src=").append('"').append(StringUtils.startsWith(imgUrl, "http") ? imgUrl : "http:" + imgUrl).append('"').append(" width='100%' />").append("</p>");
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
		// Main images go in front of the content, so they lead the body even though they are added
		// after truncation.
		return mainImgStr + content;
	}

	private List<String> endList = new ArrayList<String>();

	private void initEndList() {
		endList.add("<p><strong>قد يعجبكِ ايضاً:</strong></p>");
		endList.add("<strong>المزيد:</strong>");
		endList.add("<aside>");
		endList.add("<p>المصدر</p>");
		endList.add("<p>تابعي آخر أخبار المشاهير واللايف ستايل والجمال والصحة والفيديوهات على قناة التيليجرام ليالينا</p>");
	}

	private String subStringContent(String content) {
		for (String endStr : endList) {
			int endIndex = content.indexOf(endStr);
			if (endIndex < 0) {
				continue;
			}
			// There is no break, so every marker is tried in turn on the already shortened text,
			// and the result ends at the earliest marker present, whatever its place in the list.
			content = content.substring(0, endIndex);
		}
		return content;
	}

	@Override
	public String getDoMain() {
		return "layalina.com";
	}

	@Override
	public void takeContent(Page page) {
		Html html = page.getHtml();
		String title = html.xpath("//div[@class='row hdr_wrap']/h1/text()").get();
		String time = html.xpath("//span[@class='date']/cite/span/text()").get();
		// filter image case
		String album = html.xpath("//div[@class='thumbnail']/a[@class='btn btn_album']/i[@class='fa fa-camera']/text()").get();
		// A page is skipped only when it has neither a title nor the album camera icon.
		if (StringUtils.isBlank(title) && StringUtils.isBlank(album)) {
			return;
		}
		List<Selectable> nodes = html.xpath("//div[@class='row dcption_wrap']").nodes();
		StringBuffer sb = new StringBuffer();
		String photoStr = extractImg(html);
		// extract img string and concat with paragraph node at first
		sb.append(photoStr);
		for (Selectable node : nodes) {
			sb.append(node.get());
		}
		List<Selectable> imgsNodes = html.xpath("//img").nodes();
		// Maps each image source to its element markup; images that share a source keep only the
		// last element seen.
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
			// Each original img element in the content is replaced by a plain full-width tag with
			// the same source, which drops its other attributes.
			content = StringUtils.replace(content, value, "<img src=\"" + key + "\" width=\"100%\">");
		}
		content = clearIframe(content);
		content = clearStr(content, " class=\"((.|\n)+?)\"", "");
		content = clearStr(content, " dir=\"((.|\n)+?)\"", "");
		content = clearDiv(content);
		content = clearScriptText(content);
		content = clearStyle(content);
		content = clearSpan(content);
		content = clearAhref(content);
		// Truncation runs after attribute and wrapper removal, so markers are matched against
		// cleaned markup.
		content = subStringContent(content);
		content = extractMainImg(content, html);
		content = clearHeader(content);
		content = clearStrong(content);
		content = clearStr(content, "<br>", "");
		content = clearStr(content, "https://telegram.me/layalinamag @layalina", "");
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
			String condition = node.xpath("//i[@class='fa fa-bullhorn']/text()").get();
			// Thumbnails carrying the bullhorn icon are not queued.
			if (condition != null) {
				continue;
			}
			// Every https in the URL becomes http, including any that appear inside the path.
			url = url.replace("https", "http");
			hrefs.add(new MainData(url, image));
		}
		return hrefs;
	}

}
