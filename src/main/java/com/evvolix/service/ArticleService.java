/*
 * Article data access through BaseService, with its dao field injected by IoC.
 */
package com.evvolix.service;

import com.evvolix.domain.Article;

import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(fields = "dao")
public class ArticleService extends BaseService<Article> {

}
