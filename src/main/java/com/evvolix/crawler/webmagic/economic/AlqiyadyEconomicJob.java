/*
 * Crawls a listing of business articles and posts each one as cleaned HTML. process keeps only
 * thumbnails whose label matches, and take fetches each article, builds its body from gallery
 * images and description blocks, and runs a fixed chain of cleanup steps. The endList markers are
 * filled by process before any take call, and subStringContent cuts the content at those markers,
 * so take depends on process having run first. Crawling starts from the one URL returned by urls,
 * and main runs the job directly through execute.
 */
package com.evvolix.crawler.webmagic.economic;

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
public class AlqiyadyEconomicJob extends AbstractCrawlerJop {

	@Override
	public void process(Page page) {
		initEndList();
		Html html = page.getHtml();
		List<Selectable> nodes = html.xpath("//div[@class='thumbnail']").nodes();
		for (Selectable node : nodes) {
			String url = node.xpath("//a/@href").get();
			String image = node.xpath("//a/img/@src").get();
			String label = node.xpath("//div[@class='label ctries']/span/text()").get();
			// Only thumbnails whose label contains this Arabic text (business) are fetched; a
			// thumbnail with no label is skipped.
			if (label != null && -1 < label.indexOf("أعمال")) {
				url = url.replace("https", "http");
				take(url, image);
			}
		}

	}

	public void take(String url, String img) {
		Html html = getHtml(url);
		String title = html.xpath("//div[@class='row hdr_wrap']/h1/text()").get();
		String time = html.xpath("//span[@class='date']/cite/span/text()").get();
		String album = html.xpath("//div[@class='thumbnail']/a[@class='btn btn_album']/i[@class='fa fa-camera']/text()").get();
		// A page with a blank title and no album camera icon is skipped; a page with a title, or
		// an album page, is processed.
		if (StringUtils.isBlank(title) && album == null) {
			return;
		}
		List<Selectable> nodes = html.xpath("//div[@class='row dcption_wrap']").nodes();
		StringBuffer sb = new StringBuffer();
		// Gallery images are placed ahead of the description blocks, so the body opens with the
		// album photos.
		String photoStr = extractImg(html);
		sb.append(photoStr);
		for (Selectable node : nodes) {
			sb.append(node.get());
		}
		// Maps each img src on the page to that element's full markup; if a src appears twice, the
		// later markup overwrites the earlier one.
		List<Selectable> imgsNodes = html.xpath("//img").nodes();
		Map<String, String> imgMap = new HashMap<String, String>();
		for (Selectable imgNode : imgsNodes) {
			String imgUrl = imgNode.xpath("//img/@src").get();
			imgMap.put(imgUrl, imgNode.get());
		}
		String content = sb.toString();
		for (Iterator<Map.Entry<String, String>> iter = imgMap.entrySet().iterator(); iter.hasNext();) {
			Map.Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			String value = entry.getValue();
			// Any img markup found in the body is rewritten as a bare full-width img that keeps
			// only its src.
			content = StringUtils.replace(content, value, "<img src=\"" + key + "\" width=\"100%\">");
		}

		content = clearAhref(content);
		content = clearIframe(content);
		// class and dir attributes are stripped before truncation, so a tag whose only attribute
		// was class, such as an aside, then matches the plain "<aside>" marker.
		content = clearStr(content, " class=\"((.|\n)+?)\"", "");
		content = clearStr(content, " dir=\"((.|\n)+?)\"", "");
		content = clearDiv(content);
		content = clearScriptText(content);
		content = clearStyle(content);
		content = clearSpan(content);
		// Truncation runs after the tag cleanup and before extractMainImg, so the main images
		// added next are never cut off.
		content = subStringContent(content);
		content = extractMainImg(content, html);
		content = clearStr(content, "<br>", "");
		content = deleteAllCRLF(content);
		// Line breaks are gone by this point, so this fixed album link text matches as a single
		// run of characters.
		content = clearStr(content, "شاهد تتمة صور الألبوم بالنقر هنا >>", "");
		post(title, content, img, url, time);
	}

	@Override
	public String[] urls() {
		String[] urls = { "https://www.alqiyady.com/business-and-finance/" };
		return urls;
	}

	public static void main(String[] args) throws JobExecutionException {
		new AlqiyadyEconomicJob().execute();
	}

	@Override
	public String tag() {
		return TagType.economic.tag;
	}

	private String extractImg(Html html) {
		List<Selectable> imgsNodes = html.xpath("//div[@class='item']/div[@class='imgvlign']/span[@class='thumbnail']/img").nodes();
		StringBuffer sb = new StringBuffer();
		for (Selectable img : imgsNodes) {
			String imgUrl = img.xpath("//img/@src").get();
			sb.append("<p><img src=").append('"').append(StringUtils.startsWith(imgUrl, "http") ? imgUrl : "http:" + imgUrl).append('"').append(" width='100%' />").append("</p>");
		}
		return sb.toString();
	}

	private String extractMainImg(String content, Html html) {
		String mainImgStr = "";
		List<Selectable> mainImgsNodes = html.xpath("//div[@class='pinterest-image']/img").nodes();
		for (Selectable imgNode : mainImgsNodes) {
			String mainImg = imgNode.xpath("//img/@src").get();
			// This uses indexOf, so any src containing http anywhere is left unchanged.
			if (mainImg.indexOf("http") < 0) {
				mainImg = "http:" + mainImg;
			}
			mainImgStr = mainImgStr + "<p><img src=\"" + mainImg + "\" width=\"100%\"></p>";
		}
		// Main images are prepended, so they lead the final body, ahead of the gallery images.
		return mainImgStr + content;
	}

	/**
	 * Cut-off markers, looked up in list order by subStringContent.
	 */
	private List<String> endList = new ArrayList<String>();

	private void initEndList() {
		endList.add("<strong>المزيد:</strong>");
		endList.add("<aside>");
		endList.add("<p>المصدر</p>");
		endList.add("<p>قناة ليالينا على تيليجرام");
	}

	/**
	 * Each marker that is found cuts the content at its first occurrence, so the net result is a
	 * cut at the earliest marker present. For example, with "<aside>" at 500 and "<p>المصدر</p>"
	 * at 300, the content ends at index 300; if no marker is found, the content is returned whole.
	 */
	private String subStringContent(String content) {
		for (String endStr : endList) {
			int endIndex = content.indexOf(endStr);
			if (endIndex < 0) {
				continue;
			} else {
				content = content.substring(0, endIndex);
			}
		}
		return content;
	}
}
