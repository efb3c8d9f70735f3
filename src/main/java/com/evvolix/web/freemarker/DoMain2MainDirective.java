/*
 * Adds a FreeMarker directive that reads the domain parameter and writes the first element of
 * NewsService.getDomain for it, or the parameter itself when that array is empty. A blank
 * parameter writes nothing.
 */
package com.evvolix.web.freemarker;

import com.evvolix.service.NewsService;
import com.evvolix.utils.DirectiveUtils;

import freemarker.core.Environment;
import freemarker.template.TemplateDirectiveBody;
import freemarker.template.TemplateDirectiveModel;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.nutz.lang.Lang;

public class DoMain2MainDirective implements TemplateDirectiveModel {
	/**
	 * Key looked up in the directive's params map by execute.
	 */
	public static final String PARAM_URL = "domain";
	private NewsService newsService;

	public DoMain2MainDirective(NewsService newsService) {
		this.newsService = newsService;
	}

	/**
	 * Body and loop variables are not used; output goes straight to the environment's writer.
	 */
	public void execute(Environment env, Map params, TemplateModel[] loopVars, TemplateDirectiveBody body) throws TemplateException, IOException {
		String url = DirectiveUtils.getString(PARAM_URL, params);
		if (StringUtils.isNotBlank(url)) {
			Writer out = env.getOut();
			String[] domain = newsService.getDomain(url);
			if (Lang.isEmptyArray(domain))
				out.append(url);
			else
				out.append(domain[0]);
		}
	}
}
