/*
 * FreeMarker views under /api: news_view loads a News record by its numeric id, and art_view loads
 * an Article by matching the id column against the path segment.
 */
package com.evvolix.module;

import com.evvolix.domain.Article;
import com.evvolix.domain.News;
import com.evvolix.service.ArticleService;
import com.evvolix.service.NewsService;

import org.nutz.dao.Cnd;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@IocBean
@At("/api")
public class NewsModule {
	@Inject
	private NewsService newsService;

	@Inject
	private ArticleService articleService;

	@At("/news/view/?")
	@Ok("fm:template.front.mysada.views")
	public News news_view(long id) {
		// The path segment is converted to a long before it is passed to fetch.
		return newsService.fetch(id);
	}

	@At("/art/view/?")
	@Ok("fm:template.front.views")
	public Article art_view(String id) {
		return articleService.fetch(Cnd.where("id", "=", id));
	}

}
