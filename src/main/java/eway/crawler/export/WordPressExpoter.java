package eway.crawler.export;

import DB.DBPool;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import eway.crawler.config.ConfigurationUtils;
import eway.crawler.core.CommonStringutils;
import eway.crawler.core.CrawlerDataAccess;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

/**
 * Exports a site's pending items from MongoDB into its WordPress database.
 */
public abstract class WordPressExpoter {

	protected Properties properties = ConfigurationUtils.loadProperties();
	protected String collection_type = properties.getProperty("collection.type");
	protected CrawlerDataAccess clCrawlerDataAccess = new CrawlerDataAccess(CrawlerDataAccess.connect(properties));
	protected DBPool dBPool = new DBPool(properties);

	protected abstract void exportPost2Mysql(DBObject obj) throws Exception;

	/**
	 * Hands each item of the site with status "running" to exportPost2Mysql.
	 */
	public void export(String site) throws Exception {
		for (DBObject item : clCrawlerDataAccess.getItemCollection(collection_type)
				.find(new BasicDBObject("site", site).append("status", "running"))) {
			exportPost2Mysql(item);
		}
	}

	protected void writeToFile(String fileName, String text, boolean append) throws IOException {
		try (FileWriter writer = new FileWriter(fileName, append)) {
			writer.write(text);
		}
	}

	/**
	 * The file name of src without its extension: ".../ao-thun-do.jpg" gives "ao-thun-do".
	 */
	protected String getImageTitle(String src) {
		String name = CommonStringutils.getFileName(src);
		int index = name.lastIndexOf('.');
		return index < 0 ? name : name.substring(0, index);
	}

	public static class PostInsert {
		public int posid;
		public boolean isexist;
	}
}
