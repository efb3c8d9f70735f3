/*
 * Turns Al Arabiya article pages into cleaned HTML posts tagged as world news. take fetches one
 * article and stops when the title is blank. Otherwise it joins the body paragraphs that hold no
 * link or iframe, runs them through the inherited cleanup helpers in a fixed order, and puts the
 * lead image in front. It then hands title, body, image, address and time to post. process reads
 * the teaser list of each start page returned by urls and prints every link it finds.
 */
package com.evvolix.crawler.webmagic.world;

import com.evvolix.crawler.webmagic.AbstractCrawlerJop;
import com.evvolix.crawler.webmagic.TagType;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.quartz.JobExecutionException;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

public class AlarabiyaJob extends AbstractCrawlerJop {

	// 아랍인과 세계
	public void process(Page page) {

		String pageUrl = page.getRequest().getUrl();
		Html html = getHtml(pageUrl);

		List<Selectable> nodes = html.xpath("//ul[@class='teasers_mod01']/li").nodes();
		for (Selectable node : nodes) {
			String url = node.xpath("//a/@href").get();
			String image = node.xpath("//a/img/@src").get();
			System.out.println(url);
		}
	}

	// 상세정보, url 주소, 이미지 주소
	public void take(String url, String img) {

		Html html = getHtml(url);
		String title = html.xpath("//span[@itemprop='name']/text()").get();
		String time = html.xpath("//time[@itemprop='dateCreated']/text()").get();
		// 제목이 비었는 경우 뉴스가 아니면
		if (StringUtils.isBlank(title)) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		List<Selectable> nodes = html.xpath("//div[@class='article-body']/p").nodes();
		parseContent(nodes, sb);
		String content = sb.toString();
		// 링크 삭제
		content = clearAhref(content);
		// iframe 광고 삭제
		content = clearIframe(content);
		// The lazy pattern stops at the first closing quote, so ` class="a b"` is cut whole and
		// `<p class="a">` becomes `<p>`.
		content = clearStr(content, " class=\"((.|\n)+?)\"", "");
		// dir="RTL"
		content = clearStr(content, "dir=\"RTL\"", "");
		content = clearStr(content, "dir=\"rtl\"", "");
		// Removing dir="RTL" without its leading space leaves `<p >`, which is normalized here so
		// the empty-paragraph step can match it: `<p dir="RTL"></p>` becomes `<p ></p>`, then
		// `<p></p>`, then nothing.
		content = clearStr(content, "<p >", "<p>");
		content = clearStr(content, "<p></p>", "");
		content = clearDiv(content);
		content = clearScriptText(content);
		content = clearScript(content);
		content = clearSpan(content);
		content = clearStrong(content);
		content = clearStyleAll(content);
		// The image block is added after the cleanups, so the inserted paragraphs pass only
		// through the final line-break removal.
		content = extractMainImg(content, img, html);
		content = deleteAllCRLF(content);
		post(title, content, img, url, time);
	}

	// 링크나 iframe 이 없는 단락만 모으기
	private String parseContent(List<Selectable> nodes, StringBuffer sb) {
		// Results go into the caller's buffer. A paragraph is dropped when either marker appears
		// anywhere in its HTML, not only at its start.
		for (Selectable node : nodes) {
			// <a href=" <iframe allowtransparency="
			if (node.get().indexOf("<a href=") >= 0 || node.get().indexOf("<iframe allowtransparency=") >= 0) {
				continue;
			}
			sb.append(node.get());
		}
		return sb.toString();
	}

	@Override
	public String[] urls() {
		String[] urls = { "https://www.alarabiya.net/arab-and-world.html", "https://www.alarabiya.net/arab-and-world/gulf.html" };
		return urls;
	}

	public static void main(String[] args) throws JobExecutionException {
		new AlarabiyaJob().execute();
	}

	@Override
	public String tag() {
		return TagType.world.tag;
	}

	// 본문 앞에 대표 이미지 붙이기
	private String extractMainImg(String content, String imgStr, Html html) {
		String mainImgStr = "";
		List<Selectable> mainImgsNodes = html.xpath("//div[@class='article_img']/img").nodes();
		for (Selectable imgNode : mainImgsNodes) {
			String mainImg = imgNode.xpath("//img/@src").get();
			mainImgStr += "<p><img src=\"" + mainImg + "\" width=\"100%\"></p>";
		}
		// The listing image passed in by the caller is used only when the article holds no
		// article_img image. With two article images, both go in front and the listing image is
		// ignored.
		if (mainImgStr.equals("")) {
			mainImgStr = mainImgStr + "<p><img src=\"" + imgStr + "\" width=\"100%\"></p>";
		}
		mainImgStr = mainImgStr + content;
		return mainImgStr;
	}
}
