/*
 * Drives the admin pages of the running application over HTTP and checks what they change in the
 * two databases and in the Quartz scheduler. Each test acts through json or page, which post or
 * get as the admin account, and then reads rows back through App.dao or App.mysadaDao. All test
 * classes share one server and one pair of databases, started once by App.start, so rows written
 * by one test remain for the others. For that reason each test looks its rows up by names that no
 * other test uses.
 */
package com.evvolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evvolix.crawler.webmagic.arab.CNNArabicJob;
import com.evvolix.domain.CrawlerDoMain;
import com.evvolix.domain.CrawlerRules;
import com.evvolix.domain.Faq;
import com.evvolix.domain.News;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.nutz.dao.Cnd;
import org.nutz.json.Json;
import org.nutz.lang.Files;
import org.nutz.lang.util.NutMap;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.impl.matchers.GroupMatcher;

/**
 * The admin pages, called over HTTP as the admin account.
 */
public class AdminTest {

	/**
	 * User name handed to App.get and App.post; send turns it into Basic credentials that use the
	 * same word as the password.
	 */
	private static final String ADMIN = "admin";

	@BeforeClass
	public static void start() throws Exception {
		// App.start returns at once after its first successful run, so every test class may call
		// it in its own setup.
		App.start();
	}

	/**
	 * Posts the name, value pairs as the admin and parses the body as a JSON map. The tests read
	 * success or message from it; the status code is never checked here.
	 */
	private static NutMap json(String path, String... form) throws Exception {
		return Json.fromJson(NutMap.class, App.post(path, ADMIN, form).body());
	}

	/**
	 * Only the body is kept, because the tests look in it for exact HTML fragments such as a table
	 * cell or an input value.
	 */
	private static String page(String path) throws Exception {
		return App.get(path, ADMIN).body();
	}

	@Test
	public void loginAndPermissionsAreAsked() throws Exception {
		// A call without credentials gets 401. The viewer account may read a list (200), but its
		// save and the rule form are answered with a redirect (302), and the final count shows
		// that the refused save stored no row.
		assertEquals(401, App.get("/admin/faq/list", null).statusCode());
		assertEquals(200, App.get("/admin/faq/list", "viewer").statusCode());
		assertEquals(302, App.post("/admin/faq/o_save", "viewer", "faq.title", "refused").statusCode());
		assertEquals(302, App.get("/admin/mysada/rule/add", "viewer").statusCode());
		assertEquals(0, App.dao().count(Faq.class, Cnd.where("title", "=", "refused")));
	}

	@Test
	public void crawlerDomains() throws Exception {
		// A new name is saved with the success message. Saving the same name again returns the
		// duplicate-name message instead of adding a second row.
		assertEquals("操作成功", json("/admin/mysada/domain/o_save", "dm.name", "cnn", "dm.url", "http://arabic.cnn.com").getString("message"));
		assertEquals("名称已存在", json("/admin/mysada/domain/o_save", "dm.name", "cnn").getString("message"));
		CrawlerDoMain dm = App.dao().fetch(CrawlerDoMain.class, Cnd.where("name", "=", "cnn"));
		assertTrue(page("/admin/mysada/domain/list").contains("<td>http://arabic.cnn.com</td>"));
		assertTrue(page("/admin/mysada/domain/edit?id=" + dm.getId()).contains("value=\"cnn\""));
		// update finds the row by dm.id and renames it. The fetch that follows checks the stored
		// name, not just the answer.
		assertTrue(json("/admin/mysada/domain/update", "dm.id", "" + dm.getId(), "dm.name", "cnn arabic").getBoolean("success"));
		assertEquals("cnn arabic", App.dao().fetch(CrawlerDoMain.class, dm.getId()).getName());
		// An id with no row (99999) is answered with the not-found message, not with success.
		assertEquals("记录不存在", json("/admin/mysada/domain/update", "dm.id", "99999", "dm.name", "x").getString("message"));
		assertTrue(page("/admin/mysada/domain/add").contains("name=\"dm.name\""));
	}

