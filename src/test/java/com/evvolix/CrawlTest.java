/*
 * Feeds saved HTML straight to the crawler processors through App.page, then checks the articles,
 * videos and portal news that result. Pages a processor fetches by itself come from App.PAGES
 * through the proxy, so each test registers them first under their full url. The stored rows may
 * appear after process returns, so article and portal poll for up to 20 s before their final
 * fetch. The content checks show how each job cleans an article: images get width 100%, links
 * become plain text, and lists, tables and embeds are dropped or reduced.
 */
package com.evvolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evvolix.crawler.webmagic.arab.CNNArabicJob;
import com.evvolix.crawler.webmagic.economic.AlqiyadyEconomicJob;
import com.evvolix.crawler.webmagic.football.KoooraJob;
import com.evvolix.crawler.webmagic.health.DailymedicalInfoJob;
import com.evvolix.crawler.webmagic.science.IibelieveinsciScienceJob;
import com.evvolix.crawler.webmagic.science.Ra2ejScienceJob;
import com.evvolix.crawler.webmagic.video.NewsProcessor;
import com.evvolix.domain.Article;
import com.evvolix.domain.CrawlerHistory;
import com.evvolix.domain.News;
import com.evvolix.domain.Video;
import com.evvolix.quartz.job.CrawlerTimer;
import com.evvolix.quartz.job.NewsCrawlerTimer;
import com.evvolix.service.CrawlerQueue;
import com.evvolix.webmagic.AbstractWebmagicJop;
import com.evvolix.webmagic.job.AjelSa;
import com.evvolix.webmagic.job.AljazeeraNet;
import com.evvolix.webmagic.job.AlsharqNet;
import com.evvolix.webmagic.job.AlwatanComSa;
import com.evvolix.webmagic.job.RtCom;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;
import org.nutz.dao.Cnd;
import org.nutz.lang.Lang;
import org.nutz.lang.Mirror;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.Request;

/**
 * The crawlers, fed saved pages, through the crawler API into the database and the portal.
 */
public class CrawlTest {

	@BeforeClass
	public static void start() throws Exception {
		App.start();
	}

	private static Article article(String url) throws Exception {
		// The wait's result is ignored. A row that never arrives comes back as null and fails the
		// assertions that follow.
		App.await(() -> App.dao().fetch(Article.class, Cnd.where("url", "=", url)) != null, 20);
		return App.dao().fetch(Article.class, Cnd.where("url", "=", url));
	}

	private static News portal(String link) throws Exception {
		// The portal row is found by its link, which for videos is the video id.
		App.await(() -> App.mysadaDao().fetch(News.class, Cnd.where("link", "=", link)) != null, 20);
		return App.mysadaDao().fetch(News.class, Cnd.where("link", "=", link));
	}

	@Test
	public void newsTaskArticleReachesDatabaseAndPortal() throws Exception {
		// The CNN job must be one of the news timer's classes for this flow to be the one the task
		// runs.
		assertTrue(App.ioc(NewsCrawlerTimer.class).getJobClass().contains(CNNArabicJob.class));
		String url = "http://arabic.cnn.com/2026/12/01/story";
		// The article page is fetched through the proxy, so it is registered under its exact url
		// first.
		App.PAGES.put(url, "<html><body><div class='news-details clearfix'><h1>عنوان المقال</h1></div>"
				+ "<span class='news-date'>2026-12-01</span>"
				+ "<div class='article-img'><div><img data-maxwidth1139px='http://cnn.example/lead.jpg?w=1139'></div></div>"
				+ "<div class='article-left clearfix inline-image'><p dir=\"rtl\">الفقرة <span>الأولى</span></p>"
				+ "<p><a href='http://other.example'>رابط آخر</a></p><p>الفقرة الثانية<iframe src='http://v.example'></iframe></p></div>"
				+ "</body></html>");
		// The listing holds one link inside the news-content breakpoint block; processing it leads
		// to the article page above.
		new CNNArabicJob().process(App.page(new Request("http://arabic.cnn.com/middle_east"),
				"<div class='news-content breakpoint'><a href='" + url + "'>عنوان المقال</a></div>"));

		Article art = article(url);
		assertEquals("عنوان المقال", art.getTitle());
		assertEquals("1", art.getTag());
		// Traced: the lead image loses ?w=1139 and gets width 100%, and dir and the span are
		// removed. The paragraph holding only a link is dropped, and the iframe is removed.
		assertEquals("<img src=\"http://cnn.example/lead.jpg\" width=\"100%\"><p>الفقرة الأولى</p><p>الفقرة الثانية</p>", art.getContent());
		News news = portal(url);
		assertEquals("[\"1\"]", news.getCategories());
		// The date comes from the news-date span.
		assertEquals("2026-12-01", news.getFormatDate());
	}

