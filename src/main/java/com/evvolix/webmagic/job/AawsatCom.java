/*
 * Crawls one news site in two steps: takeHrefs passes each link and thumbnail from a listing page
 * to addMainData and returns the inherited hrefs, and takeContent turns an article page into a
 * title, HTML body and time for putField. The body is sought in three page layouts in turn, then
 * class attributes are stripped and lead images prepended, falling back to the image stored in
 * url2Img for the page's URL.
 */
package com.evvolix.webmagic.job;

import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.webmagic.AbstractWebmagicJop;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

public class AawsatCom extends AbstractWebmagicJop {

	@Override
	public String getDoMain() {
		return "aawsat.com";
	}

	@Override
	public void takeContent(Page page) {
		Html html = page.getHtml();
		String title = html.xpath("//div[@id='article_content']/h2/text()").get();
		String time = html.xpath("//div[@id='update_date']/text()").get();
		// A page without the title is skipped and putField is not called for it.
		if (StringUtils.isBlank(title))
			return;
		StringBuffer sb = new StringBuffer();
		List<Selectable> nodes = html.xpath("//div[@class='node_new_body']").nodes();
		parseContent(nodes, sb);

		// Each fallback layout is tried only when the earlier ones produced no text.
		if (sb.length() <= 0) {
			nodes = html.xpath("//div[@class='article-left clearfix inline-image']/div").nodes();
			parseContent(nodes, sb);
		}
		if (sb.length() <= 0) {
			nodes = html.xpath("//div[@class='body field']/p").nodes();
			parseContent(nodes, sb);
		}
		String content = sb.toString();
		content = clearDiv(content);
		content = clearStrong(content);
		// Lazy (.|\n)+? ends each match at the first closing quote, even across lines.
		content = clearStr(content, " class=\"((.|\n)+?)\"", "");
		content = extractMainImg(content, url2Img.get(page.getRequest().getUrl()), html);
		putField(page, title, content, time);
	}

	private String extractMainImg(String content, String imgStr, Html html) {
		String mainImgStr = "";
		List<Selectable> mainImgsNodes = html.xpath("//div[@class='node_new_photo']/img").nodes();
		if (mainImgsNodes.size() <= 0)
			mainImgsNodes = html.xpath("//div[@id='amazingslider-1']/ul[@class='amazingslider-slides']/li/img").nodes();
		for (Selectable imgNode : mainImgsNodes) {
			// Each lead image becomes a 100%-wide paragraph, in page order.
			String mainImg = imgNode.xpath("//img/@src").get();
			mainImgStr += "<p><img src=\"" + mainImg + "\" width=\"100%\"></p>";
		}
		// When neither the photo block nor the slider holds an image, the single image passed in
		// is used instead.
		if (mainImgStr.length() <= 0)
			mainImgStr += "<p><img src=\"" + imgStr + "\" width=\"100%\"></p>";
		return mainImgStr + content;
	}

	private String parseContent(List<Selectable> nodes, StringBuffer sb) {
		for (Selectable node : nodes) {
			String info = node.get();
			// Nodes containing a link or a transparent iframe are dropped whole, not just the tag.
			if (info.indexOf("<a href=") >= 0)
				continue;
			if (info.indexOf("<iframe allowtransparency=") >= 0)
				continue;
			sb.append(info);
		}
		// Appends into the caller's buffer; the returned string is the whole buffer so far.
		return sb.toString();
	}

	@Override
	public List<MainData> takeHrefs(Page page) {
		Html html = page.getHtml();
		List<Selectable> nodes = html.xpath("//div[@class='view-content']/div").nodes();
		for (Selectable node : nodes) {
			String url = node.xpath("//div[@class='field-content']/a/@href").get();
			String image = node.xpath("//div[@class='field-content']/a/img/@src").get();
			addMainData(url, image);
		}
		return hrefs;
	}

	@Override
	public String[][] urls() {
		// One listing page, tagged saudi.
		return new String[][] { {"http://aawsat.com/home/international/section/gulf", TagType.saudi.getTag()} };
	}

	public static void main(String[] args) {
		new AawsatCom().execute();
	}

}