	@Test
	public void crawlerRulesAreScheduledOnTheirCron() throws Exception {
		// The domain is inserted directly so that the rule form lists it by name as an option.
		CrawlerDoMain dm = new CrawlerDoMain();
		dm.setName("rules site");
		dm = App.dao().insert(dm);
		assertTrue(page("/admin/mysada/rule/add").contains(">rules site</option>"));
		// rule.pkg names the class the scheduler is to run. rule.cron is a Quartz expression with
		// seconds first, so this one fires at 03:00 every day.
		String[] rule = { "rule.name", "cnn rule", "rule.crawlerDomainyId", "" + dm.getId(), "rule.cron", "0 0 3 * * ?", "rule.pkg",
				CNNArabicJob.class.getName(), "rule.enable", "true" };
		assertTrue(json("/admin/mysada/rule/o_save", rule).getBoolean("success"));
		// The same form a second time fails, because a rule name can be saved only once.
		assertFalse(json("/admin/mysada/rule/o_save", rule).getBoolean("success"));
		long id = App.dao().fetch(CrawlerRules.class, Cnd.where("name", "=", "cnn rule")).getId();

		// A rule never started can be edited and stopped.
		assertTrue(json("/admin/mysada/rule/o_update", "rule.id", "" + id, "rule.name", "cnn rule", "rule.crawlerDomainyId", "" + dm.getId(),
				"rule.cron", "0 0 5 * * ?", "rule.pkg", CNNArabicJob.class.getName(), "rule.enable", "true").getBoolean("success"));
		// The update moved the cron from 03:00 to 05:00 while the rule had never been started.
		assertEquals("0 0 5 * * ?", App.dao().fetch(CrawlerRules.class, id).getCron());
		assertTrue(json("/admin/mysada/rule/stop?id=" + id).getBoolean("success"));

		// The job checks below read the scheduler held by the application's Ioc container.
		Scheduler scheduler = App.ioc(Scheduler.class);
		assertTrue(json("/admin/mysada/rule/start?id=" + id).getBoolean("success"));
		CrawlerRules started = App.dao().fetch(CrawlerRules.class, id);
		assertTrue(started.isTaskOn());
		// start stores the job's name in the rule's task field. The job is then found under that
		// name in the group DEFAULT and runs the class given in rule.pkg.
		JobKey key = new JobKey(started.getTask(), "DEFAULT");
		assertEquals(CNNArabicJob.class, scheduler.getJobDetail(key).getJobClass());
		assertTrue(page("/admin/mysada/rule/list").contains("<td>" + started.getTask() + "</td>"));
		// The public task list needs no login and names the group of the scheduled jobs.
		assertTrue(App.get("/api/v2/tasks", null).body().contains("DEFAULT"));

		// Starting it again replaces its job.
		assertTrue(json("/admin/mysada/rule/start?id=" + id).getBoolean("success"));
		// After the second start the old key no longer exists, but the stored task name does. So
		// each start registers the job under a new name, and the tests must read the name again
		// after every start.
		assertFalse(scheduler.checkExists(key));
		key = new JobKey(App.dao().fetch(CrawlerRules.class, id).getTask(), "DEFAULT");
		assertTrue(scheduler.checkExists(key));

		// stop both removes the job and clears taskOn on the row.
		assertTrue(json("/admin/mysada/rule/stop?id=" + id).getBoolean("success"));
		assertFalse(scheduler.checkExists(key));
		assertFalse(App.dao().fetch(CrawlerRules.class, id).isTaskOn());

		// Editing unschedules the rule and saves it switched off.
		json("/admin/mysada/rule/start?id=" + id);
		// The key of the job from this fresh start is kept, so the check after the edit can show
		// that this job is gone.
		key = new JobKey(App.dao().fetch(CrawlerRules.class, id).getTask(), "DEFAULT");
		// The edit form shows the cron that was last saved, 05:00.
		assertTrue(page("/admin/mysada/rule/edit?id=" + id).contains("value=\"0 0 5 * * ?\""));
		assertTrue(json("/admin/mysada/rule/o_update", "rule.id", "" + id, "rule.name", "cnn rule", "rule.cron", "0 0 4 * * ?", "rule.pkg",
				CNNArabicJob.class.getName(), "rule.enable", "true").getBoolean("success"));
		// Saving an edit removes the running job and stores the rule with taskOn false. The new
		// 04:00 cron is kept but is not scheduled.
		assertFalse(scheduler.checkExists(key));
		CrawlerRules updated = App.dao().fetch(CrawlerRules.class, id);
		assertFalse(updated.isTaskOn());
		assertEquals("0 0 4 * * ?", updated.getCron());
		// An unknown rule id gets the same not-found message as an unknown domain.
		assertEquals("记录不存在", json("/admin/mysada/rule/o_update", "rule.id", "99999", "rule.name", "x").getString("message"));
	}

	@Test
	public void disabledRulesAndUnknownClassesAreNotScheduled() throws Exception {
		// Without rule.enable this rule is saved as disabled.
		json("/admin/mysada/rule/o_save", "rule.name", "off", "rule.cron", "0 0 3 * * ?", "rule.pkg", CNNArabicJob.class.getName());
		// A class name that cannot be loaded.
		json("/admin/mysada/rule/o_save", "rule.name", "unknown", "rule.cron", "0 0 3 * * ?", "rule.pkg", "com.evvolix.NoSuchJob", "rule.enable",
				"true");
		// News is a class that exists but is not a job.
		json("/admin/mysada/rule/o_save", "rule.name", "no job", "rule.cron", "0 0 3 * * ?", "rule.pkg", News.class.getName(), "rule.enable",
				"true");
		// The job count is taken first so that the final check shows that none of the three starts
		// added a job.
		int jobs = App.ioc(Scheduler.class).getJobKeys(GroupMatcher.jobGroupEquals("DEFAULT")).size();
		for (String name : new String[] { "off", "unknown", "no job" }) {
			// Each start is answered but leaves taskOn false.
			json("/admin/mysada/rule/start?id=" + App.dao().fetch(CrawlerRules.class, Cnd.where("name", "=", name)).getId());
			assertFalse(App.dao().fetch(CrawlerRules.class, Cnd.where("name", "=", name)).isTaskOn());
		}
		assertEquals(jobs, App.ioc(Scheduler.class).getJobKeys(GroupMatcher.jobGroupEquals("DEFAULT")).size());
	}

