/*
 * Crawls category listing endpoints whose JSON response carries thumbnail markup in an "html"
 * field. For each thumbnail it maps the article URL to its thumbnail image, fetches each article
 * with a direct HTTP GET, and parses it. A page with an album thumbnail list goes to gallery; any
 * other page goes to small, and small hands the URLs in urlList to parseContext. Each path builds
 * HTML in a StringBuffer, cuts it at the end markers in endList, and wraps the result in
 * LayalinaModule. An article is posted only when its content is not blank. initUrlList fills both
 * lists at the start of every process call.
 */
package com.evvolix.crawler.webmagic.feminine;

import com.evvolix.crawler.webmagic.AbstractCrawlerJop;
import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.crawler.webmagic.annotation.NewsTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.nutz.http.Http;
import org.nutz.json.Json;
import org.nutz.lang.Lang;
import org.nutz.lang.util.NutMap;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.processor.PageProcessor;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

@NewsTask
@SuppressWarnings("all")
public class LayalinaJob extends AbstractCrawlerJop {

	@Override
	public void process(Page page) {
		// Must run before any parsing, because small reads urlList and subStringContent reads
		// endList.
		initUrlList();
		ConcurrentHashMap<String, String> urlImg = new ConcurrentHashMap<String, String>();
		String text = page.getRawText();
		NutMap map = Json.fromJson(NutMap.class, text);
		text = map.getString("html");
		// The listing markup sits in the JSON "html" field rather than in the raw page.
		List<Selectable> selectables = new Html(text).xpath("//div[@class='thumbnail']/").nodes();
		for (Selectable selectable : selectables) {
			String url = selectable.xpath("//a/@href").get();
			if (StringUtils.isBlank(url)) {
				continue;
			}
			// Keys get "http:" prepended. A link that repeats collapses into one entry, and the
			// later thumbnail overwrites the earlier one.
			urlImg.put("http:" + url, "http:" + selectable.xpath("//a/img/@src"));
		}
		// Articles are fetched and posted one after another. The map is cleared afterwards.
		for (String url : urlImg.keySet()) {
			executeParse(url, urlImg);
		}
		urlImg.clear();
	}

	private void executeParse(String url, ConcurrentHashMap<String, String> urlImg) {
		// Fetched with Http.get rather than through the crawler's own request queue.
		String content = Http.get(url).getContent();
		Html html = new Html(content);
		LayalinaModule module = null;
		List<Selectable> images = html.xpath("//div[@class='album_thmb']/ul/li/a/img/@src").nodes();
		// The presence of album thumbnails is the only test that picks gallery over small.
		if (!Lang.isEmpty(images)) {
			module = gallery(html, url, urlImg.get(url));
		} else {
			module = small(html, url, urlImg.get(url));
		}
		// Links are stripped again here, which is the only link cleanup that gallery content gets.
		if (StringUtils.isNotBlank(module.getContent())) {
			post(module.getTitle(), clearAhref(module.getContent()), module.getImg(), url, "2016-11-28");
		}
	}

