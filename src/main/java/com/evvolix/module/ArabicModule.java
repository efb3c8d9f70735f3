/*
 * JSON and template endpoints under /api/v2 for FAQs, crawl task names and video lists. videoList
 * keeps a page counter in the HTTP session and reads eight videos from the database on a randomly
 * chosen page. getYouTubeId pulls a video id out of several YouTube URL shapes.
 */
package com.evvolix.module;

import com.evvolix.domain.CompareTip;
import com.evvolix.domain.Faq;
import com.evvolix.domain.Video;
import com.evvolix.service.CrawlerRulesService;
import com.evvolix.service.FaqService;
import com.evvolix.service.VideoService;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpSession;

import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Lang;
import org.nutz.lang.random.R;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.Scope;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Attr;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.POST;

@IocBean
@At("/api/v2")
public class ArabicModule {
	@Inject
	private Dao dao;
	@Inject
	private VideoService videoService;
	@Inject
	private CrawlerRulesService crawlerRulesService;
	@Inject
	private FaqService faqService;

	@At("/faq/view/?")
	@Ok("fm:template.front.faq.view")
	public Faq faq(String id) {
		// The path segment is matched against the id column as it arrives.
		return faqService.fetch(Cnd.where("id", "=", id));
	}

	@At
	@Ok("json")
	public List<String> tasks() {
		return crawlerRulesService.tasks();
	}

	@At("/video/list/?")
	@Ok("json")
	@POST
	public List<NutMap> videoList(int category, @Attr(scope = Scope.SESSION, value = "page") Integer page,
			HttpSession session) {
		// The session counter starts at 1 on the first call and goes up by one on each later call
		// in the same session.
		if (page == null) {
			page = 1;
		} else {
			page++;
		}
		// This random number, not the session counter, picks which page of results the query
		// returns.
		int p = R.random(1, 8);
		System.out.println("videoList page = " + page + ", sessionid =  " + session.getId());
		session.setAttribute("page", page);
		// Cnd.limit(p, 8) reads page p with eight rows per page, filtered by category and sorted
		// oldest createTime first.
		List<Video> list = dao.query(Video.class, Cnd.where("category", "=", category).limit(p, 8).asc("createTime"));
		List<NutMap> videos = new ArrayList<>();
		if (!Lang.isEmpty(list)) {
			for (Video video : list) {
				// Each video becomes a map with fixed like = 2 and icon = "youtube" next to its
				// own url, id, title and image.
				videos.add(NutMap.NEW().addv("like", 2).addv("icon", "youtube").addv("url", video.getUrl())
						.addv("id", video.getId()).addv("title", video.getTitle()).addv("img", video.getImg()));
			}
		}
		return videos;
	}

	private String getYouTubeId(String youTubeUrl) {
		String pattern = "(?<=youtu.be/|watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*";
		Pattern compiledPattern = Pattern.compile(pattern);
		Matcher matcher = compiledPattern.matcher(youTubeUrl);
		if (matcher.find()) {
			return matcher.group();
		} else {
			// When nothing matches, the literal "error" is returned instead of null.
			return "error";
		}
	}

	@At("/video/categories")
	@Ok("json:{autoUnicode:true}")
	@POST
	public List<CompareTip> categories() {
		return videoService.getCategories();
	}

}
