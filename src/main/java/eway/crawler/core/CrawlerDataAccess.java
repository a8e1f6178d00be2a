/*
 * Opens the crawler's MongoDB database from properties and hands out its collections, each named
 * by a collection type plus a fixed suffix.
 */
package eway.crawler.core;

import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.MongoClient;

import java.util.Properties;

/**
 * The crawler's MongoDB collections, each named by the collection type and its kind.
 */
public class CrawlerDataAccess {

	private DB db;

	public CrawlerDataAccess(DB db) {
		this.db = db;
	}

	/**
	 * The database that mongo.host, mongo.port and mongo.db name.
	 */
	public static DB connect(Properties properties) {
		// Integer.parseInt throws NumberFormatException unless mongo.port holds a decimal integer,
		// and also when the property is missing.
		return new MongoClient(properties.getProperty("mongo.host"), Integer.parseInt(properties.getProperty("mongo.port")))
				.getDB(properties.getProperty("mongo.db"));
	}

	public DBCollection getItemCollection(String collection_type) {
		// A collection type of "crawler" gives "crawler_item", the name the tests read.
		return db.getCollection(collection_type + "_item");
	}

	public DBCollection getCategoryCollection(String collection_type) {
		return db.getCollection(collection_type + "_category");
	}

	public DBCollection getImageCollection(String collection_type) {
		return db.getCollection(collection_type + "_image");
	}

	public DBCollection getMerchanlocationCollection(String collection_type) {
		// The suffix is "_merchantlocation", so ExtractJobTest reads branches from
		// crawler_merchantlocation.
		return db.getCollection(collection_type + "_merchantlocation");
	}
}
