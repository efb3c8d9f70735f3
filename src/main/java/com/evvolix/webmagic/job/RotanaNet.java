/*
 * Crawls one travel category. takeHrefs reads every post link straight off the listing, with no
 * thumbnail. takeContent puts the lead image first, cleans each content block's attributes, runs
 * the whole body through further cleanup and stores it with no time.
 */
package com.evvolix.webmagic.job;

import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.webmagic.AbstractWebmagicJop;

import java.util.List;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

public class RotanaNet extends AbstractWebmagicJop {

	@Override
	public void takeContent(Page page) {
		Html html = page.getHtml();
		String title = html.xpath("//div[@class='title-content col-lg-8 col-md-8 ']/h1/text()").get();
		String image = html.xpath("//div[@class='images-holder']/div/img/@src").get();
		// Starts with the lead image when there is one.
		StringBuffer sb = new StringBuffer();
		if (image != null) {
			sb.append("<img src=").append('"').append(image).append('"').append(" width=").append('"').append("100%").append('"').append(">");
		}
		
		List<Selectable> nodes = html.xpath("//div[@class='content-holder']").nodes();
		for (Selectable node : nodes) {
			String c = node.get();
			// Per-block cleanup: width="640" height="480" first loses the height, then the width
			// becomes width="100%"; only numeric sizes match.
			c = clearStr(c, " class=\"alignnone size-full wp-image-([0-9]*)\"", "");
			c = clearStr(c, "height=\"([0-9]*)\"", "");
			c = clearStr(c, "width=\"([0-9]*)\"", "width=\"100%\"");
			c = clearStr(c, "dir=\"rtl\" ", "");
			sb.append(c);
		}
		
		String content = sb.toString();
		content = clearIframe(content);
		content = clearDiv(content);
		content = clearStr(content, " class=\"((.|\n)+?)\"", "");
		content = clearStr(content, " dir=\"rtl\"", "");
		content = clearStr(content, " dir=\"rtl\"", "");
		content = clearStr(content, " style=\"text-align: right;\"", "");
		content = clearScript(content);
		content = clearScriptText(content);
		content = clearAhref(content);
		content = deleteCRLF(content);
		putField(page, title, content, "");
	}

	@Override
	public List<MainData> takeHrefs(Page page) {
		Html html = page.getHtml();
		// The xpath selects the href attributes themselves, so each node's value is already the
		// URL.
		List<Selectable> nodes = html.xpath("//div[@class='post col-lg-6 col-md-12']/a/@href").nodes();
		for (Selectable node : nodes) {
			hrefs.add(new MainData(node.get(), ""));
		}
		return hrefs;
	}
	
	public String[][] urls(){
		return new String[][]{
			{"http://www.rotana.net/category/tourism/", TagType.travel.getTag()},
		};
	}
	
	/**
	 * Runs this single job through the inherited execute.
	 */
	public static void main(String[] args) {
		new RotanaNet().execute();
	}

	@Override
	public String getDoMain() {
		return "rotana.net";
	}

}
