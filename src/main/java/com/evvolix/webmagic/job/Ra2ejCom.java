/*
 * Crawls entertainment articles from four categories. takeHrefs keeps the link from each listing
 * box, except those whose label contains either of two fixed Arabic words. takeContent builds the
 * body from the lead image, the subtitle and the cleaned paragraphs, rewrites the image tags, and
 * stores it with an empty time.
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

public class Ra2ejCom extends AbstractWebmagicJop {

	@Override
	public String getDoMain() {
		return "ra2ej.com";
	}

	@Override
	public void takeContent(Page page) {
		Html html = page.getHtml();
		String img = html.xpath("//div[@class='pinterest-image']/img/@src").get();
		String title = html.xpath("//div[@class='row hdr_wrap']/h1/text()").get();
		String subTitle = html.xpath("//div[@class='sub_titile']/h2/text()").get();
		List<Selectable> nodes = html.xpath("//div[@class='row dcption_wrap']/p").nodes();
		StringBuffer sb = new StringBuffer();
		// The lead image goes first; a protocol-relative src gets "http:".
		if (img != null) {
			if (img.indexOf("http") < 0) {
				img = "http:" + img;
			}
			sb.append("<p><img src=").append('"').append(img).append('"').append(" width=").append('"').append("100%").append('"').append("></p>");
		}
		// subTitle may be null, and then the literal text "null" is appended; the replacement
		// further down removes its paragraph.
		sb.append("<p>").append(subTitle).append("</p>");
		
		for (Selectable node : nodes) {
			String c = node.get();
			
			// Each paragraph is cleaned on its own before appending: anchors with a double-quoted
			// href are dropped together with their text, paragraphs opening with strong are
			// dropped, and empty paragraphs are removed.
			c = clearStr(c, "<a href=\"(.*?)\">(.*?)</a>", "");
			c = clearStr(c, "<p><strong>(.*?)</p>", "");
			c = clearStr(c, "<p></p>", "");
			c = deleteAllCRLF(c);
			
			sb.append(c);
		}
		
		// Every img on the whole page is mapped, not only those in the body; tags that do not
		// occur in the body find nothing to replace.
		List<Selectable> imgsNodes = html.xpath("//img").nodes();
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
			
			content = StringUtils.replace(content, value, "<img src=\"" + key + "\" width=\"100%\">");
		}
		
		// Line breaks are dropped only after the tags have been swapped, so the exact-text
		// matching above still sees the original markup.
		content = clearStr(content, "<br>", "");
		// Removes the paragraph that a missing subtitle leaves.
		content = clearStr(content, "<p>null</p>", "");
		content = clearIframe(content);
		
		putField(page, title, content, "");
	}

	@Override
	public List<MainData> takeHrefs(Page page) {
		Html html = page.getHtml();
		List<Selectable> nodes = html.xpath("//div[@class='articl_box']").nodes();
		for (Selectable node : nodes) {
			String url = node.xpath("//div[@class='thumbnail']/a/@href").get();
			String label = node.xpath("//div[@class='label ctries']/span/text()").get();
			// A blank label never causes a skip; only a label containing one of the two words
			// does.
			if (StringUtils.isNotBlank(label)) {
				if (0 <= label.indexOf("برعاية") || 0 <= label.indexOf("تصويت")) {
					continue;
				}
			}
			// Only the URL is recorded here, with no thumbnail.
			addMainData(url);
		}
		return hrefs;
	}

	@Override
	public String[][] urls() {
		// All four categories share the same tag.
		return new String[][]{
			{"http://www.ra2ej.com/entertainment/", TagType.entertainment.getTag()},
			{"http://www.ra2ej.com/miscellaneous/", TagType.entertainment.getTag()},
			{"http://www.ra2ej.com/life-and-nature/", TagType.entertainment.getTag()},
			{"http://www.ra2ej.com/did-you-know/", TagType.entertainment.getTag()}
		};
	}

}
