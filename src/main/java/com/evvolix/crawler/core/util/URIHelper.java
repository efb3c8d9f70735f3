/*
 * Declares two builders that take a parent crawl URI plus an href and a name, and return a link
 * URI or, with an extra info string, a resource URI.
 */
package com.evvolix.crawler.core.util;

import com.evvolix.crawler.core.data.uri.CrawlLinkURI;
import com.evvolix.crawler.core.data.uri.CrawlResURI;
import com.evvolix.crawler.core.data.uri.CrawlURI;

public interface URIHelper {

    public CrawlLinkURI populateCrawlURI(CrawlURI crawlURI, String href, String name);

    public CrawlResURI populateResURI(CrawlURI crawlURI, String href, String name, String info);
}
