/*
 * Maps one row of the article table through the nutz Dao. The id is generated on insert, content
 * is a TEXT column so long html is not cut to a short width, and img and url have room for 1024
 * characters.
 */
package com.evvolix.domain;

import java.io.Serializable;
import java.util.Date;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * An article that a crawler handed in.
 */
@Table("article")
public class Article implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Because auto = false is not set, the Dao treats id as generated. It stays 0 until an insert
	 * sets it on the object.
	 */
	@Id
	private long id;
	@Column
	private String title;
	@Column
	@ColDefine(type = ColType.TEXT)
	private String content;
	@Column
	private String tag;
	@Column
	@ColDefine(width = 1024)
	private String img;
	@Column
	@ColDefine(width = 1024)
	private String url;
	/**
	 * With hump = true the field maps to the column create_time.
	 */
	@Column(hump = true)
	private Date createTime;

	public Article() {
	}

	public Article(String title, String content, String tag, String img, String url) {
		this.title = title;
		this.content = content;
		this.tag = tag;
		this.img = img;
		this.url = url;
		// createTime records when the object was built, not when it was inserted. It can be
		// overwritten with setCreateTime before inserting.
		this.createTime = new Date();
	}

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

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
