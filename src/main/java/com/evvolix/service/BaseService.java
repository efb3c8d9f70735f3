/*
 * Generic base service over Nutz's IdEntityService for entity type T. It adds fixed-size
 * pagination, plus insert and update methods that return whatever the DAO returns. Subclasses get
 * all of this just by naming their entity type.
 */
package com.evvolix.service;

import com.evvolix.common.page.Pagination;

import org.nutz.dao.Condition;
import org.nutz.dao.pager.Pager;
import org.nutz.service.IdEntityService;

public class BaseService<T> extends IdEntityService<T> {
    protected final static int DEFAULT_PAGE_SIZE = 20;

    /**
     * Counts the rows matching cnd, then fetches one page of 20 with the same condition; page 3 of
     * 45 matching rows holds rows 41 to 45.
     */
    public Pagination<T> getPagination(int pageNumber, Condition cnd) {
        Pager pager = dao().createPager(pageNumber, DEFAULT_PAGE_SIZE);
        pager.setRecordCount(dao().count(getEntityClass(), cnd));
        return new Pagination<T>(pageNumber, DEFAULT_PAGE_SIZE, pager.getRecordCount(), dao().query(getEntityClass(), cnd, pager));
    }

    public T insert(T t) {
        return dao().insert(t);
    }

    public int update(T t) {
        return dao().update(t);
    }
}
