/*
 * Calls the public endpoints without credentials, as outside callers do, and checks what lands in
 * the crawler and portal databases. Work accepted by the crawler and report endpoints can be
 * finished after the answer, so the tests poll with App.await before they read rows. Anonymous
 * calls share one cookie-keeping client, so they all run in the same session.
 */
package com.evvolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evvolix.crawler.webmagic.AbstractCrawlerJop;
import com.evvolix.crawler.webmagic.arab.CNNArabicJob;
import com.evvolix.domain.Article;
import com.evvolix.domain.CrawlerHistory;
import com.evvolix.domain.Faq;
import com.evvolix.domain.News;
import com.evvolix.domain.Video;
import com.evvolix.quartz.job.NewsCrawlerTimer;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.nutz.dao.Cnd;
import org.nutz.json.Json;
import org.nutz.lang.Lang;
import org.nutz.lang.util.NutMap;

/**
 * The public jobs of the running application, called over HTTP as their users call them.
 */
public class ApiTest {

	@BeforeClass
	public static void start() throws Exception {
		App.start();
	}

	private static int code(String... form) throws Exception {
		// The crawler endpoint answers with a JSON code: 1 when the item is accepted, a negative
		// number naming the first check it failed.
		return Json.fromJson(NutMap.class, App.post("/api/v1/crawler/rev", null, form).body()).getInt("code");
	}

	private static int articles(String url) {
		return App.dao().count(Article.class, Cnd.where("url", "=", url));
	}

	@Test
	public void crawlerApiAnswersEachMistakeAndQueuesGoodArticles() throws Exception {
		// Each mistake is tried on its own. An empty form gives -1, content without a title -2, a
		// title without content -3, type 2 with tag 4 gives -4, and type 1 with the unknown tag 99
		// gives -5.
		assertEquals(-1, code());
		assertEquals(-2, code("content", "c"));
		assertEquals(-3, code("title", "t"));
		assertEquals(-4, code("title", "t", "content", "c", "type", "2", "tag", "4"));
		assertEquals(-5, code("title", "t", "content", "c", "type", "1", "tag", "99"));

		String url = "http://www.kooora.com/?n=1";
		assertEquals(1, code("title", "المنتخب يفوز", "content", "<p>كأس العالم في قطر. كأس العالم حدث كبير</p>", "type", "1", "tag", "4",
				"url", url, "time", "2026-12-01"));
		// The wait's result is not checked. If the row never comes, the fetch returns null and the
		// next assertion fails.
		App.await(() -> App.mysadaDao().count(News.class, Cnd.where("link", "=", url)) == 1, 20);
		News news = App.mysadaDao().fetch(News.class, Cnd.where("link", "=", url));
		// The tag is the two-word phrase that the content repeats, the same rule that
		// keywordsAreTheRepeatedPairs checks.
		assertEquals("كأس العالم", news.getTags());
		// The portal row carries creator id 344, and the category as a one-element JSON array.
		assertEquals(344, news.getCreatedBy());
		assertEquals("[\"4\"]", news.getCategories());
		assertEquals(1, articles(url));
		// History is keyed by the sha1 of the url, not by the url itself.
		assertEquals(1, App.dao().count(CrawlerHistory.class, Cnd.where("url", "=", Lang.sha1(url))));

		// The same url, or the same title under another url, is skipped.
		assertEquals(1, code("title", "عنوان آخر", "content", "<p>x</p>", "type", "1", "tag", "4", "url", url));
		assertEquals(1, code("title", "المنتخب يفوز", "content", "<p>x</p>", "type", "1", "tag", "4", "url", "http://other.example/2"));
		assertEquals(1, code("title", "خبر جديد", "content", "<p>y</p>", "type", "1", "tag", "4", "url", "http://other.example/3"));
		// Waiting for the third, new item gives the queue time before the absence of the two
		// skipped items is asserted.
		App.await(() -> articles("http://other.example/3") == 1, 20);
		assertEquals(1, articles(url));
		assertEquals(0, articles("http://other.example/2"));
		assertEquals(0, App.mysadaDao().count(News.class, Cnd.where("link", "=", "http://other.example/2")));
	}

	@Test
	public void startRunsTheNewsTasks() throws Exception {
		// One task is enough here: the crawls take the async threads that the other jobs share.
		List<Class<AbstractCrawlerJop>> jobs = App.ioc(NewsCrawlerTimer.class).getJobClass();
		// A copy of the full list, kept so it can be put back afterwards.
		List<Class<AbstractCrawlerJop>> all = new ArrayList<Class<AbstractCrawlerJop>>(jobs);
		assertTrue(all.size() > 40);
		// retainAll narrows the timer's own list in place, so the start call below runs only the
		// CNN job.
		jobs.retainAll(Arrays.asList(CNNArabicJob.class));
		try {
			assertTrue(Json.fromJson(NutMap.class, App.get("/api/v1/crawler/start", null).body()).getBoolean("success"));
		} finally {
			// The finally block restores every class even if the call fails, so later tests see
			// the whole list again.
			jobs.clear();
			jobs.addAll(all);
		}
	}

