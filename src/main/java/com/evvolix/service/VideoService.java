/*
 * Builds video categories from the VideoType enum. init, run at bean creation, collects each
 * type's tag for haveTag and a CompareTip per type for display, then sorts the CompareTips by
 * category. getCategories hands out that sorted list.
 */
package com.evvolix.service;

import com.evvolix.crawler.webmagic.video.VideoType;
import com.evvolix.domain.CompareTip;
import com.evvolix.domain.Video;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.beanutils.BeanComparator;
import org.apache.commons.collections.comparators.ComparatorChain;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(fields = "dao", create = "init")
public class VideoService extends BaseService<Video> {

	private List<Integer> tags = new ArrayList<Integer>();

	private List<CompareTip> lists = new ArrayList<CompareTip>();

	public void init() {
		VideoType[] types = VideoType.values();
		for (VideoType t : types) {
			this.tags.add(t.tag);
			this.lists.add(new CompareTip(t.display, t.tag));
		}
		ComparatorChain comparator = new ComparatorChain();
		// The true flag reverses this comparator, so the list ends up in descending order of the
		// category property.
		comparator.addComparator(new BeanComparator("category"), true);
		Collections.sort(this.lists, comparator);
	}

	public List<CompareTip> getCategories() {
		// Returns the field itself, not a copy; changes made by a caller show up in later calls.
		return lists;
	}

	public boolean haveTag(int tag) {
		return tags.contains(tag);
	}

	/**
	 * Prints getCategory of each type in enum order, without the sort that init applies.
	 */
	public static void main(String[] args) {
		VideoType[] types = VideoType.values();
		List<CompareTip> list = new ArrayList<CompareTip>();
		for (VideoType t : types) {
			list.add(new CompareTip(t.display, t.tag));
		}
		for (CompareTip t : list) {
			System.out.println(t.getCategory());
		}
	}
}
