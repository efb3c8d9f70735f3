/*
 * Crawls one category of a science site. takeHrefs reads each post block's link and thumbnail from
 * the listing. takeContent joins the post's paragraphs into one body, passes it through a series
 * of cleanup calls and stores the title, body and date through putField. Unlike some jobs here, it
 * does not skip pages whose title is missing.
 */
package com.evvolix.webmagic.job;

import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.webmagic.AbstractWebmagicJop;

import java.util.List;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

public class NScientificOrg extends AbstractWebmagicJop  {

	@Override
	public String getDoMain() {
		return "n-scientific.org";
	}

	@Override
	public void takeContent(Page page) {
		Html html = page.getHtml();
		String title = html.xpath("//h2[@class='post-title']/text()").get();
		String time = html.xpath("//span[@class='date']/text()").get();
		
		// Only p elements that are direct children of the content div are kept, each as its full
		// markup.
		List<Selectable> nodes = html.xpath("//div[@class='single-content']/p").nodes();
		StringBuffer sb = new StringBuffer();
		for (Selectable node : nodes) {
			sb.append(node.get());
		}
		
		String content = sb.toString();
		content = clearAhref(content);
		content = clearStr(content, " class=\"((.|\n)+?)\"", "");
		// Height attributes are removed before widths are rewritten, so each image ends up with a
		// single full-width sizing attribute.
		content = clearStr(content, " height=\"((.|\n)+?)\"", "");
		content = clearStr(content, "width=((.|\n)+?)\"", "width=\"100%\"");
		// Removes the opening anchor tags still present at this point; the pattern does not match
		// closing tags.
		content = clearStr(content, "<a ((.|\n)+?)>", "");
		
		putField(page, title, content, time);
	}

	@Override
	public List<MainData> takeHrefs(Page page) {
		Html html = page.getHtml();
		List<Selectable> nodes = html.xpath("//div[@class='col-md-4 post-block']").nodes();
		for (Selectable node : nodes) {
			String link = node.xpath("//div[@class='panel-heading']/a/@href").get();
			String image = node.xpath("//div[@class='panel-heading']/a/img/@src").get();
			addMainData(link, image);
		}
		return hrefs;
	}
	public String[][] urls(){
		return new String[][]{{"http://n-scientific.org/?cat=15",TagType.science.getTag()}};
	}
	
}
