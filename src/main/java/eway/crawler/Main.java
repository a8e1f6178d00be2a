/*
 * Runs one crawler job, named by the first argument, on the site named by the second. An export
 * loads that site's exporter class by reflection and hands it the site. An extract reads the
 * site's items with status "running" from the MongoDB item collection of collection.type. It then
 * feeds them one by one through a MerchantExtractor's queue and writes each non-null result back
 * into its item.
 */
package eway.crawler;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;

import eway.crawler.config.ConfigurationUtils;
import eway.crawler.core.CrawlerDataAccess;
import eway.crawler.export.WordPressExpoter;
import eway.crawler.extractor.MerchantExtractor;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Starts a job on a site's pending items: "extract <site>" or "export <site>".
 */
public class Main {

	public static void main(String[] args) throws Exception {
		String site = args[1];
		if (args[0].equals("export")) {
			// Each site has its exporter, named after it in eway.crawler.export.site.
			((WordPressExpoter) Class.forName("eway.crawler.export.site." + site).getDeclaredConstructor().newInstance())
					.export(site);
		} else if (args[0].equals("extract")) {
			Properties properties = ConfigurationUtils.loadProperties();
			DB db = CrawlerDataAccess.connect(properties);
			DBCollection items = new CrawlerDataAccess(db).getItemCollection(properties.getProperty("collection.type"));
			List<DBObject> pending = items.find(new BasicDBObject("site", site).append("status", "running")).toArray();
			MerchantExtractor extractor = new MerchantExtractor(site, db);
			// ArrayBlockingQueue rejects a capacity of zero and needs room for every item it is
			// built from, so the capacity is the pending count but at least one.
			extractor.setQueue(new ArrayBlockingQueue<>(Math.max(1, pending.size()), false, pending));
			DBObject item;
			while ((item = extractor.getQueue().poll()) != null) {
				DBObject result = extractor.processItem(item);
				if (result != null) {
					// Only the fields in the result are set, matched by the item's _id; a null
					// result leaves the item as it was.
					items.update(new BasicDBObject("_id", item.get("_id")), new BasicDBObject("$set", result));
				}
			}
		} else {
			System.err.println("usage: extract <site> | export <site>");
		}
	}
}
