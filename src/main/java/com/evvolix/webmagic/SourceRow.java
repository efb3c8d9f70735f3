package com.evvolix.webmagic;

/**
 * One row of a source sheet: a seed url and whether it is crawled (status 1).
 */
public class SourceRow {

	/**
	 * Set by FastExcel from the header cell "url", so the name must match the sheet.
	 */
	private String url;

	private int status;

	public String getUrl() {
		return url;
	}

	public int getStatus() {
		return status;
	}
}
