/*
 * Publishes FAQ entries as static files. save2jsonT writes a compact JSON index of titles and page
 * URLs, then renders each entry through a FreeMarker template into its own HTML page under the
 * configured folder. Index URLs use view/<id>.html under the configured base url, matching the
 * file names the render loop writes. The remaining methods list, fetch and delete entries by id.
 */
package com.evvolix.service;

import com.evvolix.domain.Faq;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.nutz.aop.interceptor.async.Async;
import org.nutz.dao.Cnd;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.json.Json;
import org.nutz.json.JsonFormat;
import org.nutz.lang.Files;
import org.nutz.lang.util.NutMap;
import org.nutz.plugins.view.freemarker.FreeMarkerConfigurer;

@IocBean(fields="dao")
public class FaqService extends BaseService<Faq> {

	/**
	 * url and path are joined to file names directly, so both need a trailing separator; for
	 * example path "/d/faq/" gives "/d/faq/list.json".
	 */
	@Inject("java:$conf.get('mysada.url','http://faq.shop.example/faq/')")
	private String url;

	@Inject("java:$conf.get('mysada.faq.path','/data/soft/tomcat/webapps/faq/')")
	private String path;

	@Inject
	private FreeMarkerConfigurer freeMarkerConfigurer;

	@Async
	public void save2jsonT() throws Exception {
		List<Faq> list = this.query();
		List<NutMap> data = new ArrayList<NutMap>();
		for (Faq faq : list) {
			NutMap params = NutMap.NEW();
			data.add(params);
			params.addv("title", faq.getTitle());
			params.addv("url", this.url + "view/" + faq.getId() + ".html");
		}
		Files.write(this.path + "list.json", Json.toJson(data, JsonFormat.compact().setAutoUnicode(true)));
		for (Faq faq : list) {
			Map<String, Object> root = new HashMap<String, Object>();
			root.put("obj", faq);
			root.put("base", "");
			Configuration cfg = freeMarkerConfigurer.getConfiguration();
			Template template = cfg.getTemplate("template/front/faq/view.ftl");
			// This local path shadows the field; the page goes to "<path>view/<id>.html".
			String path = this.path + "view" + File.separator + faq.getId() + ".html";
			File f = Files.createFileIfNoExists(path);
			// Pages are written as UTF-8 regardless of platform default; the file is closed even
			// when process() throws.
			try (Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f), "UTF-8"))) {
				template.process(root, writer);
			}
		}
	}

	public List<Faq> list() {
		return this.query(null, null);
	}

	public Faq get(String id) {
		return this.dao().fetch(this.getEntityClass(), Cnd.where("id", "=", id));
	}

	public void remove(String id) {
		this.dao().clear(this.getEntityClass(), Cnd.where("id", "=", id));
	}
}
