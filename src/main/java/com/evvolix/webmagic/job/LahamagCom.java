/*
 * Crawls celebrity news from two category pages. takeHrefs collects article links from each
 * listing with no image. takeContent builds the body from carousel images followed by the article
 * text. It then removes share bars with a JavaScript regex and strips wrappers, direction and
 * class attributes, iframes, blockquotes, scripts and empty paragraphs. The result is stored with
 * the title and date.
 */
package com.evvolix.webmagic.job;

import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.webmagic.AbstractWebmagicJop;

import java.util.List;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.apache.commons.lang3.StringUtils;
import org.nutz.json.Json;
import org.nutz.json.JsonFormat;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

public class LahamagCom extends AbstractWebmagicJop {

	@Override
	public String[][] urls() {
		// Category paths are percent-encoded UTF-8; each row pairs one with the celebrities tag.
		return new String[][] { { "http://www.lahamag.com/category/70-%D8%A3%D8%AE%D8%A8%D8%A7%D8%B1-%D8%A7%D9%84%D9%86%D8%AC%D9%88%D9%85", TagType.celebrities.getTag() },
				{ "http://www.lahamag.com/category/2-%D8%A3%D8%B9%D8%B1%D8%A7%D8%B3-%D8%A7%D9%84%D9%86%D8%AC%D9%88%D9%85-%D9%88%D8%A7%D9%84%D9%85%D8%B4%D8%A7%D9%87%D9%8A%D8%B1", TagType.celebrities.getTag() } };
	}

	public static void main(String[] args) {
		new LahamagCom().execute();
	}

	@Override
	public String getDoMain() {
		return "lahamag.com";
	}

	private String clearShareBar(String str) {
		// A new JavaScript engine is created on every call; if none is available, getEngineByName
		// returns null and the resulting exception is logged, so str comes back unchanged.
		ScriptEngineManager mgr = new ScriptEngineManager();
		ScriptEngine engine = mgr.getEngineByName("js");
		try {
			// The g flag makes match return every share-bar block, not just the first. The pattern
			// reaches across line breaks through its newline and carriage-return alternation.
			engine.eval("function buildRegex(textPattern,src) {\tvar regex = new RegExp(textPattern, \"igm\");\tvar result = src.match(regex);\treturn result ;}");
			Invocable inv = (Invocable) engine;
			Object obj = inv.invokeFunction("buildRegex", "<div class=\"share-bar\">(\n|\r|.)+?</div>", str);
			String json = Json.toJson(obj, JsonFormat.compact());
			// The match array is round-tripped through JSON to get a Java list, and each matched
			// block is then removed literally from str.
			List<String> arry = Json.fromJsonAsList(String.class, json);
			for (String temp : arry) {
				str = StringUtils.remove(str, temp);
			}
		} catch (Exception e) {
			log.error(e);
		}
		return str;
	}

	private String extractMainImg(Html html) {
		StringBuilder sb = new StringBuilder();
		List<Selectable> mainImgsNodes = html.xpath("//div[@class='articleCarousel smoothPagination']/div").nodes();
		for (Selectable imgNode : mainImgsNodes) {
			String mainImg = imgNode.xpath("//img/@src").get();
			if (mainImg == null) {
				continue;
			}
			if (mainImg.indexOf("http") < 0) {
				mainImg = "http:" + mainImg;
			}
			sb.append("<p><img src=\"" + mainImg + "\" width=\"100%\"></p>");
		}
		return sb.toString();
	}

	@Override
	public void takeContent(Page page) {
		Html html = page.getHtml();
		String title = html.xpath("//div[@class='rightDivision articlePage']/h1[@class='article']/text()").get();
		String time = html.xpath("//div[@class='rightDivision articlePage']/p[@class='date']/text()").get();
		String image = extractMainImg(html);
		image = StringUtils.isBlank(image) ? "" : image;
		// The image markup goes before the article HTML so carousel pictures lead the body.
		String content = image + html.xpath("//div[@class='articleText']").get();
		content = clearShareBar(content);
		content = clearDiv(content);
		content = clearStr(content, " dir=\"rtl\"", "");
		content = clearStr(content, " dir=\"RTL\"", "");
		content = clearStr(content, " dir=\"RTL\"", "");
		content = clearStr(content, " class=\"BasicParagraph\"", "");
		content = clearStr(content, "<iframe ((.|\n)+?)</iframe>", "");
		content = clearStr(content, "<p></p>", "");
		content = clearBlockquote(content);
		content = clearScript(content);
		content = clearStr(content, "<p>&nbsp;</p>", "");
		content = clearStr(content, "<p> </p>", "");
		content = clearStr(content, "<br>", "");
		content = deleteAllCRLF(content);
		putField(page, title, content, time);
	}

	@Override
	public List<MainData> takeHrefs(Page page) {
		Html html = page.getHtml();
		List<Selectable> nodes = html.xpath("//div[@class='article']/figure/a/@href").nodes();
		for (Selectable node : nodes) {
			String url = node.get();
			// Links are added straight to hrefs with an empty image, not through addMainData.
			hrefs.add(new MainData(url, ""));
		}
		return hrefs;
	}
}