	@Test
	public void crawlerTimerPairsSheetHostsWithJobsAndArticlesKeepTheirRowTag() throws Exception {
		// Writes three sheets. Row 0 holds the headers url and status, which FastExcel maps onto
		// the fields of SourceRow.
		try (XSSFWorkbook wb = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream("target/test-sources.xlsx")) {
			String[][][] sheets = { { { "saudi" }, { "http://www.ajel.sa/local/", "1" }, { "http://www.ajel.sa/sports/", "0" } },
					{ { "world" }, { "https://arabic.rt.com/world/", "1" } }, { { "arab" }, { "http://unknown.example/news/", "1" } } };
			for (String[][] rows : sheets) {
				XSSFSheet sheet = wb.createSheet(rows[0][0]);
				XSSFRow header = sheet.createRow(0);
				header.createCell(0).setCellValue("url");
				header.createCell(1).setCellValue("status");
				for (int i = 1; i < rows.length; i++) {
					XSSFRow row = sheet.createRow(i);
					row.createCell(0).setCellValue(rows[i][0]);
					// status is written as a numeric cell; DataFormatter reads 1 back as "1".
					row.createCell(1).setCellValue(Integer.parseInt(rows[i][1]));
				}
			}
			wb.write(out);
		}
		CrawlerTimer timer = App.ioc(CrawlerTimer.class);
		// The timer's private maps are read by reflection, with unchecked casts.
		Map<String, Class<?>> urlClass = (Map<String, Class<?>>) Mirror.me(timer).getValue(timer, "urlClass");
		Map<String, String[][]> urlParams = (Map<String, String[][]>) Mirror.me(timer).getValue(timer, "urlParams");
		// Hosts with a known job class are paired with it; the unknown host gets no entry.
		assertEquals(AjelSa.class, urlClass.get("www.ajel.sa"));
		assertEquals(RtCom.class, urlClass.get("arabic.rt.com"));
		assertFalse(urlClass.containsKey("unknown.example"));
		// The status-0 ajel row is absent. The status-1 row keeps its url, with "17" as its second
		// entry.
		String[][] rows = urlParams.get("www.ajel.sa");
		assertEquals(Arrays.asList("http://www.ajel.sa/local/", "17"), Arrays.asList(rows[0]));
		assertEquals(1, rows.length);

		// The job crawls its seed row: the link's image and the row's tag go with its article.
		AjelSa job = new AjelSa();
		// The seed request carries the SEED flag and the row's tag, which the job passes on to the
		// links it finds.
		Page seed = App.page(new Request(rows[0][0]).putExtra(AbstractWebmagicJop.SEED, true).putExtra(AbstractWebmagicJop.TAG, rows[0][1]),
				"<div class='views-row'><a href='http://www.ajel.sa/local/1'><img src='http://ajel.example/1.jpg'></a></div>");
		// On a seed page the job adds the listing's links as target requests; one here.
		job.process(seed);
		List<Request> links = seed.getTargetRequests();
		assertEquals(1, links.size());
		// The article page: b.jpg keeps its src, its size is replaced by width 100%, and the link
		// becomes text. The table is dropped, and the listing's image comes first.
		job.process(App.page(links.get(0), "<div class='field-name-hijri-date'>1448/6/1</div><div class='field-item even'><h2>خبر محلي</h2></div>"
				+ "<div class='field field-name-body field-type-text-with-summary field-label-hidden'><p><img src='b.jpg' width='300' height='200'>"
				+ "نص <a href='/x'>الخبر</a></p><table><tr><td>جدول</td></tr></table></div>"));
		Article art = article("http://www.ajel.sa/local/1");
		assertEquals("17", art.getTag());
		assertEquals("<p><img src=\"http://ajel.example/1.jpg\" width=\"100%\"></p><p><img src=\"b.jpg\" width=\"100%\">نص الخبر</p>",
				art.getContent().replaceAll("\\s*\n\\s*", ""));
		// The row's tag becomes the portal category.
		assertEquals("[\"17\"]", portal("http://www.ajel.sa/local/1").getCategories());
	}

