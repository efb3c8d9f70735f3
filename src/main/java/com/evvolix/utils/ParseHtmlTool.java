/*
 * Declares three lookups keyed by a URL string: two returning string lists, one returning a
 * string.
 */
package com.evvolix.utils;

import java.util.List;

public interface ParseHtmlTool {

	List<String> getUrlList(String url);
	
	List<String> getTitleList(String url);
	
	String getHtml(String url);
}