	@Test
	public void reportStoresAnArticleOnce() throws Exception {
		App.post("/api/mysada/report", null, "title", "تقرير", "content", "<p>c</p>", "url", "http://report.example/1", "tag", "3");
		assertTrue(App.await(() -> articles("http://report.example/1") == 1, 20));
		// The same url under another title, and then the same title under another url, must both
		// be dropped.
		App.post("/api/mysada/report", null, "title", "تقرير ثان", "content", "<p>c</p>", "url", "http://report.example/1", "tag", "3");
		App.post("/api/mysada/report", null, "title", "تقرير", "content", "<p>c</p>", "url", "http://report.example/2", "tag", "3");
		// A fixed pause is used because the absence of a row cannot be awaited.
		Thread.sleep(1000);
		assertEquals(1, articles("http://report.example/1"));
		assertEquals(0, articles("http://report.example/2"));
	}

	@Test
	public void articleAndPortalNewsPagesShowTheSource() throws Exception {
		Article art = App.dao().insert(new Article("مقال", "<p>نص المقال</p>", "1", "", "http://www.aljazeera.net/news/1"));
		String page = App.get("/api/art/view/" + art.getId(), null).body();
		assertTrue(page.contains("<h1>مقال</h1>") && page.contains("<p>نص المقال</p>") && page.contains(">aljazeera.net</a>"));

		News news = new News();
		news.setTitle("خبر البوابة");
		news.setLink("http://unlisted.example/1");
		news = App.mysadaDao().insert(news);
		page = App.get("/api/news/view/" + news.getId(), null).body();
		// For this link the portal page shows the whole url as the link text.
		assertTrue(page.contains("<h1>خبر البوابة</h1>") && page.contains(">http://unlisted.example/1</a>"));
	}

	@Test
	public void faqPages() throws Exception {
		Faq faq = new Faq();
		faq.setTitle("كيف أشترك؟");
		faq.setContent("<p>من هنا</p>");
		faq = App.dao().insert(faq);
		// The public list links each FAQ to /faq/view/ followed by its id.
		assertTrue(App.get("/faq/list", null).body().contains("/faq/view/" + faq.getId() + "\">كيف أشترك؟</a>"));
		assertTrue(App.get("/faq/view/" + faq.getId(), null).body().contains("<p>من هنا</p>"));
		// The v2 view shows the title as a heading.
		assertTrue(App.get("/api/v2/faq/view/" + faq.getId(), null).body().contains("<h1>كيف أشترك؟</h1>"));
	}

	@Test
	public void videosAndCategories() throws Exception {
		for (int i = 0; i < 64; i++) {
			// 64 videos are inserted in category 23.
			App.dao().insert(new Video("فيديو " + i, "http://i.example/" + i + ".jpg", "id" + i, 23));
		}
		List<NutMap> videos = Json.fromJsonAsList(NutMap.class, App.post("/api/v2/video/list/23", null).body());
		// The list answers 8 of the 64, each with the icon youtube. A category without videos
		// gives an empty list.
		assertEquals(8, videos.size());
		assertEquals("youtube", videos.get(0).getString("icon"));
		assertEquals(0, Json.fromJsonAsList(NutMap.class, App.post("/api/v2/video/list/30", null).body()).size());

		List<NutMap> categories = Json.fromJsonAsList(NutMap.class, App.post("/api/v2/video/categories", null).body());
		// 11 categories, the first with category 31 and its Arabic display name.
		assertEquals(11, categories.size());
		assertEquals(31, categories.get(0).getInt("category"));
		assertEquals("وثائقي", categories.get(0).getString("display"));
	}

	@Test
	public void portalCallsAnswerWithTheCallersSession() throws Exception {
		String first = Json.fromJson(NutMap.class, App.get("/ar_AE/api/categories", null).body()).getString("sessionid");
		// The anonymous client keeps cookies, so each later call sends the first call's session
		// and must be answered with the same sessionid.
		for (String call : new String[] { "register", "login", "add_comment" }) {
			HttpResponse<String> res = App.get("/ar_AE/api/" + call, null);
			assertEquals(first, Json.fromJson(NutMap.class, res.body()).getString("sessionid"));
		}
		// RKSessionIdGenerator gives the ids: 26 characters of R.UU32.
		assertEquals(26, first.length());
	}
}
