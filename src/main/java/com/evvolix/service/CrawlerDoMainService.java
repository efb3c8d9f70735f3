/*
 * Service for CrawlerDoMain entities; all behaviour comes from BaseService.
 */
package com.evvolix.service;

import com.evvolix.domain.CrawlerDoMain;

import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(fields = "dao")
public class CrawlerDoMainService extends BaseService<CrawlerDoMain> {

}