	@Test
	public void faqs() throws Exception {
		// FAQ titles and bodies are Arabic text with HTML, which the list, the form and the export
		// must keep unchanged.
		assertTrue(json("/admin/faq/o_save", "faq.title", "سؤال", "faq.content", "<p>جواب</p>").getBoolean("success"));
		Faq faq = App.dao().fetch(Faq.class, Cnd.where("title", "=", "سؤال"));
		assertTrue(page("/admin/faq/list").contains("<td>سؤال</td>"));
		assertTrue(page("/admin/faq/edit?id=" + faq.getId()).contains("value=\"سؤال\""));
		// The update replaces both title and content. The exported view below must show the new
		// content.
		assertTrue(json("/admin/faq/o_update", "faq.id", "" + faq.getId(), "faq.title", "سؤال آخر", "faq.content", "<p>جواب آخر</p>")
				.getBoolean("success"));
		assertEquals("سؤال آخر", App.dao().fetch(Faq.class, faq.getId()).getTitle());

		// The output folder is emptied first, so the file checks below can only be met by this
		// export.
		Files.deleteDir(new File("target/test-faq"));
		// The export answers success at once. Its files are then polled for up to 10 s each, since
		// they may appear after the answer.
		assertTrue(json("/admin/faq/save2json").getBoolean("success"));
		File view = new File("target/test-faq/view/" + faq.getId() + ".html");
		assertTrue(App.await(view::isFile, 10));
		assertTrue(App.await(() -> Files.read(view).contains("<p>جواب آخر</p>"), 10));
		assertTrue(Files.read("target/test-faq/list.json").contains("http://127.0.0.1:18080/faq/view/" + faq.getId() + ".html"));

		assertTrue(json("/admin/faq/delete?id=" + faq.getId()).getBoolean("success"));
		// A deleted FAQ can no longer be fetched.
		assertEquals(null, App.dao().fetch(Faq.class, faq.getId()));
	}

	/**
	 * Inserts a portal article straight into the mysada database. The category is stored as a
	 * one-element JSON array string, for example ["4"] for "4".
	 */
	private static News news(String title, int status, String category) {
		News news = new News();
		news.setTitle(title);
		news.setStatus(status);
		news.setPosttype("article");
		news.setCategories("[\"" + category + "\"]");
		return App.mysadaDao().insert(news);
	}

	private static int rows(String page) {
		// Counts table rows by the "<tr><td>" marker. With limit -1 trailing empty pieces are
		// kept, so n markers always give n + 1 pieces: "a<tr><td>b<tr><td>" splits into 3, and the
		// method returns 2.
		return page.split("<tr><td>", -1).length - 1;
	}

	@Test
	public void portalNewsAndCategories() throws Exception {
		// Three rows: two "admin cup" items in category 4 with status 0 and 1, and one item in
		// category 3 with status 1.
		News cup = news("admin cup final", 0, "4");
		news("admin cup draw", 1, "4");
		news("admin oil price", 1, "3");
		assertTrue(page("/admin/news/list").contains("<td>admin oil price</td>"));
		// keys matches titles, so both cup items are listed and the oil item is not.
		assertEquals(2, rows(page("/admin/news/list?keys=admin+cup")));
		// status 1 together with category 4 leaves only the draw. Category 4 alone gives final and
		// draw, and status 1 alone gives draw and oil.
		assertEquals(1, rows(page("/admin/news/recommend_list?keys=admin&status=1&category=4")));
		assertEquals(2, rows(page("/admin/news/recommend_list?keys=admin&category=4")));
		assertEquals(2, rows(page("/admin/news/recommend_list?keys=admin&status=1")));
		// The chosen category comes back preselected in the filter's select.
		assertTrue(page("/admin/news/recommend_list?keys=admin&category=4").contains("value=\"4\" selected"));
		// %27 is a quote, so the category value is 4'. The page still renders its option list, and
		// it matches no row.
		String quoted = page("/admin/news/recommend_list?keys=admin&category=4%27");
		assertTrue(quoted.contains("value=\"4\""));
		assertEquals(0, rows(quoted));

		assertTrue(page("/admin/news/edit?id=" + cup.getId()).contains("<h1>admin cup final</h1>"));
		// The update saves the status but not the posted title: the title stays as it was
		// inserted.
		assertTrue(json("/admin/news/o_update", "news.id", "" + cup.getId(), "news.status", "1", "news.title", "ignored").getBoolean("success"));
		News updated = App.mysadaDao().fetch(News.class, cup.getId());
		assertEquals(1, updated.getStatus());
		assertEquals("admin cup final", updated.getTitle());
		assertTrue(json("/admin/news/delete?id=" + cup.getId()).getBoolean("success"));
		assertEquals(null, App.mysadaDao().fetch(News.class, cup.getId()));

		// The category list page shows 17 rows.
		assertEquals(17, rows(page("/admin/news_category/list")));
	}
}
