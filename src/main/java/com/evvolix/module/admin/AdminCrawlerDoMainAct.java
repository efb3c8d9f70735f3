/*
 * Admin actions for crawler site records under /admin/mysada/domain. list and edit hand their
 * model to FreeMarker templates, while o_save and update return a JSON Message built from a
 * message key and the request. The page actions declare their permission with
 * NutzRequiresPermissions, which also gives it a display name and tag, and the JSON actions check
 * the same strings through Shiro's RequiresPermissions. Saving refuses a name already stored, and
 * updating needs an existing id.
 */
package com.evvolix.module.admin;

import com.evvolix.common.Message;
import com.evvolix.common.page.Pagination;
import com.evvolix.domain.CrawlerDoMain;
import com.evvolix.service.CrawlerDoMainService;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.integration.shiro.annotation.NutzRequiresPermissions;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Lang;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.Param;

@IocBean
@At("/admin/mysada/domain")
public class AdminCrawlerDoMainAct {

	@Inject
	private CrawlerDoMainService crawlerDoMainService;

	@At
	@Ok("fm:template.admin.mysada.domain.list")
	@NutzRequiresPermissions(value = "admin.crawler.mysada:domain.view", name = "浏览站点", tag = "采集站点管理", enable = true)
	public Pagination<CrawlerDoMain> list(@Param(value = "pageNumber", df = "1") int pageNumber) {
		// pageNumber falls back to 1 when the parameter is absent, and no query condition is
		// passed.
		return crawlerDoMainService.getPagination(pageNumber, null);
	}

	@At
	@Ok("fm:template.admin.mysada.domain.add")
	@NutzRequiresPermissions(value = "admin.crawler.mysada:domain.add", name = "添加站点", tag = "采集站点管理", enable = true)
	public void add() {
	}

	@At
	@Ok("json")
	@RequiresPermissions("admin.crawler.mysada:domain.add")
	public Message o_save(@Param("::dm.") CrawlerDoMain dm, HttpServletRequest req) {
		CrawlerDoMain existing = crawlerDoMainService.fetch(Cnd.where("name", "=", dm.getName()));
		// Nutz's Lang.isEmpty counts null as empty, so a name with no stored match goes on to the
		// insert.
		if (Lang.isEmpty(existing)) {
			crawlerDoMainService.insert(dm);
			return Message.success("admin.message.success", req);
		}
		// A name that is already stored writes nothing and returns the duplicate error key.
		return Message.error("admin.message.duplicate", req);
	}

	@At
	@Ok("fm:template.admin.mysada.domain.edit")
	@NutzRequiresPermissions(value = "admin.crawler.mysada:domain.edit", name = "编辑站点", tag = "采集站点管理", enable = true)
	public CrawlerDoMain edit(@Param("id") long id) {
		return crawlerDoMainService.fetch(id);
	}

	@At
	@Ok("json")
	@RequiresPermissions("admin.crawler.mysada:domain.edit")
	public Message update(@Param("::dm.") CrawlerDoMain dm, HttpServletRequest req) {
		// The id comes from the bound form, so the record must already exist before update
		// overwrites it.
		CrawlerDoMain existing = crawlerDoMainService.fetch(dm.getId());
		if(!Lang.isEmpty(existing)){
			crawlerDoMainService.update(dm);
			return Message.success("admin.message.success", req);
		}
		// An unknown id is not inserted as new; the caller gets the blank error key instead.
		return Message.error("admin.message.blank", req);
	}
}
