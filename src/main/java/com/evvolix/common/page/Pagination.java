package com.evvolix.common.page;

import java.util.List;

/**
 * One page of a list, with what a list page needs to link to the others.
 */
public class Pagination<T> {

	private int pageNo;

	private int pageSize;

	private int totalCount;

	private List<T> list;

	public Pagination(int pageNo, int pageSize, int totalCount, List<T> list) {
		this.pageNo = pageNo;
		this.pageSize = pageSize;
		this.totalCount = totalCount;
		this.list = list;
	}

	public int getPageNo() {
		return pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public int getTotalPage() {
		// Ceiling division: 21 items at 10 a page give 3 pages. An empty list still counts as one
		// page. pageSize must be above zero.
		return totalCount == 0 ? 1 : (totalCount + pageSize - 1) / pageSize;
	}

	public List<T> getList() {
		return list;
	}
}
