/*
 * Scrapes science articles from one site. urls() builds category listing pages, takeHrefs collects
 * article links and thumbnails from each listing, and takeContent takes the post title and body,
 * strips markup through a fixed chain of clear calls, cuts the text at an end marker and stores it
 * with putField. The end-marker list is filled by takeHrefs and read by takeContent, so a listing
 * page must be processed before article pages are truncated.
 */
package com.evvolix.webmagic.job;

import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.webmagic.AbstractWebmagicJop;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

public class IbelieveinsciCom extends AbstractWebmagicJop {
	
	/**
	 * End markers, tried in list order; the content is cut at the first one that occurs in it.
	 */
	private List<String> endList = new ArrayList<String>();
	
	private void initEndList() {
		// Clearing first keeps repeated takeHrefs calls from filling the list with duplicates.
		endList.clear();
		endList.add("<p>المصدر الأول");
	}

	@Override
	public String getDoMain() {
		return "ibelieveinsci.com";
	}

	@Override
	public void takeContent(Page page) {
		Html html = page.getHtml();
		String title = html.xpath("//section[@class='post-content']/h1/text()").get();
		// Pages without a post title, such as listing pages, are skipped and nothing is stored.
		if (StringUtils.isBlank(title)) {
			return;
		}
		String content = html.xpath("//section[@class='post-content']").get();
		content = clearStr(content, " class=\"(.*?)\"", "");
		content = clearStr(content, " srcset=\"(.*?)\"", "");
		content = clearStr(content, "height=\"([0-9]*)\"", "");
		content = clearStr(content, "width=\"([0-9]*)\"", "width=\"100%\"");
		content = clearStr(content, "<div>((.|\n)+?)</div>", "");
		content = clearStr(content, "<em>((.|\n)+?)</em>", "");
		content = clearStr(content, " style=\"text-align: justify;\"", "");
		// Pattern.quote makes the title literal, so a headline containing characters such as ? or
		// ( cannot break the pattern.
		content = clearStr(content, "<h1>" + Pattern.quote(title) + "</h1>", "");
		content = clearStr(content, "<p></p>", "");
		content = clearAhref(content);
		content = clearHR(content);
		content = clearSpan(content);
		content = clearStrong(content);
		content = clearSection(content);

		// Truncation runs after the attribute and tag passes, so the marker is searched for in the
		// cleaned markup.
		content = subStringContent(content);

		content = clearStr(content, "<br>", "");
		content = clearStr(content, "المصدر", "");
		content = deleteAllCRLF(content);

		putField(page, title, content, "");
	}

	private String subStringContent(String content) {
		for (String endStr : endList) {
			int endIndex = content.indexOf(endStr);
			if (endIndex < 0) {
				continue;
			}
			content = content.substring(0, endIndex);
			// Only the first marker found is applied; later markers in the list are not checked.
			break;
		}
		return content;
	}

	@Override
	public List<MainData> takeHrefs(Page page) {
		initEndList();
		Html html = page.getHtml();
		List<Selectable> nodes = html.xpath("//div[@class='post-image']").nodes();
		for (Selectable node : nodes) {
			String url = node.xpath("//a/@href").get();
			String image = node.xpath("//a/img/@src").get();
			addMainData(url, image);
		}
		return hrefs;
	}

	// http://ibelieveinsci.com/?cat=40
	@Override
	public String[][] urls() {
		List<Integer> ids = new ArrayList<Integer>();
		ids.add(3419);
		ids.add(9);
		ids.add(3420);
		ids.add(40);
		ids.add(75);
		ids.add(74);
		ids.add(1618);
		ids.add(81);
		ids.add(3418);
		ids.add(3265);
		ids.add(2761);
		ids.add(43);
		ids.add(3191);
		ids.add(2774);
		ids.add(3243);
		ids.add(2504);
		ids.add(70);
		ids.add(2955);
		ids.add(2966);
		ids.add(26);

		int len = ids.size();
		String[][] urls = new String[len][2];
		for (int i = 0; i < len; i++) {
			urls[i][0] = "http://ibelieveinsci.com/?cat=" + ids.get(i);
			urls[i][1] = TagType.science.getTag();
		}
		return urls;
	}

	public static void main(String[] args) {
		new IbelieveinsciCom().execute();
	}

}