	@Test
	public void youTubeVideoIsStoredListedAndPosted() throws Exception {
		// The info request the processor makes, with its exact query. The answer is form-encoded,
		// and iurl supplies the stored thumbnail.
		App.PAGES.put("http://www.youtube.com/get_video_info?video_id=abcDEF123&asv=3&el=detailpage&hl=en_us",
				"title=x&iurl=http%3A%2F%2Fi.ytimg.com%2Fvi%2FabcDEF123%2Fhqdefault.jpg");
		// The video id comes from the watch?v= link, and the title from the heading link's title
		// attribute.
		new NewsProcessor().process(App.page(new Request("https://www.youtube.com/user/RTarabic/videos"),
				"<div class=\"yt-lockup-dismissable\"><div class=\"yt-lockup-thumbnail\"><a href=\"/watch?v=abcDEF123\">"
						+ "<span><span><span><span><img src=\"http://i.ytimg.com/small.jpg\"></span></span></span></span></a></div>"
						+ "<div class=\"yt-lockup-content\"><h3><a title=\"نشرة الأخبار\" href=\"/watch?v=abcDEF123\">x</a></h3></div></div>"));
		App.await(() -> App.dao().fetch(Video.class, Cnd.where("url", "=", "abcDEF123")) != null, 20);
		Video video = App.dao().fetch(Video.class, Cnd.where("url", "=", "abcDEF123"));
		assertEquals("نشرة الأخبار", video.getTitle());
		assertEquals("http://i.ytimg.com/vi/abcDEF123/hqdefault.jpg", video.getImg());
		// The video is stored in category 22, and the portal post of type video carries 22 as its
		// sub-category.
		assertEquals(22, video.getCategory());
		News news = portal("abcDEF123");
		assertEquals("video", news.getPosttype());
		assertEquals("22", news.getSubCategories());
	}

	@Test
	public void keywordsAreTheRepeatedPairs() throws Exception {
		CrawlerQueue queue = App.ioc(CrawlerQueue.class);
		String text = "<p>فاز المنتخب بكأس العالم.</p><p>كأس العالم حدث كبير، ويشاهد كأس العالم الجميع.</p>";
		// With 2 and 2 the one result is the two-word phrase found three times in the text; no
		// other pair of words is repeated.
		assertEquals(Arrays.asList("كأس العالم"), queue.keyWords(2, 2, text));
		// Three-word runs repeated twice give one phrase. Text without repeats, or a length of 5,
		// gives an empty list.
		assertEquals(Arrays.asList("ويشاهد كأس العالم"), queue.keyWords(3, 2, "ويشاهد كأس العالم و ويشاهد كأس العالم"));
		assertTrue(queue.keyWords(2, 2, "لا شيء يتكرر هنا").isEmpty());
		assertTrue(queue.keyWords(5, 2, text).isEmpty());
	}

	@Test
	public void koooraArticlesAreReadFromThePageScripts() throws Exception {
		// The article is read from script variables: title, content, images and date.
		App.PAGES.put("http://m.kooora.com/?n=9001", "<html><body><script>var article_obj = {}; var article_title = 'هدف في الدقيقة الأخيرة';"
				+ " var article_content = '<p>فاز الفريق</p>'; var article_images = ['http://img.kooora.example/a.jpg']; var article_date = '2026-12-01';"
				+ "</script></body></html>");
		// The listing's news array gives n=9001 as the second entry, which leads to the article
		// url on the m. host.
		new KoooraJob().process(App.page(new Request("http://m.kooora.com/?n=0&o=n&pg=1"),
				"<html><body><script>var news = [0, 'n=9001', 0, 'http://img.kooora.example/t.jpg', 'هدف', 0, 0, 0, 0];</script></body></html>"));
		Article art = article("http://m.kooora.com/?n=9001");
		assertEquals("هدف في الدقيقة الأخيرة", art.getTitle());
		assertEquals("4", art.getTag());
		// The first entry of article_images leads the content.
		assertEquals("<p><img src=\"http://img.kooora.example/a.jpg\" width=\"100%\"></p><p>فاز الفريق</p>", art.getContent());
	}

