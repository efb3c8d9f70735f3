/*
 * Crawls game articles from saudigamer.com. urls() gives three listing pages, takeHrefs collects
 * article links with their thumbnails, and takeContent turns each article page into cleaned HTML
 * for putField. takeContent joins the entry body, plus the review summary sections for a few fixed
 * review URLs. It then swaps inline images for plain full-width img tags and runs a long chain of
 * strip steps. The review URL list is filled by takeHrefs, so the extra sections are only taken
 * after a listing page has been handled.
 */
package com.evvolix.webmagic.job;

import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.webmagic.AbstractWebmagicJop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

public class SaudigamerCom extends AbstractWebmagicJop {

	@Override
	public String getDoMain() {
		return "saudigamer.com";
	}
	
	/**
	 * Gathers the review-only blocks in a fixed order: about section, likes, dislikes, then the
	 * score summary. takeContent appends them after the entry body, so they appear in that order
	 * after it.
	 */
	private List<Selectable> readNodes(Html html) {
		List<Selectable> nodes = html.xpath("//section[@class='twelve review_about margin_m20_10']").nodes();
		nodes.addAll(html.xpath("//section[@class='six columns review_like']").nodes());
		nodes.addAll(html.xpath("//section[@class='six columns review_dislike alpha']").nodes());
		nodes.addAll(html.xpath("//div[@class='rw-summary percent flex']").nodes());
		return nodes;
	}

	@Override
	public void takeContent(Page page) {
		Html html = page.getHtml();
		String title = html.xpath("//span[@itemprop='name']/text()").get();
		// A page without the name span counts as a non-article and produces no field.
		if (StringUtils.isBlank(title)) {
			return;
		}
		List<Selectable> nodes = html.xpath("//div[@class='entry']").nodes();
		// Only URLs in urlList get the review blocks. That list stays empty until takeHrefs has
		// called init.
		if (urlList.contains(page.getRequest().getUrl())) {
			nodes.addAll(readNodes(html));
		}
		StringBuffer sb = new StringBuffer();
		for (Selectable node : nodes) {
			sb.append(node.get());
		}
		List<Selectable> imgsNodes = html.xpath("//div[@class='entry']/p/img").nodes();
		// Keyed by src, so two images with the same src keep only the last node's markup.
		Map<String, String> imgMap = new HashMap<String, String>();
		for (Selectable imgNode : imgsNodes) {
			String imgUrl = imgNode.xpath("//img/@src").get();
			imgMap.put(imgUrl, imgNode.get());
		}
		String content = sb.toString();
		// Links and iframes are cleared before the image swap, so a swap only happens where an
		// image's exact original markup is still in the content.
		content = clearAhref(content);
		content = clearIframe(content);
		Iterator<Map.Entry<String, String>> iter = imgMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			String value = entry.getValue();
			// StringUtils.replace swaps every occurrence of the node's markup; e.g. an img with
			// src a.jpg and extra attributes becomes <img src="a.jpg" width="100%">.
			content = StringUtils.replace(content, value, "<img src=\"" + key + "\" width=\"100%\">");
		}
	
		content = clearDiv(content);
		content = clearSpan(content);
		// Class attributes are removed before the later literal strips, so tags such as <header>
		// and <figure> that carried a class can match in their bare form.
		content = clearStr(content, " class=\"((.|\n)+?)\"", "");
		content = clearStr(content, " style=\"text-align: justify;\"", "");
		content = clearStr(content, " itemprop=\"description\"", "");
		content = clearSection(content);
		content = clearScriptText(content);
		content = clearStr(content, "<form ((.|\n)+?)</form>", "");
		content = clearStr(content, "<form> ((.|\n)+?)</form>", "");
		content = clearStr(content, "<script ((.|\n)+?)</script>", "");
		content = clearStr(content, "<i></i>", "");
		content = clearStr(content, "<style>((.|\n)+?)</style>", "");
		content = clearStr(content, "&nbsp;Loading ...", "");
		// The loader image must match this markup character for character; any other attribute
		// order or value leaves it in place.
		content = clearStr(content, "<img src=\"http://saudigamer.com/wp-content/plugins/wp-polls/images/loading.gif\" width=\"16\" height=\"16\" alt=\"Loading ...\" title=\"Loading ...\">", "");
		content = clearStr(content, "<p></p>", "");
		content = clearStr(content, "<header>", "");
		content = clearStr(content, "</header>", "");
		// The attribute patterns after this point use (.+?) without the \n alternative used above,
		// and they run on the text once its line breaks are gone.
		content = deleteCRLF(content);
		content = clearStr(content, " data-width=\"(.+?)\"", "");
		content = fixdWH(content);
		content = clearStr(content, " srcset=\"(.+?)\"", "");
		content = clearStr(content, " sizes=\"(.+?)\"", "");
		content = clearStr(content, "<figure>", "");
		content = clearStr(content, "</figure>", "");
		content = clearStr(content, " dir=\"ltr\"", "");
		content = clearStr(content, " lang=\"(.+?)\"", "");
		content = clearStr(content, "المصدر", "");
		// No date is read from this site, so the time is passed as an empty string.
		putField(page, title, content, "");
	}

	@Override
	public List<MainData> takeHrefs(Page page) {
		// Refills urlList on each listing page. The entries are appended again each time, which
		// leaves the contains check in takeContent unchanged.
		init();
		Html html = page.getHtml();
		List<Selectable> nodes = html.xpath("//article[@class='item-list']/div[@class='post-thumbnail']").nodes();
		for (Selectable node : nodes) {
			String url = node.xpath("//a/@href").get();
			String image = node.xpath("//a/img/@src").get();
			addMainData(url, image);
		}
		return hrefs;
	}

	/**
	 * Review URLs whose pages also get the blocks from readNodes. takeContent reads it, and only
	 * init writes to it.
	 */
	private List<String> urlList = new ArrayList<String>();

	private void init() {
		urlList.add("http://saudigamer.com/review/farming-simulator-17/");
		urlList.add("http://saudigamer.com/review/pes-2017/");
		urlList.add("http://saudigamer.com/review/dishonored-2/");
	}

	@Override
	public String[][] urls() {
		return new String[][] { { "http://saudigamer.com/%D8%A3%D8%AE%D8%A8%D8%A7%D8%B1/", TagType.game.getTag()},
			{ "http://saudigamer.com/%D9%85%D9%82%D8%A7%D9%84%D8%A7%D8%AA/", TagType.game.getTag() },
			{ "http://saudigamer.com/%D8%A7%D9%84%D8%AA%D9%82%D9%8A%D9%8A%D9%85%D8%A7%D8%AA/", TagType.game.getTag() } };
	}

	public static void main(String[] args) {
		new SaudigamerCom().execute();
	}
}
