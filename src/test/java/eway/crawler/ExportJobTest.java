package eway.crawler;

import static org.junit.Assert.assertEquals;

import DB.DBPool;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;

import de.bwaldvogel.mongo.MongoServer;

import eway.crawler.config.ConfigurationUtils;
import eway.crawler.core.CrawlerDataAccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * Needs the MariaDB that mariadb.sh starts.
 */
public class ExportJobTest {

	private static MongoServer server = MongoStandIn.start();
	private static Properties properties = ConfigurationUtils.loadProperties();
	private static DB db = CrawlerDataAccess.connect(properties);
	/**
	 * The collection is named directly, so collection.type is taken to be "crawler".
	 */
	private static DBCollection items = db.getCollection("crawler_item");

	@AfterClass
	public static void stop() {
		server.shutdownNow();
	}

	/**
	 * Seeds a running teeshope item with fixed prices and SKU; hasImage also adds a crawler_image
	 * document whose product is the item id.
	 */
	private static DBObject item(String id, String category, String link, String image, boolean hasImage) {
		DBObject item = new BasicDBObject("_id", id).append("site", "teeshope").append("status", "running")
				.append("category", category).append("link", link).append("message_title", "Áo thun " + id)
				.append("message_content", "Cotton").append("message_intro", "Soft").append("message_image", image)
				.append("message_regularprice", "200").append("message_saleprice", "150").append("message_sku", "SKU: 12-34A");
		items.insert(item);
		if (hasImage) {
			db.getCollection("crawler_image").insert(new BasicDBObject("product", id));
		}
		return item;
	}

	/**
	 * Maps column one to column two of each row that matches the id; a repeated key keeps the last
	 * value.
	 */
	private static Map<String, String> rows(String sql, Object id) throws Exception {
		Map<String, String> rows = new HashMap<>();
		try (Connection conn = new DBPool(properties).getConnection("teeshope");
				PreparedStatement statement = conn.prepareStatement(sql)) {
			statement.setObject(1, id);
			ResultSet resultSet = statement.executeQuery();
			while (resultSet.next()) {
				rows.put(resultSet.getString(1), resultSet.getString(2));
			}
		}
		return rows;
	}

	@Test
	public void exportWritesProductThumbnailAndMetadata() throws Exception {
		db.getCollection("crawler_category").insert(new BasicDBObject("_id", "c1").append("status", "exported")
				.append("subcatetermtaxonomyid", 7));
		item("i1", "c1", "http://shop.example/ao-thun-12p.html", "http://img.example/ao-thun-do.jpg", true);

		Main.main(new String[] { "export", "teeshope" });

		DBObject item = items.findOne("i1");
		assertEquals("exported", item.get("status"));
		Object postid = item.get("postid");
		// Matches the product itself and the rows whose post_parent is the product, so each
		// post_type maps to that row's ID.
		Map<String, String> posts = rows("SELECT post_type, ID FROM wp_posts WHERE ? IN (ID, post_parent)", postid);
		assertEquals(postid.toString(), posts.get("product"));
		// The product's post_name is expected as "ao-thun-12" from link "ao-thun-12p.html", and
		// the attachment's as the image file name without its extension.
		assertEquals("{ao-thun-12=product, ao-thun-do=attachment}",
				rows("SELECT post_name, post_type FROM wp_posts WHERE ? IN (ID, post_parent)", postid).toString());
		Map<String, String> meta = rows("SELECT meta_key, meta_value FROM wp_postmeta WHERE post_id = ?", postid);
		assertEquals(posts.get("attachment"), meta.get("_thumbnail_id"));
		assertEquals("http://shop.example/ao-thun-12p.html", meta.get("_product_url"));
		assertEquals("200", meta.get("_regular_price"));
		assertEquals("150", meta.get("_sale_price"));
		// Of "SKU: 12-34A", only "12-34" is expected to be kept.
		assertEquals("12-34", meta.get("_sku"));
	}

	@Test
	public void exportMarksExistingMissingImageAndEmptyMetadata() throws Exception {
		db.getCollection("crawler_category").insert(new BasicDBObject("_id", "c2").append("status", "exported")
				.append("subcatetermtaxonomyid", 8));
		db.getCollection("crawler_category").insert(new BasicDBObject("_id", "c3").append("status", "running"));
		// Exported on its own first, so b2 finds a post already there.
		item("b1", "c2", "http://shop.example/ao-polo-5.html", "http://img.example/polo.jpg", true);
		Main.main(new String[] { "export", "teeshope" });
		item("b2", "c2", "http://shop.example/ao-polo-5p.html", "http://img.example/polo.jpg", true);
		item("b3", "c2", "http://shop.example/ao-noimg.html", "http://img.example/no.jpg", false);
		item("b4", "c2", "http://shop.example/ao-empty.html", "", true);
		DBObject pending = item("b5", "c3", "http://shop.example/ao-wait.html", "http://img.example/wait.jpg", true);

		Main.main(new String[] { "export", "teeshope" });

		// b2's link differs from b1's only by a trailing "p", and b2 is expected to be marked
		// EXIST with b1's postid.
		assertEquals("EXIST", items.findOne("b2").get("status"));
		assertEquals(items.findOne("b1").get("postid"), items.findOne("b2").get("postid"));
		// b3 has no crawler_image document, b4 has an empty image URL, and b5 sits in a category
		// that is still running.
		assertEquals("failt", items.findOne("b3").get("status"));
		assertEquals("NOIMG", items.findOne("b3").get("message"));
		assertEquals("error", items.findOne("b4").get("status"));
		assertEquals("Metadata_Empty", items.findOne("b4").get("message"));
		// Whole documents are compared, so b5 gained no field and kept its status "running".
		assertEquals(pending, items.findOne("b5"));
	}
}
