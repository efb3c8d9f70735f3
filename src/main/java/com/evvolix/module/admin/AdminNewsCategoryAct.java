/*
 * Lists news categories under /admin/news_category. The page shows only rows with status 1 and
 * parent 0, in pages, and pageNumber defaults to 1.
 */
package com.evvolix.module.admin;

import com.evvolix.common.page.Pagination;
import com.evvolix.domain.NewsCategory;
import com.evvolix.service.NewsCategoryService;

import org.nutz.dao.Cnd;
import org.nutz.integration.shiro.annotation.NutzRequiresPermissions;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.Param;

@IocBean
@At("/admin/news_category")
public class AdminNewsCategoryAct {

    @Inject
    private NewsCategoryService newsCategoryService;

    @At
    @Ok("fm:template.admin.news.category_list")
    @NutzRequiresPermissions(value = "admin.news:view", name = "查看列表", tag = "新闻", enable = false)
    public Pagination<NewsCategory> list(@Param(value = "pageNumber", df = "1") int pageNumber) {
        return newsCategoryService.getPagination(pageNumber, Cnd.where("status", "=", 1).and("parent", "=", 0));
    }
}
