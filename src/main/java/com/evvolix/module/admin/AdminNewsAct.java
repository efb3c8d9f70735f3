/*
 * Admin actions for news articles under /admin/news. list and recommend_list page through News
 * rows limited to posttype "article", and store the category choices, an action name and the
 * search inputs as request attributes for the shared list template. recommend_list builds its
 * condition step by step from optional status, category and keyword filters: the first filter
 * present starts a Cnd with where, and each later one is chained with and. edit loads one article
 * together with its category choices, o_update changes only the status column, and delete removes
 * rows by id.
 */
package com.evvolix.module.admin;

import com.evvolix.common.Message;
import com.evvolix.common.page.Pagination;
import com.evvolix.domain.News;
import com.evvolix.domain.NewsCategory;
import com.evvolix.service.NewsCategoryService;
import com.evvolix.service.NewsService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.integration.shiro.annotation.NutzRequiresPermissions;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.Param;

@IocBean
@At("/admin/news")
public class AdminNewsAct {

    @Inject
    private NewsService newsService;
    @Inject
    private NewsCategoryService newsCategoryService;

    @At
    @Ok("fm:template.admin.news.list")
    @NutzRequiresPermissions(value = "admin.news:view", name = "查看列表", tag = "新闻", enable = true)
    public Pagination<News> list(@Param(value = "pageNumber", df = "1") int pageNumber,
            @Param("keys") String keys, HttpServletRequest req) {
        // Only categories with status 1 are offered as filter tags on this page.
        req.setAttribute("tags", newsCategoryService.query(Cnd.where("status", "=", 1)));
        // recommend_list renders the same template and sets its own action value, so this value
        // marks which route produced the page.
        req.setAttribute("action", "list.rk");
        req.setAttribute("keys", keys);
        // Blank keys (null, empty or whitespace) filter on posttype alone; keys "tax" adds title
        // like "%tax%". Because the keys sit inside a LIKE pattern, a % or _ in them acts as a
        // wildcard.
        return newsService.getPagination(pageNumber, StringUtils.isBlank(keys) ? Cnd.where("posttype", "=",
                "article") : Cnd.where("title", "like", "%" + keys + "%").and("posttype", "=", "article"));
    }

    @At
    @Ok("fm:template.admin.news.edit")
    @NutzRequiresPermissions(value = "admin.news:edit", name = "编辑", tag = "新闻", enable = true)
    public List<NewsCategory> edit(long id, HttpServletRequest req) {
        // The article goes into the "news" attribute, while the returned model is the list of
        // active article categories.
        News news = newsService.fetch(id);
        List<NewsCategory> list = newsCategoryService.query(Cnd.where("status", "=", 1).and("posttype", "=", "article"));
        req.setAttribute("news", news);
        return list;
    }

    @At
    @Ok("json")
    @RequiresPermissions("admin.news:update")
    public Message o_update(@Param("::news.") News news, HttpServletRequest req) {
        // Only status is written, through a Chain matched on id, so any other field bound from the
        // form is ignored.
        newsService.update(Chain.make("status", news.getStatus()), Cnd.where("id", "=", news.getId()));
        return Message.success("admin.message.success", req);
    }

    @At
    @Ok("json")
    @NutzRequiresPermissions(value = "admin.news:delete", name = "删除", tag = "新闻", enable = true)
    public Message delete(@Param("id") String id, HttpServletRequest req) {
        newsService.clear(Cnd.where("id", "=", id));
        return Message.success("admin.message.success", req);
    }

    @At
    @Ok("fm:template.admin.news.list")
    @NutzRequiresPermissions(value = "admin.news:view", name = "查看列表", tag = "新闻", enable = false)
    public Pagination<News> recommend_list(@Param(value = "pageNumber", df = "1") int pageNumber,
            @Param("keys") String keys, @Param("status") String status, @Param("category") String category, HttpServletRequest req) {
        // Unlike list, this page offers only active top-level categories, those with parent 0.
        req.setAttribute("tags", newsCategoryService.query(Cnd.where("status", "=", 1).and("parent", "=", 0)));
        Cnd cnd = null;
        if (StringUtils.isNotBlank(status)) {
            // A non-numeric status such as "a" makes the Integer constructor throw
            // NumberFormatException.
            cnd = Cnd.where("status", "=", new Integer(status));
        }
        if (StringUtils.isNotBlank(category)) {
            if (cnd == null) {
                // The category is wrapped as a JSON-style array: category "5" gives ["5"] as the
                // value, passed as a parameter, compared with categories.
                cnd = Cnd.where("categories", "=", new StringBuffer().append("[").append('"')
                        .append(category).append('"').append("]").toString());
            } else {
                // Cnd.and adds the clause to the existing condition, so cnd needs no reassignment
                // here; status "1" with category "5" gives status = 1 and categories = ["5"].
                cnd.and("categories", "=", new StringBuffer().append("[").append('"').append(category)
                        .append('"').append("]").toString());
            }
        }

        // The keyword clause matches the one in list, with % added on both sides.
        if (StringUtils.isNotBlank(keys)) {
            if (cnd == null) {
                cnd = Cnd.where("title", "like", "%" + keys + "%");
            } else {
                cnd.and("title", "like", "%" + keys + "%");
            }
        }

        // The posttype clause always comes last, so a request with no filters still pages only
        // article rows.
        if (cnd == null) {
            cnd = Cnd.where("posttype", "=", "article");
        } else {
            cnd.and("posttype", "=", "article");
        }
        Pagination<News> list = newsService.getPagination(pageNumber, cnd);
        // The filter inputs are echoed back so the template can show them and keep them in its
        // paging links.
        req.setAttribute("action", "recommend_list.rk");
        req.setAttribute("status", status);
        req.setAttribute("keys", keys);
        req.setAttribute("category", category);
        return list;
    }
}
