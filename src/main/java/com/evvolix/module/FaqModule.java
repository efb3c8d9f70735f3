/*
 * Renders FreeMarker pages under /faq: the list page shows every FAQ, and view shows the single
 * FAQ whose id matches the path segment.
 */
package com.evvolix.module;

import com.evvolix.domain.Faq;
import com.evvolix.service.FaqService;

import java.util.List;

import org.nutz.dao.Cnd;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@IocBean
@At("/faq")
public class FaqModule {
	@Inject
	private FaqService faqService;

	@At
	@Ok("fm:template.front.faq.list")
	public List<Faq> list() {
		return faqService.query();
	}

	@At("/view/?")
	@Ok("fm:template.front.faq.view")
	public Faq view(String id) {
		// The id comes from the ? in the path and is compared to the id column.
		return faqService.fetch(Cnd.where("id", "=", id));
	}
}