	@Test
	public void listingsFollowTheirSectionLabels() throws Exception {
		String business = "http://www.alqiyady.com/business-and-finance/oil";
		App.PAGES.put(business, "<div class='row hdr_wrap'><h1>أسعار النفط</h1></div><div class='row dcption_wrap'><p>ارتفعت الأسعار</p></div>");
		// The https link is followed under http, the url the article is stored and found by. The
		// section label leads to tag "3".
		new AlqiyadyEconomicJob().process(App.page(new Request("https://www.alqiyady.com/business-and-finance/"),
				"<div class='thumbnail'><a href='https://www.alqiyady.com/business-and-finance/oil'><img src='//alqiyady.example/t.jpg'></a>"
						+ "<div class='label ctries'><span>مال وأعمال</span></div></div>"));
		assertEquals("3", article(business).getTag());

		// An item without a label is crawled as well.
		String science = "http://www.ra2ej.com/science/1";
		App.PAGES.put(science, "<div class='row hdr_wrap'><h1>كوكب جديد</h1></div><div class='row dcption_wrap'><p>نص علمي</p></div>");
		// The item has no section label, yet its article is still stored.
		new Ra2ejScienceJob().process(App.page(new Request("http://www.ra2ej.com/entertainment/"),
				"<div class='articl_box'><div class='thumbnail'><a href='" + science + "'>x</a></div></div>"));
		assertTrue(article(science).getContent().contains("<p>نص علمي</p>"));
	}

	@Test
	public void articleCleanupKeepsTheText() throws Exception {
		String sci = "http://www.ibelieveinsci.com/?p=1";
		App.PAGES.put(sci, "<section class='post-content'><h1>هل نعيش في محاكاة? (1)</h1><p>نص المقال</p></section>");
		new IibelieveinsciScienceJob().process(App.page(new Request("http://www.ibelieveinsci.com/?cat=9"),
				"<div class='post-image'><a href='" + sci + "'><img src='http://ibis.example/1.jpg'></a></div>"));
		// The h1 does not appear in the content; the listing image leads it.
		assertEquals("<p><img src=\"http://ibis.example/1.jpg\" width=\"100%\"></p><p>نص المقال</p>", article(sci).getContent());

		String health = "http://www.dailymedicalinfo.com/view-article/1/";
		App.PAGES.put(health, "<h1 class='name post-title entry-title'><span itemprop='name'>فوائد الماء</span></h1>"
				+ "<div class='entry'><p><img src='http://dmi.example/a.jpg'></p><ul><li>أولا</li></ul><p>اشرب الماء يوميا</p><ul><li>ثانيا</li></ul></div>");
		new DailymedicalInfoJob().process(App.page(new Request("http://www.dailymedicalinfo.com/news/"),
				"<div id='masonry-grid'><article><h2><a href='" + health + "'>x</a></h2></article></div>"));
		// The lists are dropped, and the image paragraph gets width 100%.
		assertEquals("<p><img src=\"http://dmi.example/a.jpg\" width=\"100%\"></p><p>اشرب الماء يوميا</p>", article(health).getContent().trim());

		// Tables become their image; one without an image goes.
		String world = "http://www.aljazeera.net/news/2026/summit";
		// An article page is processed directly, with its tag given as a request extra.
		new AljazeeraNet().process(App.page(new Request(world).putExtra(AbstractWebmagicJop.TAG, "1"),
				"<hgroup><h1 class='heading-story'>قمة عربية</h1></hgroup><div id='DynamicContentContainer'><p>فقرة</p>"
						+ "<table><tr><td>بلا صورة</td></tr></table><table><tr><td><img src='http://cdn.aljazeera.example/t.jpg'></td></tr></table></div>"));
		// The table without an image is dropped, and the other becomes an image paragraph.
		assertEquals("<p>فقرة</p><p><img src=\"http://cdn.aljazeera.example/t.jpg\" width=\"100%\"></p>",
				article(world).getContent().replaceAll(">\\s+<", "><").trim());
	}

	@Test
	public void pagesWithoutAnArticlePostNothing() throws Exception {
		// No assertion follows; this call must only not throw.
		new AlsharqNet().process(App.page(new Request("http://www.alsharq.net/list"), "<div id='main'><div><p>قائمة</p></div></div>"));

		AlwatanComSa alwatan = new AlwatanComSa();
		String list = "http://www.alwatan.com.sa/local/list";
		// A list page has the category span but no content block.
		alwatan.process(App.page(new Request(list).putExtra(AbstractWebmagicJop.TAG, "17"),
				"<span id='ctl00_cphArticleDetail_lblCategory'>قائمة محليات</span>"));
		String story = "http://www.alwatan.com.sa/local/1";
		alwatan.process(App.page(new Request(story).putExtra(AbstractWebmagicJop.TAG, "17"),
				"<span id='ctl00_cphArticleDetail_lblCategory'>خبر محلي من الوطن</span><div id='dvContentToPrint2'><p>نص الخبر</p></div>"));
		// Waiting for the story's article gives the list page time to be handled before the
		// absence of its history row, keyed by sha1 of the url, is asserted.
		article(story);
		assertEquals(0, App.dao().count(CrawlerHistory.class, Cnd.where("url", "=", Lang.sha1(list))));
	}
}
