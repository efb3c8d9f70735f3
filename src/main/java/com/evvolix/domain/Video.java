/*
 * Maps a row of the video table through the nutz Dao, with an id generated on insert. The
 * convenience constructor takes the category as tag and stamps createTime, so a new video is ready
 * to insert.
 */
package com.evvolix.domain;

import java.io.Serializable;
import java.util.Date;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * A YouTube video; url holds its video id and category its VideoType tag.
 */
@Table("video")
public class Video implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id
	private long id;
	@Column
	private String title;
	@Column
	@ColDefine(width = 1024)
	private String img;
	/**
	 * url keeps the default width, unlike img, because it holds a video id rather than a full
	 * address.
	 */
	@Column
	private String url;
	@Column
	private int category;
	@Column(hump = true)
	private Date createTime;

	public Video() {
	}

	public Video(String title, String img, String url, int tag) {
		this.title = title;
		this.img = img;
		this.url = url;
		this.category = tag;
		// createTime records construction time, not insert time.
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

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
