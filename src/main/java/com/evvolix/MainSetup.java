/*
 * Runs once when the web application starts. It takes the Dao from the IoC container to create
 * tables, then asks the container for the Quartz cron job factory so that the factory is built at
 * startup rather than on first use.
 */
package com.evvolix;

import com.evvolix.domain.Article;
import com.evvolix.domain.CrawlerDoMain;
import com.evvolix.domain.CrawlerHistory;
import com.evvolix.domain.CrawlerRules;
import com.evvolix.domain.Faq;
import com.evvolix.domain.Video;

import org.nutz.dao.Dao;
import org.nutz.integration.quartz.NutQuartzCronJobFactory;
import org.nutz.mvc.NutConfig;
import org.nutz.mvc.Setup;

/**
 * Creates the crawler database's tables that are missing, and schedules the cron jobs of the
 * settings.
 */
public class MainSetup implements Setup {

	@Override
	public void init(NutConfig nc) {
		// The Dao bean is looked up by the name "dao", so the IoC configuration must define a bean
		// with that name.
		Dao dao = nc.getIoc().get(Dao.class, "dao");
		for (Class<?> clazz : new Class<?>[] { Article.class, CrawlerHistory.class, Video.class, Faq.class, CrawlerDoMain.class,
				CrawlerRules.class }) {
			// With false an existing table is kept as it is, so only missing tables are created
			// and stored rows survive a restart.
			dao.create(clazz, false);
		}
		// The returned object is not kept. The lookup matters only because it makes the container
		// build the bean.
		nc.getIoc().get(NutQuartzCronJobFactory.class);
	}

	@Override
	public void destroy(NutConfig nc) {
	}
}
