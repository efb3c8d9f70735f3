/*
 * Crawls two health categories. takeHrefs takes the link and thumbnail from each half-column
 * article. takeContent joins the post content divs, rewrites inline images to full width and runs
 * a long cleanup chain; pages with no title are dropped. The image swap runs after clearAhref and
 * clearIframe, so a stored tag is replaced only if its text is still unchanged after those two
 * passes.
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

public class RjeemCom extends AbstractWebmagicJop {

	@Override
	public String getDoMain() {
		return "rjeem.com";
	}

	@Override
	public void takeContent(Page page) {
		Html html = page.getHtml();
		String title = html.xpath("//div[@class='heading cf']/h1/text()").get();
		String time = html.xpath("//span[@class='posted-on']/span[@class='dtreviewed']/time/text()").get();
		if (StringUtils.isBlank(title)) {
			return;
		}
		// The class value includes a trailing space, so the match depends on the page's exact
		// attribute text.
		List<Selectable> nodes = html.xpath("//div[@class='post-content description ']").nodes();
		StringBuffer sb = new StringBuffer();
		for (Selectable node : nodes) {
			sb.append(node.get());
		}
		// Only images that are direct children of a paragraph are mapped; when two share a src,
		// the last tag wins.
		List<Selectable> imgsNodes = html.xpath("//div[@class='post-content description ']/p/img").nodes();
		Map<String, String> imgMap = new HashMap<String, String>();
		for (Selectable imgNode : imgsNodes) {
			String imgUrl = imgNode.xpath("//img/@src").get();
			imgMap.put(imgUrl, imgNode.get());
		}
		
		String content = sb.toString();
		content = clearAhref(content);
		content = clearIframe(content);
		Iterator<Entry<String, String>> iter = imgMap.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			String value = entry.getValue();
			content = StringUtils.replace(content, value, "<img src=\"" + key + "\" width=\"100%\">");
		}
		
		// Class attributes are stripped only after the swap, because the stored tags are matched
		// by their exact text, including their classes.
		content = clearStr(content, " class=\"((.|\n)+?)\"", "");
		content = clearDiv(content);
		content = clearIns(content);
		content = clearScriptText(content);
		content = clearNote(content);
		content = deleteAllCRLF(content);
		
		putField(page, title, content, time);
	}


	@Override
	public List<MainData> takeHrefs(Page page) {
		Html html = page.getHtml();
		List<Selectable> nodes = html.xpath("//div[@class='column half']").nodes();
		for (Selectable node : nodes) {
			String url = node.xpath("//article/a/@href").get();
			String image = node.xpath("//article/a/img/@src").get();
			addMainData(url, image);
		}
		return hrefs;
	}
	
	public String[][] urls(){
		// The category paths are kept percent-encoded, exactly as requested.
		return new String[][]{
			{"http://www.rjeem.com/category/%D8%AC%D9%85%D8%A7%D9%84/", TagType.health.getTag()},
			{"http://www.rjeem.com/category/%D8%B5%D8%AD%D8%A9/", TagType.health.getTag()},
		};
	}

}
