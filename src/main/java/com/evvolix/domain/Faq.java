/*
 * Maps a row of the faq table through the nutz Dao. The id is generated on insert, and content is
 * a TEXT column so long bodies are not cut to a short column width.
 */
package com.evvolix.domain;

import java.io.Serializable;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("faq")
public class Faq implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Because auto = false is not set, the id is generated on insert and set back on the object.
	 * It stays 0 before that.
	 */
	@Id
	private long id;
	@Column
	private String title;
	@Column
	@ColDefine(type = ColType.TEXT)
	private String content;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
