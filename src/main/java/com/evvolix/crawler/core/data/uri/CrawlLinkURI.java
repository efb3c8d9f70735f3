package com.evvolix.crawler.core.data.uri;

/**
 * A link to another page, met in a crawl.
 */
public class CrawlLinkURI extends CrawlURI {

}
