/*
 * Maps a row of the crawler_history table through the nutz Dao, with a generated id. The empty
 * constructor lets the Dao build the rows it reads, and the other constructor leaves id at 0 so an
 * insert can fill it.
 */
package com.evvolix.domain;

import java.io.Serializable;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * What was crawled already, kept as the SHA-1 of the url and of the title.
 */
@Table("crawler_history")
public class CrawlerHistory implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id
	private long id;
	@Column
	private String url;
	@Column
	private String title;

	public CrawlerHistory() {
	}

	/**
	 * The values are stored exactly as given, and nothing is hashed here, so callers must pass the
	 * digests themselves.
	 */
	public CrawlerHistory(String url, String title) {
		this.url = url;
		this.title = title;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
