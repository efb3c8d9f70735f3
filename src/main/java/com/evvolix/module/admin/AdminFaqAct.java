/*
 * Admin actions for FAQ entries under /admin/faq, backed by FaqService. list, add and edit return
 * models for FreeMarker templates, while save, update, delete and save2json return a JSON Message.
 * Unlike the crawler actions, o_save inserts without a duplicate check and o_update writes without
 * first fetching the record. save2json runs the service's save2jsonT export.
 */
package com.evvolix.module.admin;

import com.evvolix.common.Message;
import com.evvolix.common.page.Pagination;
import com.evvolix.domain.Faq;
import com.evvolix.service.FaqService;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.integration.shiro.annotation.NutzRequiresPermissions;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.log.Log;
import org.nutz.log.Logs;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.Param;

@IocBean
@At("/admin/faq")
public class AdminFaqAct {

    /**
     * The logger is used only to record failures of the save2json export.
     */
    private static final Log log = Logs.get();
    @Inject
    private FaqService faqService;

    @At
    @Ok("fm:template.admin.faq.list")
    @NutzRequiresPermissions(value = "admin.faq:view", name = "查看列表", tag = "FAQ", enable = true)
    public Pagination<Faq> list(@Param(value = "pageNumber", df = "1") int pageNumber) {
        // pageNumber defaults to 1, and no condition is passed.
        return faqService.getPagination(pageNumber, null);
    }

    @At
    @Ok("fm:template.admin.faq.add")
    @NutzRequiresPermissions(value = "admin.faq:add", name = "添加", tag = "FAQ", enable = true)
    public void add() {
    }

    @At
    @Ok("json")
    @RequiresPermissions("admin.faq:add")
    public Message o_save(@Param("::faq.") Faq faq, HttpServletRequest req) {
        faqService.insert(faq);
        return Message.success("admin.message.success", req);
    }

    @At
    @Ok("fm:template.admin.faq.edit")
    @NutzRequiresPermissions(value = "admin.faq:edit", name = "编辑", tag = "FAQ", enable = true)
    public Faq edit(String id, HttpServletRequest req) {
        return faqService.fetch(Cnd.where("id", "=", id));
    }

    @At
    @Ok("json")
    @RequiresPermissions("admin.faq:update")
    public Message o_update(@Param("::faq.") Faq faq, HttpServletRequest req) {
        faqService.update(faq);
        return Message.success("admin.message.success", req);
    }

    @At
    @Ok("json")
    @NutzRequiresPermissions(value = "admin.faq:delete", name = "删除", tag = "FAQ", enable = true)
    public Message delete(@Param("id") String id, HttpServletRequest req) {
        // clear deletes every row that matches the id; an id that matches no row deletes nothing,
        // and the action still returns success.
        faqService.clear(Cnd.where("id", "=", id));
        return Message.success("admin.message.success", req);
    }

    @At
    @Ok("json")
    @RequiresPermissions("admin.faq:add")
    public Message save2json(HttpServletRequest req) {
        // An exception from the export is logged and swallowed, so the response reports success
        // even when the export failed.
        try {
            faqService.save2jsonT();
        } catch (Exception e) {
            log.error(e);
        }
        return Message.success("admin.message.success", req);
    }
}
