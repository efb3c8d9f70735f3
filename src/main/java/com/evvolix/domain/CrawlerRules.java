/*
 * A database entity, mapped by Nutz DAO, that stores one crawl rule: a URL, a cron expression,
 * enable and test flags, a package string, a task string and the id of a linked CrawlerDoMain.
 * Nutz reads the annotations to build the table, the column names and the index. Callers fill the
 * fields through the plain getters and setters before they insert or update a row.
 */
package com.evvolix.domain;

import java.io.Serializable;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Index;
import org.nutz.dao.entity.annotation.One;
import org.nutz.dao.entity.annotation.Table;
import org.nutz.dao.entity.annotation.TableIndexes;

/**
 * Rows live in crawler_rules, and taskOn gets a non-unique index so that rows can be looked up by
 * that flag.
 */
@Table("crawler_rules")
@TableIndexes({ @Index(name = "taskOn_index", fields = { "taskOn" }, unique = false) })
public class CrawlerRules implements Serializable {
	private static final long serialVersionUID = -6355126134151782800L;
	@Id
	private long id;
	@Column
	private String name;
	// The column is widened to 1024 characters to hold long URLs.
	@Column
	@ColDefine(width = 1024)
	private String url;
	@Column
	private String cron;
	// The column name differs from the field name, so raw SQL must use is_enable, not enable.
	@Column("is_enable")
	@ColDefine(type = ColType.BOOLEAN)
	private boolean enable;
	@Column
	private String pkg;
	// Defaults to an empty string, so a new rule stores "" rather than null unless a caller sets
	// it.
	@Column
	private String task = "";

	// hump = true maps the camel-case field name to an underscore-separated column name.
	@Column(hump = true)
	private long crawlerDomainyId;
	// The linked CrawlerDoMain is resolved through crawlerDomainyId, so both fields must refer to
	// the same row.
	@One(target = CrawlerDoMain.class, field = "crawlerDomainyId")
	private CrawlerDoMain crawlerDoMain;

	@Column(hump = true)
	@ColDefine(type = ColType.BOOLEAN)
	private boolean taskOn;

	// Stored in the is_test column as a boolean.
	@Column("is_test")
	@ColDefine(type = ColType.BOOLEAN)
	private boolean test;

	public boolean isTest() {
		return test;
	}

	public void setTest(boolean test) {
		this.test = test;
	}

	public long getId() {
		return id;
	}

	public boolean isTaskOn() {
		return taskOn;
	}

	public void setTaskOn(boolean taskOn) {
		this.taskOn = taskOn;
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

	public String getCron() {
		return cron;
	}

	public void setCron(String cron) {
		this.cron = cron;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String getPkg() {
		return pkg;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}

	public String getTask() {
		return task;
	}

	public void setTask(String task) {
		this.task = task;
	}

	public long getCrawlerDomainyId() {
		return crawlerDomainyId;
	}

	public void setCrawlerDomainyId(long crawlerDomainyId) {
		this.crawlerDomainyId = crawlerDomainyId;
	}

	public CrawlerDoMain getCrawlerDoMain() {
		return crawlerDoMain;
	}

	public void setCrawlerDoMain(CrawlerDoMain crawlerDoMain) {
		this.crawlerDoMain = crawlerDoMain;
	}
}
