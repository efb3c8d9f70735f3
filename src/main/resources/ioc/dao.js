var ioc = {
	conf : {
		type : "org.nutz.ioc.impl.PropertiesProxy",
		factory : "com.evvolix.crawler.webmagic.AbstractCrawlerJop#conf"
	},
	dataSource : {
		type : "org.nutz.dao.impl.SimpleDataSource",
		fields : {
			jdbcUrl : {
				java : "$conf.get('db.url')"
			},
			username : {
				java : "$conf.get('db.username')"
			},
			password : {
				java : "$conf.get('db.password')"
			}
		}
	},
	dao : {
		type : "org.nutz.dao.impl.NutDao",
		args : [ {
			refer : "dataSource"
		} ]
	},
	mysadaDataSource : {
		type : "org.nutz.dao.impl.SimpleDataSource",
		fields : {
			jdbcUrl : {
				java : "$conf.get('mysada.db.url')"
			},
			username : {
				java : "$conf.get('db.username')"
			},
			password : {
				java : "$conf.get('db.password')"
			}
		}
	},
	mysadaDao : {
		type : "org.nutz.dao.impl.NutDao",
		args : [ {
			refer : "mysadaDataSource"
		} ]
	},
	doMain2MainDirective : {
		type : "com.evvolix.web.freemarker.DoMain2MainDirective",
		args : [ {
			refer : "newsService"
		} ]
	},
	configuration : {
		type : "freemarker.template.Configuration"
	},
	freeMarkerConfigurer : {
		type : "org.nutz.plugins.view.freemarker.FreeMarkerConfigurer",
		events : {
			create : "init"
		},
		args : [ {
			refer : "configuration"
		}, {
			app : "$servlet"
		}, "/WEB-INF", ".ftl", {
			refer : "freemarkerDirectiveFactory"
		} ],
		fields : {
			tags : {
				domain2main : {
					refer : "doMain2MainDirective"
				}
			}
		}
	},
	freemarkerDirectiveFactory : {
		type : "org.nutz.plugins.view.freemarker.FreemarkerDirectiveFactory",
		fields : {
			freemarker : "org/nutz/plugins/view/freemarker/freemarker.properties"
		}
	}
};
