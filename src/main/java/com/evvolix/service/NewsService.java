/*
 * Holds a domain-to-user-id table read from serial.csv at bean creation and answers which entry
 * matches a given domain. init first switches the base dao to mysadaDao, then fills domain2uid
 * line by line; getDomain only reads it.
 */
package com.evvolix.service;

import com.evvolix.domain.News;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Files;
import org.nutz.lang.Strings;
import org.nutz.lang.util.Callback;

@IocBean(fields = "mysadaDao", create = "init")
public class NewsService extends BaseService<News> {

	private Dao mysadaDao;

	private final Map<String, Long> domain2uid = new HashMap<String, Long>();

	public void init() {
		this.setDao(mysadaDao);
		Files.readLine(Files.findFile("serial.csv"), new Callback<String>() {
			@Override
			public void invoke(String line) {
				// Lines with no comma or fewer than two fields are skipped and extra fields are
				// ignored; a non-numeric id becomes 0, and a repeated domain keeps its last value.
				if (StringUtils.contains(line, ",")) {
					String[] arry = StringUtils.split(line, ",");
					if (arry.length >= 2) {
						domain2uid.put(Strings.trim(arry[0]), NumberUtils.toLong(Strings.trim(arry[1])));
					}
				}
			}
		});
	}

	/**
	 * Returns {key, id} for the first key found inside domain, else null; HashMap order is
	 * unspecified, so with overlapping keys such as "a.com" and "b.a.com" the match for
	 * "x.b.a.com" can be either.
	 */
	public String[] getDomain(String domain) {
		Iterator<Map.Entry<String, Long>> iterator = domain2uid.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Long> entry = iterator.next();
			String key = entry.getKey();
			Long id = entry.getValue();
			if (StringUtils.contains(domain, key)) {
				return new String[] { key, id.toString() };
			}
		}
		return null;
	}

}