	/**
	 * 文章
	 * 
	 * @param html
	 * @param url
	 * @param image
	 */
	public LayalinaModule small(Html html, String url, String image) {
		// Article layout. A header image comes first, then the description paragraphs, then
		// truncation and cleanup.
		String title = html.xpath("//div[@class='dtailbox']/div[@class='row hdr_wrap']/h1/text()").get();
		String img = html.xpath("//div[@class='pinterest-image']/img/@src").get();
		StringBuffer sb = new StringBuffer();
		// Swaps the small thumbnail preset for the wide one, so 73X55 becomes 620XDYN. A null img
		// stays null and skips the header image.
		img = StringUtils.replace(img, "preset=v3.0_73X55&save-png=1&rnd=051915122014&croptop=1", "preset=v3.0_620XDYN&save-png=1&rnd=051915122014&croptop=1");
		if (StringUtils.isNotBlank(img)) {
			sb.append("<p><img src=").append('"').append("http:").append(img).append('"').append(" width='100%' /></p>");
		}
		// Listed URLs hand over the StringBuffer, which already holds the header image.
		if (urlList.contains(url)) {// 发现这个文章无法使用这里的截取方式
			return parseContext(url, title, image, sb, html);
		}
		List<Selectable> contents = html.xpath("//div[@class='row dcption_wrap']/p").nodes();
		// isDiv stays true only when every paragraph contained a link, or there were none. In that
		// case each child div is wrapped in its own paragraph.
		boolean isDiv = true;
		for (Selectable context : contents) {
			String t = context.get();
			if (StringUtils.contains(t, "<a href=")) {
				continue;
			}
			isDiv = false;
			sb.append(t);
		}
		if (isDiv) {
			contents = html.xpath("//div[@class='row dcption_wrap']/div").nodes();
			for (Selectable context : contents) {
				sb.append("<p>").append(context.get()).append("</p>");
			}
		}
		// Here truncation runs before the cleanups, so the end markers are matched against the raw
		// paragraphs.
		String content = subStringContent(sb.toString());
		content = clearAhref(content);// 清除<a href></a>给去除掉，同时留下内容
		content = clearStr(content, "<p><div class=\"row emailcorct\">((.|\n)+?)</p>", "");
		content = clearStr(content, "<p><div class=\"row tags\">((.|\n)+?)</div></p>", "");
		content = clearStr(content, "<p class=\"selectionShareable\">((.|\n)+?)</p>", "");
		content = clearDiv(content);
		content = clearStr(content, "<br>", "");
		content = clearStr(content, "<p></p>", "");
		content = clearStr(content, "<p> </p>", "");
		content = clearStr(content, "<p>&nbsp;</p> ", "");
		// Class attributes and numeric heights are removed. A numeric width such as ` width="300"`
		// becomes `width="100%"`.
		content = clearStr(content, " class=\"((.|\n)+?)\"", "");
		content = clearStr(content, " height=\"([0-9]*)\"", "");
		content = clearStr(content, " width=\"([0-9]*)\"", "width=\"100%\"");
		content = deleteAllCRLF(content);
		return new LayalinaModule(title, url, image, content);
	}

	/**
	 * 图集
	 * 
	 * @param html
	 * @param url
	 * @param image
	 */
	public LayalinaModule gallery(Html html, String url, String image) {
		// Gallery layout. It applies the same preset swap and paragraph or div fallback as small,
		// but the div fallback keeps only each div's text nodes. No cleanup runs beyond
		// truncation.
		String title = html.xpath("//div[@class='row hdr_wrap']/h1/text()").get();
		List<Selectable> images = html.xpath("//div[@class='carousel-inner']/div[@class='item']/div[@class='imgvlign']/span[@class='thumbnail']/img/@src").nodes();
		StringBuffer sb = new StringBuffer();
		for (Selectable img : images) {
			String src = img.get();
			src = StringUtils.replace(src, "preset=v3.0_73X55&save-png=1&rnd=051915122014&croptop=1", "preset=v3.0_620XDYN&save-png=1&rnd=051915122014&croptop=1");
			sb.append("<p><img src=").append('"').append("http:" + src).append('"').append(" width='100%' />").append("</p>");
		}
		boolean isDiv = true;
		List<Selectable> contents = html.xpath("//div[@class='row dcption_wrap']/p").nodes();
		for (Selectable context : contents) {
			String t = context.get();
			if (StringUtils.contains(t, "<a href=")) {
				continue;
			}
			isDiv = false;
			sb.append(t);
		}
		if (isDiv) {
			contents = html.xpath("//div[@class='row dcption_wrap']/div").nodes();
			String t;
			for (Selectable context : contents) {
				t = context.xpath("//div/text()").get();
				sb.append("<p>").append(t).append("</p>");
			}
		}
		String content = subStringContent(sb.toString());
		return new LayalinaModule(title, url, image, content);
	}

	/**
	 * A non-static inner class, so every instance needs an enclosing LayalinaJob.
	 */
	public class LayalinaModule {

		private String title;
		private String url;
		private String img;
		private String content;

		public LayalinaModule(String title, String url, String img, String content) {
			this.title = title;
			this.url = url;
			this.img = img;
			this.content = content;
		}

