package eway.crawler.core;

import eway.crawler.config.ConfigurationUtils;

/**
 * Base of the classes that work on the crawler's collections.
 */
public abstract class DBCrawlerCollection {

	protected CrawlerDataAccess crawlerDataAccess;
	protected String collection_type = ConfigurationUtils.loadProperties().getProperty("collection.type");
}
