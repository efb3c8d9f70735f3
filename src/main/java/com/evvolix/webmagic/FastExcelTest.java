/*
 * Reads source URLs from one spreadsheet sheet per TagType, keeps rows with status 1, and runs
 * each job class found in the job package with the URLs of a matching host. Rows flow into
 * domainMap (host to tag to URLs), then into urlParams (host to rows of {url, tag}), while jobMap
 * keys each job by its getDoMain value. Matching between hosts and job domains is by substring in
 * both places it occurs.
 */
package com.evvolix.webmagic;

import com.evvolix.crawler.webmagic.TagType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.nutz.lang.Mirror;
import org.nutz.resource.Scans;

public class FastExcelTest {

	public static void main(String[] args) throws InvalidFormatException, IOException {
		Map<String, Map<String, List<String>>> domainMap = new HashMap<String, Map<String, List<String>>>();
		Set<String> set = new HashSet<String>();
		FastExcel fastExcel = new FastExcel("E:/sources.xlsx");
		fastExcel.setStartRow(1);
		TagType[] tags = TagType.values();
		for (TagType tag : tags) {
			fastExcel.setSheetName(tag.getName());
			List<SourceRow> rows = fastExcel.parse(SourceRow.class);
			for (SourceRow row : rows) {
				if (row.getStatus() == 1) {
					String host = StringUtils.substringBetween(row.getUrl(), "//", "/");
					Map<String, List<String>> host2Urls = domainMap.get(host);
					// The first row of a host creates its tag map; the check below adds a list
					// when a known host meets a new tag.
					if (host2Urls == null) {
						host2Urls = new HashMap<String, List<String>>();
						host2Urls.put(tag.tag, new ArrayList<String>());
						domainMap.put(host, host2Urls);
					}
					if (host2Urls.get(tag.tag) == null)
						host2Urls.put(tag.tag, new ArrayList<String>());
					host2Urls.get(tag.tag).add(row.getUrl());
					set.add(host);
				}
			}
		}
		fastExcel.close();
		Map<String, AbstractWebmagicJop> jobMap = new HashMap<String, AbstractWebmagicJop>();
		List<Class<?>> scanPackage = Scans.me().scanPackage("com.evvolix.webmagic.job");
		for (Class<?> clz : scanPackage) {
			AbstractWebmagicJop job = (AbstractWebmagicJop) Mirror.me(clz).born();
			String domain = job.getDoMain();
			// Two jobs with the same domain leave only the one scanned last in the map.
			jobMap.put(domain, job);
			Iterator<String> iterator = set.iterator();
			while (iterator.hasNext()) {
				if (StringUtils.contains(iterator.next(), domain)) {
					iterator.remove();
				}
			}
		}
		Map<String, String[][]> urlParams = new HashMap<String, String[][]>();
		Iterator<Entry<String, Map<String, List<String>>>> iter = domainMap.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, Map<String, List<String>>> entry = iter.next();
			Map<String, List<String>> value = entry.getValue();
			// First pass counts URLs over all tags to size the array; for 2 saudi URLs and 1 arab
			// URL, len is 3.
			int len = 0;
			Iterator<Entry<String, List<String>>> it = value.entrySet().iterator();
			while (it.hasNext()) {
				Entry<String, List<String>> ent = it.next();
				List<String> list = ent.getValue();
				len += list.size();
			}
			it = value.entrySet().iterator();
			// Second pass fills each row with the URL and its tag, in the map's iteration order.
			String[][] urls = new String[len][2];
			int i = 0;
			while (it.hasNext()) {
				Entry<String, List<String>> ent = it.next();
				String tag = ent.getKey();
				List<String> list = ent.getValue();
				for (String url : list) {
					urls[i][0] = url;
					urls[i][1] = tag;
					i++;
				}
			}
			urlParams.put(entry.getKey(), urls);
		}
		Iterator<Entry<String, AbstractWebmagicJop>> jobIter = jobMap.entrySet().iterator();
		while (jobIter.hasNext()) {
			Entry<String, AbstractWebmagicJop> entry = jobIter.next();
			String host = entry.getKey();
			AbstractWebmagicJop job = entry.getValue();
			for (Entry<String, String[][]> ent : urlParams.entrySet()) {
				String key = ent.getKey();
				String[][] urls = ent.getValue();
				// Only the first host containing the job domain, in map iteration order, is used;
				// the job runs once with its urls field set by reflection.
				if (StringUtils.contains(key, host)) {
					Mirror.me(job).setValue(job, "urls", urls);
					job.execute();
					break;
				}
			}
		}
	}
}
