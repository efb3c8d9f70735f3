/*
 * Crawls a regional listing page and fetches each item's article inline, then posts the cleaned
 * body with the image from the listing. The body has its line breaks and two ad containers
 * removed, each figure replaced by a plain full-width image, and the inner HTML of the article
 * body div pulled out with a regex. Articles whose body comes out blank are logged and skipped.
 */
package com.evvolix.crawler.webmagic.economic;

import com.evvolix.crawler.webmagic.AbstractCrawlerJop;
import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.crawler.webmagic.annotation.NewsTask;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.nutz.http.Http;
import org.nutz.log.Log;
import org.nutz.log.Logs;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.processor.PageProcessor;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

@NewsTask
public class BbcEconomicJob extends AbstractCrawlerJop {
	private static final Log log = Logs.get();

	@Override
	public void process(Page page) {
		Html html = page.getHtml();
		List<Selectable> list = html.xpath("//div[@class='eagle-item faux-block-link']").nodes();
		for (Selectable s : list) {
			String img = s.xpath("//div[@class='eagle-item__image']/div[@class='responsive-image responsive-image--16by9']/div/@data-src").get();
			Selectable titleSelectable = s.xpath("//div[@class='eagle-item__body']/");
			String link = titleSelectable.xpath("//a/@href").get();
			String title = titleSelectable.xpath("//a/h3/span/text()").get();
			// The article is fetched with the default decoding of Nutz Http, not through the
			// spider.
			Html htmlContent = new Html(Http.get(link).getContent());
			Selectable contentSelectable = htmlContent.xpath("//div[@class='story-body__inner']");
			String tempContent = contentSelectable.get();
			String time = htmlContent.xpath("//div[@class='date date--v2']/text()").get();
			List<Selectable> cList = contentSelectable.xpath("//figure").nodes();
			// A failure during cleanup is only logged, and the loop goes on with whatever
			// tempContent holds at that point.
			try {
				// Line breaks are removed first because the later regex has no DOTALL flag, and
				// its dot would otherwise stop at each newline.
				tempContent = clearStr(tempContent, "\r|\n", "");
				tempContent = clearStr(tempContent, "<div id=\"bbccom_mpu_3\" ((.|\n)+?)</div>((.|\n)+?)</div>", "");
				tempContent = clearStr(tempContent, "<div id=\"bbccom_mpu_1_2\" ((.|\n)+?)</div>((.|\n)+?)</div>", "");
			} catch (Exception e) {
				log.errorf("url %s", link);
				log.error(e);
			}
			for (Selectable imgS : cList) {
				String image = imgS.xpath("//div[@class='js-delayed-image-load']/@data-src").get();
				// Lazily loaded figures keep their URL in data-src, and a plain img src is the
				// fallback.
				if (StringUtils.isBlank(image)) {
					image = imgS.xpath("//img/@src").get();
				}
				// Each figure node supplies one image for the figure markup that searchStr finds
				// in the current content; a figure that has been rewritten no longer matches the
				// figure pattern.
				tempContent = StringUtils.replace(tempContent, searchStr(tempContent, "<figure((.|\n)+?)</figure>"), "<p><img src=\"" + image + "\" width='100%'></p>");
			}
			// The greedy group followed by a lookahead ends just before the last "</div>" on the
			// line, so the wrapper's own closing tag is left out.
			Pattern p = Pattern.compile("<div class=\"story-body__inner\" property=\"articleBody\">(.*)(?=</div>)");
			if (StringUtils.isBlank(tempContent)) {
				log.errorf("url %s", link);
				continue;
			}
			Matcher m = p.matcher(tempContent);
			StringBuffer sb = new StringBuffer();
			while (m.find()) {
				sb.append(m.group(1));
			}
			String content = sb.toString();
			// Class attributes are stripped only after extraction, because the regex needs the
			// wrapper's class to match.
			content = clearStr(content, " class=\"((.|\n)+?)\"", "");
			post(title, content, img, link, time);
		}
	}

	@Override
	public Class<? extends PageProcessor> getTaskClass() {
		return this.getClass();
	}

	@Override
	public String[] urls() {
		String url[] = { "http://www.bbc.com/arabic/middleeast" };
		return url;
	}

	public static void main(String[] args) throws Exception {
		new BbcEconomicJob().execute();
	}

	@Override
	public String tag() {
		return TagType.economic.tag;
	}
}
