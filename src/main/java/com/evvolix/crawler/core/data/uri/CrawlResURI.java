package com.evvolix.crawler.core.data.uri;

/**
 * A resource, such as an image, met in a crawl.
 */
public class CrawlResURI extends CrawlURI {

}
