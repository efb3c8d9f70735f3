/*
 * Maps a category row of the article_category table, whose ids the categories list of News refers
 * to. parent is a plain long column, and it is 0 when never set.
 */
package com.evvolix.domain;

import java.io.Serializable;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * A category of the news portal.
 */
@Table("article_category")
public class NewsCategory implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * With auto = false the Dao does not generate the id. Each row's id must be set before insert,
	 * and inserting two rows with the same id collides.
	 */
	@Id(auto = false)
	private long id;
	@Column
	private String name;
	/**
	 * The explicit column name maps cName to c_name, since hump is not set on this field.
	 */
	@Column("c_name")
	private String cName;
	@Column
	private int status;
	@Column
	private long parent;
	@Column
	private String posttype;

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

	public String getCName() {
		return cName;
	}

	public void setCName(String cName) {
		this.cName = cName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getParent() {
		return parent;
	}

	public void setParent(long parent) {
		this.parent = parent;
	}

	public String getPosttype() {
		return posttype;
	}

	public void setPosttype(String posttype) {
		this.posttype = posttype;
	}
}
