/*
 * Crawls category listing pages, gathers the article links and hands them to a nested child job
 * that scrapes each article and posts it under the feminine tag. The parent's process reads every
 * figure link's href into an array, passes it to the child through setUrls, then calls execute.
 * The child's urls() returns that array, so the child's crawl starts from those article pages. For
 * each article the child pulls the title, date, carousel images and body, strips unwanted markup
 * step by step, and posts the result. A failure in the child run is logged and not rethrown.
 */
package com.evvolix.crawler.webmagic.feminine;

import com.evvolix.crawler.webmagic.AbstractCrawlerJop;
import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.crawler.webmagic.annotation.NewsTask;

import java.util.List;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.apache.commons.lang3.StringUtils;
import org.nutz.json.Json;
import org.nutz.json.JsonFormat;
import org.quartz.JobExecutionException;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

@NewsTask
@SuppressWarnings("all")
public class LahamagFeminineJob extends AbstractCrawlerJop {

	/**
	 * Child job. setUrls must be called before execute, because urls() returns the field as it was
	 * set.
	 */
	public static class LahamagFoodSon extends AbstractCrawlerJop {

		public String[] urls;

		public LahamagFoodSon setUrls(String[] urls) {
			this.urls = urls;
			return this;
		}

		@Override
		public void process(Page page) {
			Html html = page.getHtml();
			String title = html.xpath("//div[@class='rightDivision articlePage']/h1[@class='article']/text()").get();
			String time = html.xpath("//div[@class='rightDivision articlePage']/p[@class='date']/text()").get();
			// The returned HTML holds one img tag per carousel image, but post receives only the
			// first src, so two carousel images yield the first one's URL.
			String image = extractMainImg(html);
			image = StringUtils.isBlank(image) ? "" : image;
			String content = html.xpath("//div[@class='articleText']").get();
			// The share bar goes first, while its opening tag still carries the share-bar class
			// that the pattern matches on.
			content = clearShareBar(content);// 清除分享
			content = clearDiv(content);// 清除div
			content = clearStr(content, " dir=\"rtl\"", "");
			content = clearStr(content, " dir=\"RTL\"", "");
			content = clearStr(content, " class=\"BasicParagraph\"", "");
			content = clearStr(content, "<iframe ((.|\n)+?)</iframe>", "");//清除iframe标签
			content = clearBlockquote(content);
			content = clearScript(content);// script清除
			content = clearStrong(content);// strong标签
			content = clearStr(content, "<br>", "");
			content = clearStr(content, "<p></p>", "");
			content = clearStr(content, "<p> </p>", "");
			content = clearStr(content, "<p>&nbsp;</p> ", "");
			content = clearStr(content, "إقرأي أيضاً:&nbsp;", "");
			content = clearAhrefText(content);
			content = clearSpan(content);
			content = clearStr(content, "<p>كتابة :  </p>", "");
			content = deleteAllCRLF(content);
			post(title, content, StringUtils.substringBetween(image, "src=\"", "\""), page.getRequest().getUrl(), time);
		}

		/**
		 * 移除div分享条
		 * 
		 * @param str
		 */
		public String clearShareBar(String str) {
			// Runs a JavaScript regex with flags igm through the script engine and removes each
			// matched block literally with StringUtils.remove. Any exception is logged, and str
			// comes back with whatever removals were already done.
			ScriptEngineManager mgr = new ScriptEngineManager();
			ScriptEngine engine = mgr.getEngineByName("js");
			// js中的函数
			try {
				engine.eval("function buildRegex(textPattern,src) {\tvar regex = new RegExp(textPattern, \"igm\");\tvar result = src.match(regex);\treturn result ;}");
				Invocable inv = (Invocable) engine;
				// The non-greedy (\n|\r|.)+? lets a match span lines and end at the first closing
				// div after the share-bar opening tag.
				Object obj = inv.invokeFunction("buildRegex", "<div class=\"share-bar\">(\n|\r|.)+?</div>", str);
				// The engine's match array goes through a JSON round trip so it comes back as a
				// List of Java strings.
				String json = Json.toJson(obj, JsonFormat.compact());
				List<String> arry = Json.fromJsonAsList(String.class, json);
				for (String temp : arry) {
					str = StringUtils.remove(str, temp);
				}
			} catch (Exception e) {
				log.error(e);
			}
			return str;
		}

		@Override
		public String[] urls() {
			return urls;
		}

		@Override
		public String tag() {
			return TagType.feminine.tag;
		}

		private String extractMainImg(Html html) {
			String mainImgStr = "";
			// Each carousel img node contributes one full-width paragraph to the returned HTML.
			// With no carousel, the result is an empty string.
			List<Selectable> mainImgsNodes = html.xpath("//div[@class='articleCarousel smoothPagination']/div/img").nodes();
			for (Selectable imgNode : mainImgsNodes) {
				String mainImg = imgNode.xpath("//img/@src").get();
				if (mainImg.indexOf("http") < 0) {
					mainImg = "http:" + mainImg;
				}
				mainImgStr += "<p><img src=\"" + mainImg + "\" width=\"100%\"></p>";
			}

			return mainImgStr;
		}

	}

	@Override
	public void process(Page page) {
		Html html = page.getHtml();
		// Each href becomes one start URL for the child, kept in page order.
		List<Selectable> nodes = html.xpath("//div[@class='article']/figure/a/@href").nodes();
		String[] urList = new String[nodes.size()];
		int i = 0;
		for (Selectable node : nodes) {
			String url = node.get();
			urList[i] = url;
			i++;
		}
		try {
			// The child runs inside this page's processing, once for each listing page.
			new LahamagFoodSon().setUrls(urList).execute();
		} catch (Exception e) {
			log.error(e);
		}

	}

	@Override
	public String[] urls() {
		String[] url = { "http://www.lahamag.com/category/48-%D9%85%D9%88%D8%B6%D8%A9", "http://www.lahamag.com/category/104-%D8%B3%D8%A7%D8%B9%D8%A7%D8%AA-%D9%88%D9%85%D8%AC%D9%88%D9%87%D8%B1%D8%A7%D8%AA", "http://www.lahamag.com/category/68-%D8%AC%D9%85%D8%A7%D9%84", "http://www.lahamag.com/category/67-%D8%A3%D9%85%D9%87%D8%A7%D8%AA-%D9%88%D8%A3%D8%B7%D9%81%D8%A7%D9%84" };
		return url;
	}

	@Override
	public String tag() {
		return TagType.feminine.tag;
	}

	/**
	 * Runs the job directly, outside any scheduler.
	 */
	public static void main(String[] args) throws JobExecutionException {
		new LahamagFeminineJob().execute();
	}
}
