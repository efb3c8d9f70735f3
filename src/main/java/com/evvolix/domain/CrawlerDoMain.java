/*
 * Maps a row of the crawler_domain table through the nutz Dao. url is widened to 1024 characters
 * so that long site addresses fit.
 */
package com.evvolix.domain;

import java.io.Serializable;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * A site that crawler rules crawl.
 */
@Table("crawler_domain")
public class CrawlerDoMain implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The id is generated on insert, and it stays 0 on a new object until the Dao sets it.
	 */
	@Id
	private long id;
	@Column
	private String name;
	@Column
	@ColDefine(width = 1024)
	private String url;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
