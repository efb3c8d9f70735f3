/*
 * Crawls football news from a mobile site whose data sits in inline script variables rather than
 * markup. takeHrefs extracts a script array from each listing page, evaluates it with evalScript,
 * regroups the flat array into seven-field records and queues one link per record id. takeContent
 * extracts the article script the same way and builds the body from its image, content, title and
 * date. Exceptions in either path are logged, which leaves no links or no stored article.
 * getArTimeFormat and main format times for an Arabic Saudi locale.
 */
package com.evvolix.webmagic.job;

import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.webmagic.AbstractWebmagicJop;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.nutz.json.Json;
import org.nutz.lang.Times;
import org.nutz.lang.util.NutMap;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;

public class KoooraCom extends AbstractWebmagicJop {

	@Override
	public String getDoMain() {
		return "kooora.com";
	}

	@Override
	public void takeContent(Page page) {
		try {
			NutMap m = crawlerJsContext(page.getHtml().toString());
			// Only articles with an image are stored; the image is placed first as a full-width
			// paragraph, ahead of the article HTML.
			if (StringUtils.isNotBlank(m.getString("image"))) {
				StringBuffer sb = new StringBuffer("<p><img src=").append('"').append(m.getString("image")).append('"').append(" width=").append('"').append("100%").append('"').append("></p>");
				sb.append(m.getString("content"));
				putField(page, m.getString("title"), sb.toString(), m.getString("time"));
			}
		} catch (Exception e) {
			log.error(e);
		}
	}

	private NutMap crawlerJsContext(String text) {
		String reg = "var article_obj = (.*?)</script>";
		StringBuffer sb = new StringBuffer("var news = ");
		// Carriage returns, tabs, newlines and bell characters are removed first because the
		// non-greedy dot cannot cross line breaks; every match is appended after the prefix.
		Matcher matcher = Pattern.compile(reg).matcher(text.replaceAll("\\r|\\t|\\n|\\a", ""));
		while (matcher.find()) {
			sb.append(matcher.group(1));
		}
		NutMap map = NutMap.NEW();
		String script = sb.toString();
		try {
			NutMap vars = evalScript(script);
			Object title = vars.get("article_title");
			Object content = vars.get("article_content");
			Object image = vars.get("article_images");
			Object time = vars.get("article_date");
			String json = Json.toJson(image);
			// Only the first entry of article_images is used; a null value or an empty list
			// throws, and the map keeps whichever keys were already added, so takeContent then
			// finds no image and stores nothing.
			List<String> m = Json.fromJsonAsList(String.class, json);
			map.addv("title", title.toString());
			map.addv("content", content.toString());
			map.addv("time", time.toString());
			map.addv("image", m.get(0));
		} catch (Exception e) {
			log.error(e);
		}
		return map;
	}

	@Override
	public List<MainData> takeHrefs(Page page) {
		Html html = page.getHtml();
		try {
			List<NutMap> crawlerJs = crawlerJs(html.get());
			for (NutMap s : crawlerJs) {
				// Each record id becomes the query string on the mobile site root.
				String link = "http://m.kooora.com/?" + s.getString("id");
				addMainData(link);
			}
		} catch (Exception e) {
			log.error(e);
		}
		return hrefs;
	}

	private List<NutMap> crawlerJs(String text) {
		List<NutMap> list = new ArrayList<NutMap>();
		String reg = "var news = (.*?)</script>";
		StringBuffer sb = new StringBuffer("var news = ");
		Matcher matcher = Pattern.compile(reg).matcher(text.replaceAll("\\r|\\t|\\n|\\a", ""));
		while (matcher.find()) {
			sb.append(matcher.group(1));
		}
		String script = sb.toString();
		try {
			NutMap vars = evalScript(script);
			Object obj = vars.get("news");
			String json = Json.toJson(obj);
			List<String> news = Json.fromJsonAsList(String.class, json);
			// The array is read in strides of seven: within each record, index 1 is the id, 3 the
			// image and 4 the title. Subtracting 2 keeps the last two entries from starting a
			// record, so with 16 entries len is 14, records start at 0 and 7, and reads reach
			// index 13.
			int len = news.size() - 2;
			for (int i = 0; i < len; i = i + 7) {
				NutMap m = NutMap.NEW();
				list.add(m);
				for (int j = 0; j < 7; j++) {
					switch (j) {
					case 1:
						m.addv("id", news.get(i + j));
						break;
					case 3:
						m.addv("image", news.get(i + j));
						break;
					case 4:
						m.addv("title", news.get(i + j));
						break;
					default:
						break;
					}
				}
			}
		} catch (Exception e) {
			log.error(e);
		}
		return list;
	}

	public String getArTimeFormat(String t) {
		// Appends three zeros to t before parsing it with Times.D, then renders the full date
		// style in Arabic for the Asia/Riyadh zone, echoing it to standard output.
		DateTime dateTimeUtc = new DateTime(Times.D(t + "000"));
		DateTimeZone timeZone = DateTimeZone.forID("Asia/Riyadh");
		Locale locale = new Locale("ar", "SA");
		DateTimeFormatter formatter = DateTimeFormat.forStyle("FF").withLocale(locale).withZone(timeZone);
		String output = formatter.print(dateTimeUtc);
		System.out.println(output);
		return output;
	}

	@Override
	public String[][] urls() {
		return new String[][] { { "http://m.kooora.com/?n=0&o=n&pg=1", TagType.football.getTag() }, { "http://m.kooora.com/?n=0&o=n&pg=2", TagType.football.getTag() }, { "http://m.kooora.com/?n=0&o=n&pg=3", TagType.football.getTag() } };
	}

	public static void main(String[] args) {
		// Prints the current time in the same format that getArTimeFormat uses.
		DateTime dateTimeUtc = new DateTime(Times.now());
		DateTimeZone timeZone = DateTimeZone.forID("Asia/Riyadh");
		Locale locale = new Locale("ar", "SA");
		DateTimeFormatter formatter = DateTimeFormat.forStyle("FF").withLocale(locale).withZone(timeZone);
		String output = formatter.print(dateTimeUtc);
		System.out.println(output);
	}
}
