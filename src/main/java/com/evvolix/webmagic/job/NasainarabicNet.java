/*
 * Crawls science articles. takeHrefs gathers a link and thumbnail pair from each article card on
 * the listing. takeContent takes the whole article body element, strips attributes and wrappers
 * through a chain of cleanup calls, and puts the page's panel images in front before storing the
 * result. The src rewrite that adds a full width to inline images runs before extractMainImg, so
 * the prepended images, which carry their own width, are not rewritten a second time.
 */
package com.evvolix.webmagic.job;

import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.webmagic.AbstractWebmagicJop;

import java.util.List;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

public class NasainarabicNet extends AbstractWebmagicJop {

	@Override
	public String getDoMain() {
		return "nasainarabic.net";
	}

	@Override
	public void takeContent(Page page) {
		Html html = page.getHtml();
		String title = html.xpath("//header[@class='page-header']/h1/text()").get();
		String time = html.xpath("//time[@itemprop='datePublished']/text()").get();
		// The body is taken as one element's markup, not paragraph by paragraph, so everything
		// inside it goes through the cleanup chain.
		String content = html.xpath("//div[@itemprop='articleBody']").get();
		content = clearIframe(content);
		content = clearStr(content, " class=\"((.|\n)+?)\"", "");
		content = clearDiv(content);
		content = clearStr(content, " dir=\"rtl\"", "");
		content = clearStr(content, "style=\"text-align:justify\"", "");
		// Gives every inline image a full width by inserting the attribute just before src.
		content = clearStr(content, "<img src=", "<img width=\"100%\" src=");
		content = clearAhref(content);
		content = extractMainImg(content, html);
		// 清除所有span
		content = clearSpan(content);
		// 清除strong
		content = clearStrong(content);
		// 清除换行和tab
		content = deleteAllCRLF(content);
		putField(page, title, content, time);
	}
	
	/**
	 * Collects each panel image as a full-width paragraph and places them before the body. Inline
	 * PNG data URIs are skipped. For example, the src "/img/a.jpg" becomes the site's https root
	 * followed by "/img/a.jpg".
	 */
	private String extractMainImg(String content, Html html) {
		String mainImgStr = "";
		List<Selectable> mainImgsNodes = html.xpath("//div[@class='panel-body']/img").nodes();
		for (Selectable imgNode : mainImgsNodes) {
			String mainImg = imgNode.xpath("//img/@src").get();
			if (mainImg.indexOf("data:image/png") >= 0) {
				continue;
			}
			
			// Protocol-relative //host paths get an https: prefix and root-relative paths the site.
			// Any src that already contains "http" anywhere is left as it is.
			if (mainImg.indexOf("http") < 0) {
				mainImg = (mainImg.startsWith("//") ? "https:" : "https://nasainarabic.net") + mainImg;
			}
			mainImgStr += "<p><img src=\"" + mainImg + "\" width=\"100%\"></p>";
		}
		
		return mainImgStr + content;
	}

	@Override
	public List<MainData> takeHrefs(Page page) {
		Html html = page.getHtml();
		// Article cards are matched by their schema.org Article itemtype.
		List<Selectable> nodes = html.xpath("//article[@itemtype='http://schema.org/Article']").nodes();
		for (Selectable node : nodes) {
			String url = node.xpath("//div[@class='col-sm-4']/a/@href").get();
			String img = node.xpath("//div[@class='col-sm-4']/a/img/@src").get();
			
			addMainData(url, img);
		}
		return hrefs;
	}
	
	public String[][] urls(){
		return new String[][]{ {"https://nasainarabic.net/main/articles", TagType.science.getTag()} };
	}

}
