/*
 * JSON endpoints under /ar_AE/api/ that each print a label and the session id to standard output.
 * They reply with success "ok" and the same session id, and the reply depends only on the HTTP
 * session.
 */
package com.evvolix.module;

import javax.servlet.http.HttpSession;

import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.Param;

@IocBean
@At("/ar_AE/api/")
public class TModule {

	/**
	 * The uuid parameter is bound but does not affect the reply.
	 */
	@At
	@Ok("json")
	public NutMap categories(@Param("uuid") String uuid, HttpSession session) {
		System.out.println("categories  >> " + session.getId());
		return NutMap.NEW().addv("success", "ok").addv("sessionid", session.getId());
	}

	@At
	@Ok("json")
	public NutMap register(@Param("uuid") String uuid, HttpSession session) {
		System.out.println("register  >> " + session.getId());
		return NutMap.NEW().addv("success", "ok").addv("sessionid", session.getId());
	}

	@At
	@Ok("json")
	public NutMap login(@Param("username") String username, @Param("password") String password, HttpSession session) {
		System.out.println("login >> " + session.getId());
		return NutMap.NEW().addv("success", "ok").addv("sessionid", session.getId());
	}

	@At
	@Ok("json")
	public NutMap add_comment(@Param("post_id") String id, @Param("comment") String comment, HttpSession session) {
		System.out.println("add_comment >> " + session.getId());
		return NutMap.NEW().addv("success", "ok").addv("sessionid", session.getId());
	}

}
