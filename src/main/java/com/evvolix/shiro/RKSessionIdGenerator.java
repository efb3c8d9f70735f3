/*
 * Gives Shiro each new session id as the value of R.UU32(); the session argument is never read.
 */
package com.evvolix.shiro;

import java.io.Serializable;

import org.apache.shiro.session.Session;
import org.apache.shiro.session.mgt.eis.SessionIdGenerator;
import org.nutz.lang.random.R;

public class RKSessionIdGenerator implements SessionIdGenerator {

	public Serializable generateId(Session session) {
		return R.UU32();
	}

}
