/*
 * Serves news categories from the mysadaDao database: init, run at bean creation, makes it the
 * base service's dao, and haveTag checks that a category with the given id exists.
 */
package com.evvolix.service;

import com.evvolix.domain.NewsCategory;

import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Lang;

@IocBean(fields = "mysadaDao", create = "init")
public class NewsCategoryService extends BaseService<NewsCategory> {

	private Dao mysadaDao;

	public void init() {
		this.setDao(mysadaDao);
	}

	public boolean haveTag(long tag) {
		return !Lang.isEmpty(mysadaDao.fetch(this.getEntityClass(), Cnd.where("id", "=", tag)));
	}

}
