package com.evvolix.crawler.core.data.uri;

/**
 * A uri met in a crawl.
 */
public class CrawlURI {

}
