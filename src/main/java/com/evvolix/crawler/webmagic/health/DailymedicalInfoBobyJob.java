/*
 * Crawls a baby-health listing. process passes each article's title link and image to take. take
 * joins the summary and body blocks, falling back to the whole entry div when neither exists. It
 * normalises images, unwraps target-blank image links and strips ads and scripts. The text is then
 * cut at the first "read also" marker from endList before posting. Pages without a title are
 * skipped.
 */
package com.evvolix.crawler.webmagic.health;

import com.evvolix.crawler.webmagic.AbstractCrawlerJop;
import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.crawler.webmagic.annotation.NewsTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

@NewsTask
public class DailymedicalInfoBobyJob extends AbstractCrawlerJop {
	/**
	 * Holds the truncation markers; initEndList fills it and subStringContent reads it.
	 */
	private List<String> endList = new ArrayList<>();

	public void process(Page page) {
		// Must fill endList before take calls subStringContent; it appends again on every process
		// call.
		initEndList();
		Html html = page.getHtml();
		List<Selectable> nodes = html.xpath("//div[@id='masonry-grid']/article").nodes();
		for (Selectable node : nodes) {
			String url = node.xpath("//h2/a/@href").get();
			// The image comes from the article's first linked image inside a div, not from the
			// title link.
			String image = node.xpath("//div/a/img/@src").get();
			take(url, image);
		}
	}

	public void take(String url, String img) {
		Html html = getHtml(url);
		String title = html.xpath("//h1[@class='name post-title entry-title']/span[@itemprop='name']/text()").get();
		String time = html.xpath("//div[@class='post-meta-right']/span[@class='tie-date']/text()").get();
		if (StringUtils.isBlank(title)) {
			return;
		}
		List<Selectable> nodes = readNodes(html);
		// If the page has neither block, the whole entry div is used instead.
		if (nodes.size() <= 0) {
			nodes = html.xpath("//div[@class='entry']/").nodes();
		}
		// Every image on the page enters the map; only those whose markup also appears in the
		// joined content are rewritten.
		List<Selectable> imgsNodes = html.xpath("//img").nodes();
		StringBuffer sb = new StringBuffer();
		for (Selectable node : nodes) {
			sb.append(node.get());
		}
		Map<String, String> imgMap = new HashMap<>();
		for (Selectable imgNode : imgsNodes) {
			String imgUrl = imgNode.xpath("//img/@src").get();
			imgMap.put(imgUrl, imgNode.get());
		}
		String content = sb.toString();
		// Example: stored markup <img class="wp-image" src="a.jpg" alt=""> becomes <img
		// src="a.jpg" width="100%"> wherever it appears verbatim.
		Iterator<Map.Entry<String, String>> iter = imgMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			String value = entry.getValue();
			content = StringUtils.replace(content, value, "<img src=\"" + key + "\" width=\"100%\">");
		}
		content = clearIframe(content);
		content = clearNoscript(content);
		content = clearDiv(content);
		content = clearIns(content);
		content = clearScriptText(content);
		content = clearNote(content);
		// The lazy group ends each match at the next quote, so only the class attribute is removed
		// from a tag.
		content = clearStr(content, " class=\"((.|\n)+?)\"", "");
		// Replaces target-blank links that wrap an image by the image. This runs after the class
		// stripping, so the pattern needs only href and target.
		content = clearStr(content, "<a\\s*href=\"[^>]*?\"\\s*target=\"_blank\"\\s*>.*?(<img .*?>).*?</a>", "$1");
		content = clearStr(content, "Advertisement", "");
		content = clearStr(content, " dir=\"((.|\n)+?)\"", "");
		content = clearAhrefText(content);
		// Truncation runs after the cleanup above. The markers are written to match the cleaned
		// paragraph markup; the phrase below is removed after it, so its paragraph still ends the
		// article.
		content = subStringContent(content);
		// Removes this phrase where no marker cut it off, for example when it is not on its own
		// paragraph.
		content = clearStr(content, "اقرئي أيضاً:", "");
		content = deleteAllCRLF(content);
		post(title, content, img, url, time);
	}

	@Override
	public String[] urls() {
		String[] urls = { "http://www.dailymedicalinfo.com/baby/" };
		return urls;
	}

	public static void main(String[] args) {
		new DailymedicalInfoBobyJob().execute();
	}

	@Override
	public String tag() {
		return TagType.health.tag;
	}

	/**
	 * Order matters: subStringContent checks the markers in this order and cuts at the first one
	 * found, not at the earliest position.
	 */
	private void initEndList() {
		endList.add("<p>اقرأ أيضاً:</p>");
		endList.add("<p>اقرأي أيضاً:</p>");
		endList.add("<p>اقرأي أيضاً:</p>");
		endList.add("<p>اقرأ أيضاً:</p>");
		endList.add("<p>اقرأ أيضا:</p>");
		endList.add("<p>اقرأي أيضا:</p>");
		endList.add("<p>اقرأي أيضاً:</p>");
		endList.add("<p><strong>اقرأ أيضا:</strong></p>");
		endList.add("<p>اقرئي أيضاً:</p>");
	}

	// Cuts the content at the first end marker found
	private String subStringContent(String content) {
		// Example: if the fifth marker is at index 100 and the first at index 500, the content is
		// cut at 500, because the first marker is checked first.
		for (String endStr : endList) {
			int endIndex = content.indexOf(endStr);
			if (endIndex >= 0) {
				content = content.substring(0, endIndex);
				break;
			}
		}
		return content;
	}

	private List<Selectable> readNodes(Html html) {
		// Summary blocks come before body blocks in the joined content, whatever their order on
		// the page.
		List<Selectable> nodes = html.xpath("//div[@class='entry']/div[@class='row article-summary-container']").nodes();
		nodes.addAll(html.xpath("//div[@class='entry']/div[@class='row article-body']").nodes());
		return nodes;
	}
}
