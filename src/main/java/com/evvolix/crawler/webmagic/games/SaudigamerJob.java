/*
 * Crawls three category pages. process first fills urlList, then calls take for each listing
 * thumbnail's link and image. take joins the entry div and, for review pages listed in urlList,
 * the review sections that readNodes collects. It then normalises image markup and removes forms,
 * scripts, styles, loading placeholders and empty tags. The article goes to post with an empty
 * date, because this job reads no date.
 */
package com.evvolix.crawler.webmagic.games;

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
public class SaudigamerJob extends AbstractCrawlerJop {

	public void process(Page page) {
		// Must run before take, which checks urlList to decide whether a page gets the extra
		// review sections.
		init();
		Html html = page.getHtml();
		// Only articles that have a post-thumbnail div are listed; the link and image both come
		// from that div.
		List<Selectable> nodes = html.xpath("//article[@class='item-list']/div[@class='post-thumbnail']").nodes();
		for (Selectable node : nodes) {
			String url = node.xpath("//a/@href").get();
			String image = node.xpath("//a/img/@src").get();
			take(url, image);
		}
	}

	public void take(String url, String img) {
		Html html = getHtml(url);
		String title = html.xpath("//span[@itemprop='name']/text()").get();

		if (StringUtils.isBlank(title)) {
			return;
		}
		List<Selectable> nodes = html.xpath("//div[@class='entry']").nodes();
		// Matching needs the exact URL string, so a link differing only by a trailing slash or
		// scheme gets no review sections.
		if (urlList.contains(url)) {
			nodes.addAll(readNodes(html));
		}
		StringBuffer sb = new StringBuffer();
		for (Selectable node : nodes) {
			sb.append(node.get());
		}
		// Only images directly inside entry paragraphs are collected, so images inside the added
		// review sections keep their original markup.
		List<Selectable> imgsNodes = html.xpath("//div[@class='entry']/p/img").nodes();
		Map<String, String> imgMap = new HashMap<>();
		for (Selectable imgNode : imgsNodes) {
			String imgUrl = imgNode.xpath("//img/@src").get();
			imgMap.put(imgUrl, imgNode.get());
		}
		String content = sb.toString();
		content = clearAhref(content);
		content = clearIframe(content);
		Iterator<Map.Entry<String, String>> iter = imgMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			String value = entry.getValue();
			content = StringUtils.replace(content, value, "<img src=\"" + key + "\" width=\"100%\">");
		}
		content = clearDiv(content);
		content = clearSpan(content);
		content = clearStr(content, " class=\"((.|\n)+?)\"", "");
		content = clearStr(content, " style=\"text-align: justify;\"", "");
		content = clearStr(content, " itemprop=\"description\"", "");
		content = clearSection(content);
		content = clearScriptText(content);
		// The first pattern covers a form tag with attributes; the next covers a bare form tag
		// followed by a space. Both extend to the nearest closing tag.
		content = clearStr(content, "<form ((.|\n)+?)</form>", "");
		content = clearStr(content, "<form> ((.|\n)+?)</form>", "");
		content = clearStr(content, "<script ((.|\n)+?)</script>", "");
		content = clearStr(content, "<i></i>", "");
		content = clearStr(content, "<style>((.|\n)+?)</style>", "");
		// Removes the loading text and its fixed-size loader image by exact string match; any
		// variation in the markup leaves them in place.
		content = clearStr(content, "&nbsp;Loading ...", "");
		content = clearStr(content, "<img src=\"http://saudigamer.com/wp-content/plugins/wp-polls/images/loading.gif\" width=\"16\" height=\"16\" alt=\"Loading ...\" title=\"Loading ...\">", "");
		content = clearStr(content, "<p></p>", "");
		content = clearStr(content, "<header>", "");
		content = clearStr(content, "</header>", "");
		content = deleteCRLF(content);
		// The date argument is always an empty string here.
		post(title, content, img, url, "");
	}

	@Override
	public String[] urls() {
		String[] urls = { "http://saudigamer.com/%D8%A3%D8%AE%D8%A8%D8%A7%D8%B1/",
				"http://saudigamer.com/%D9%85%D9%82%D8%A7%D9%84%D8%A7%D8%AA/",
				"http://saudigamer.com/%D8%A7%D9%84%D8%AA%D9%82%D9%8A%D9%8A%D9%85%D8%A7%D8%AA/" };
		return urls;
	}

	public static void main(String[] args) throws JobExecutionException {
		new SaudigamerJob().execute();
	}

	@Override
	public String tag() {
		return TagType.game.tag;
	}

	/**
	 * Holds the review page URLs that take extends with readNodes; init fills it.
	 */
	private List<String> urlList = new ArrayList<>();

	/**
	 * Appends on every process call without clearing. take only calls contains, so repeated
	 * entries do not change which pages get the sections.
	 */
	private void init() {
		urlList.add("http://saudigamer.com/review/farming-simulator-17/");
		urlList.add("http://saudigamer.com/review/pes-2017/");
		urlList.add("http://saudigamer.com/review/dishonored-2/");
	}

	// Extra review sections collected for the pages listed in urlList
	private List<Selectable> readNodes(Html html) {
		// Results are added in query order, so the four blocks follow the entry div in this order.
		List<Selectable> nodes = html.xpath("//section[@class='twelve review_about margin_m20_10']").nodes();
		nodes.addAll(html.xpath("//section[@class='six columns review_like']").nodes());
		nodes.addAll(html.xpath("//section[@class='six columns review_dislike alpha']").nodes());
		nodes.addAll(html.xpath("//div[@class='rw-summary percent flex']").nodes());
		return nodes;
	}
}