		public LayalinaModule() {
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getImg() {
			return img;
		}

		public void setImg(String img) {
			this.img = img;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

	}

	@Override
	public Class<? extends PageProcessor> getTaskClass() {
		// Returns the runtime class, so a subclass reports itself.
		return this.getClass();
	}

	@Override
	public String[] urls() {
		// Each seed is the AJAX endpoint for the first page of one category.
		String[] url = { "http://www.layalina.com/healthy-food/?ct=1479809471&ajax=true&page=1", "http://www.layalina.com/all-fashion/?ct=1479809471&ajax=true&page=1", "http://www.layalina.com/beauty-and-makeup/?ct=1479809471&ajax=true&page=1", "http://www.layalina.com/all-events/?ct=1479809471&ajax=true&page=1",
				"http://www.layalina.com/love-and-marriage/?ct=1479809471&ajax=true&page=1", "http://www.layalina.com/pregnancy-and-motherhood/?ct=1479809471&ajax=true&page=1", "http://www.layalina.com/etiquette/?ct=1479809471&ajax=true&page=1",
				"http://www.layalina.com/horoscopes/?ct=1479809471&ajax=true&page=1" };
		return url;
	}

	public static void main(String[] args) throws Exception {
		new LayalinaJob().execute();
	}

	@Override
	public String tag() {
		return TagType.feminine.tag;
	}

	/**
	 * Markers that end article content, in the order they are applied.
	 */
	private List<String> endList = new ArrayList<String>();
	/**
	 * Article URLs whose layout needs parseContext instead of the paragraph extraction.
	 */
	private List<String> urlList = new ArrayList<String>();

	private void initUrlList() {
		endList.add("<p><strong>قد يعجبكِ ايضاً:</strong></p>");
		endList.add("<strong>المزيد:</strong>");
		urlList.add("http://www.layalina.com/%D8%B5%D8%A8%D8%BA%D8%A7%D8%AA-%D8%A7%D9%84%D8%B4%D8%B9%D8%B1-%D8%A7%D9%84%D8%A3%D9%86%D8%B3%D8%A8-%D9%84%D8%B5%D8%A7%D8%AD%D8%A8%D8%A7%D8%AA-%D8%A7%D9%84%D8%A8%D8%B4%D8%B1%D8%A9-%D8%A7%D9%84%D8%AD%D9%86%D8%B7%D9%8A%D8%A9-228332.html");
	}

	/**
	 * 版式一
	 * 
	 * @param title
	 * @param sb
	 * @param html
	 */
	private LayalinaModule parseContext(String url, String title, String image, StringBuffer sb, Html html) {
		// Appends each whole description block, where small appends only its paragraphs.
		List<Selectable> contents = html.xpath("//div[@class='row dcption_wrap']").nodes();
		for (Selectable context : contents) {
			String t = context.get();
			sb.append(t);
		}
		String content = sb.toString();
		content = clearAhref(content);
		content = clearIframe(content);
		content = clearStr(content, " class=\"((.|\n)+?)\"", "");
		// Drops spans whose content does not start with an img, so image spans survive.
		content = clearStr(content, "<span>(?!\\s*<img).*?</span>", "");
		content = clearFigcaption(content);
		content = clearDiv(content);
		content = clearScriptText(content);
		content = clearScript(content);
		// Truncation runs after the cleanups, so the end markers are looked for in the cleaned
		// markup; strong tags are cleared after it, since the markers hold them.
		content = subStringContent(content);
		content = clearStrong(content);
		content = deleteAllCRLF(content);
		return new LayalinaModule(title, url, image, content);
	}

	/**
	 * For each marker in turn, content is cut at the marker's first occurrence. For example,
	 * "abcMARKERdef" becomes "abc", and later markers are searched only in the part already kept.
	 * Content with no marker comes back unchanged.
	 */
	private String subStringContent(String content) {
		int endIndex;
		for (String endStr : endList) {
			endIndex = content.indexOf(endStr);
			if (endIndex < 0) {
				continue;
			}
			content = content.substring(0, endIndex);
		}
		return content;
	}
}
