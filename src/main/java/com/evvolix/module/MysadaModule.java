/*
 * Receives posted articles at /api/mysada/report and stores each new one. It keys every report on
 * the SHA-1 of its URL: if a CrawlerHistory row already has that hash or the same title, the
 * report is dropped. Otherwise it writes a history row and then an article row. main prints SQL
 * update statements built from TagType values.
 */
package com.evvolix.module;

import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.domain.Article;
import com.evvolix.domain.CrawlerHistory;
import com.evvolix.service.ArticleService;

import java.io.UnsupportedEncodingException;

import org.nutz.aop.interceptor.async.Async;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Lang;
import org.nutz.log.Log;
import org.nutz.log.Logs;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.POST;
import org.nutz.mvc.annotation.Param;

@IocBean
@At("/api/mysada")
public class MysadaModule {
	private static final Log log = Logs.get();
	@Inject
	private ArticleService articleService;
	@Inject
	private Dao dao;

	@At
	@Ok("raw")
	@POST
	public void report(@Param("title") String title, @Param("content") String content, @Param("image") String image,
			@Param("url") String url, @Param("time") String time, @Param("tag") String tag, @Param("text") String text)
			throws UnsupportedEncodingException {
		// Only the SHA-1 hash of the URL is stored and compared, not the URL text.
		String sha1 = Lang.sha1(url);
		if (log.isDebugEnabled()) {
			log.debug(url);
		}

		// The lookup runs under an instance-wide lock; the IocBean is a singleton by default, so
		// all requests share this lock.
		synchronized (lock) {

			// A match on either the URL hash or the title is enough to skip the report.
			CrawlerHistory hist = dao.fetch(CrawlerHistory.class,
					Cnd.where("url", "=", sha1).or("title", "=", title));
			if (!Lang.isEmpty(hist)) {
				return;
			}
		}
		// The history row stores the hash, while the article keeps the original URL.
		addHistory(dao, title, sha1);
		addArticle(articleService, title, content, tag, image, url);
	}

	/**
	 * Serves as the monitor for the duplicate check in report.
	 */
	private Object lock = new Object();

	@Async
	public void addHistory(Dao dao, String title, String url) {
		dao.insert(new CrawlerHistory(url, title));
	}

	@Async
	public void addArticle(ArticleService articleService, String title, String content, String tag, String img,
			String url) {
		Article art = new Article(title, content, tag, img, url);
		articleService.insert(art);
	}

	/**
	 * Prints one UPDATE statement per TagType, setting both name and c_name to the tag's name
	 * where id equals tag.tag.
	 */
	public static void main(String[] args) {
		TagType[] types = TagType.values();
		for (TagType tag : types) {
			System.out.println("update article_category set name ='" + tag.getName() + "',c_name='" + tag.getName()
					+ "' where id=" + tag.tag + ";");
		}
	}
}
