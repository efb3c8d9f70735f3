/*
 * Maps a post of the news table through the nutz Dao. description and content are TEXT columns,
 * and imgUrl and link take up to 1024 characters. Fields marked hump are stored under underscore
 * names, so subCategories goes to sub_categories and imgUrl to img_url. Unlike NewsCategory, the
 * id here is generated on insert.
 */
package com.evvolix.domain;

import java.io.Serializable;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * A post of the news portal; categories holds its category ids as a JSON list, such as ["5"].
 */
@Table("news")
public class News implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id
	private long id;
	@Column
	private String title;
	@Column
	@ColDefine(type = ColType.TEXT)
	private String description;
	@Column
	@ColDefine(type = ColType.TEXT)
	private String content;
	@Column
	private int status;
	@Column
	private String posttype;
	/**
	 * categories is a plain String column with no value adaptor attached. The JSON list is stored
	 * and read as raw text, so whoever reads it must parse it, and whoever writes it must format
	 * it.
	 */
	@Column
	private String categories;
	@Column(hump = true)
	private String subCategories;
	/**
	 * createdBy is a primitive long, so an unset value is stored as 0 rather than null.
	 */
	@Column(hump = true)
	private long createdBy;
	@Column(hump = true)
	@ColDefine(width = 1024)
	private String imgUrl;
	@Column
	@ColDefine(width = 1024)
	private String link;
	@Column
	private String tags;
	/**
	 * formatDate is kept as text, not as a Date. The database stores whatever string the writer
	 * gives, so it cannot sort or compare these values as dates.
	 */
	@Column(hump = true)
	private String formatDate;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getPosttype() {
		return posttype;
	}

	public void setPosttype(String posttype) {
		this.posttype = posttype;
	}

	public String getCategories() {
		return categories;
	}

	public void setCategories(String categories) {
		this.categories = categories;
	}

	public String getSubCategories() {
		return subCategories;
	}

	public void setSubCategories(String subCategories) {
		this.subCategories = subCategories;
	}

	public long getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(long createdBy) {
		this.createdBy = createdBy;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getFormatDate() {
		return formatDate;
	}

	public void setFormatDate(String formatDate) {
		this.formatDate = formatDate;
	}
}
