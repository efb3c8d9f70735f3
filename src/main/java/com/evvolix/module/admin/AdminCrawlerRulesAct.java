/*
 * Admin actions for crawler rules under /admin/mysada/rule, following the same list, add, save,
 * edit and update pattern as the site actions, with start and stop added to drive a rule's
 * scheduled task through CrawlerRulesService. The add and edit pages also receive every crawler
 * site from CrawlerDoMainService, so the form can offer them as choices. An update removes the
 * rule's current task and stores the rule with its task switched off and an empty task value, so
 * the task has to be started again after an edit. These rule actions check the same permission
 * strings as the site actions.
 */
package com.evvolix.module.admin;

import com.evvolix.common.Message;
import com.evvolix.common.page.Pagination;
import com.evvolix.domain.CrawlerDoMain;
import com.evvolix.domain.CrawlerRules;
import com.evvolix.service.CrawlerDoMainService;
import com.evvolix.service.CrawlerRulesService;

import java.util.List;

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
@At("/admin/mysada/rule")
public class AdminCrawlerRulesAct {

	@Inject
	private CrawlerRulesService crawlerRulesService;
	@Inject
	private CrawlerDoMainService crawlerDoMainService;

	@At
	@Ok("fm:template.admin.mysada.rule.list")
	@NutzRequiresPermissions(value = "admin.crawler.mysada:domain.view", name = "浏览規則", tag = "采集規則管理", enable = true)
	public Pagination<CrawlerRules> list(@Param(value = "pageNumber", df = "1") int pageNumber) {
		return crawlerRulesService.getPagination(pageNumber, null);
	}

	@At
	@Ok("fm:template.admin.mysada.rule.add")
	@NutzRequiresPermissions(value = "admin.crawler.mysada:domain.add", name = "添加規則", tag = "采集規則管理", enable = true)
	public List<CrawlerDoMain> add() {
		// Returns all sites unfiltered as the add template's model; edit calls this method to get
		// the same list.
		return crawlerDoMainService.query();
	}

	@At
	@Ok("json")
	@RequiresPermissions("admin.crawler.mysada:domain.add")
	public Message o_save(@Param("::rule.") CrawlerRules rule, HttpServletRequest req) {
		// Rule names are kept unique the same way as site names: a match blocks the insert and
		// returns the duplicate key.
		CrawlerRules existing = crawlerRulesService.fetch(Cnd.where("name", "=", rule.getName()));
		if (Lang.isEmpty(existing)) {
			crawlerRulesService.insert(rule);
			return Message.success("admin.message.success", req);
		}
		return Message.error("admin.message.duplicate", req);
	}

	@At
	@Ok("fm:template.admin.mysada.rule.edit")
	@NutzRequiresPermissions(value = "admin.crawler.mysada:domain.edit", name = "编辑規則", tag = "采集規則管理", enable = true)
	public CrawlerRules edit(@Param("id") long id, HttpServletRequest request) {
		CrawlerRules rule = crawlerRulesService.fetch(id);
		// The site list goes into the "domains" request attribute because the edit model is the
		// rule itself.
		request.setAttribute("domains", add());
		return rule;
	}

	@At
	@Ok("json")
	@RequiresPermissions("admin.crawler.mysada:domain.edit")
	public Message o_update(@Param("::rule.") CrawlerRules rule, HttpServletRequest req) {
		CrawlerRules existing = crawlerRulesService.fetch(rule.getId());
		if (!Lang.isEmpty(existing)) {
			// The task is removed using the stored record, before the form values replace it, so
			// the running task is found by its current settings.
			crawlerRulesService.removeTask(existing);
			// The flag and the task value are reset so the saved row does not describe the task
			// that was just removed.
			rule.setTaskOn(false);
			rule.setTask("");
			crawlerRulesService.update(rule);
			return Message.success("admin.message.success", req);
		}
		return Message.error("admin.message.blank", req);
	}

	@At
	@Ok("json")
	@NutzRequiresPermissions(value = "admin.crawler.mysada:domain.task", name = "操作定时任务", tag = "采集規則管理", enable = true)
	public Message start(@Param("id") long id, HttpServletRequest req) throws Exception {
		// Any exception from taskRun propagates out of the action, so success is returned only
		// when the run call completes.
		crawlerRulesService.taskRun(id);
		return Message.success("success", req);
	}

	@At
	@Ok("json")
	@RequiresPermissions("admin.crawler.mysada:domain.task")
	public Message stop(@Param("id") long id, HttpServletRequest req) throws Exception {
		crawlerRulesService.cancel(id);
		return Message.success("success", req);
	}
}
