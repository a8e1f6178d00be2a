package eway.crawler;

import static org.junit.Assert.assertEquals;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;

import de.bwaldvogel.mongo.MongoServer;

import eway.crawler.config.ConfigurationUtils;
import eway.crawler.core.CrawlerDataAccess;

import java.util.List;

import org.junit.AfterClass;
import org.junit.Test;

public class ExtractJobTest {

	private static MongoServer server = MongoStandIn.start();
	private static DB db = CrawlerDataAccess.connect(ConfigurationUtils.loadProperties());

	@AfterClass
	public static void stop() {
		server.shutdownNow();
	}

	/**
	 * Builds one branch's markup, with name, address and phone in title attributes and the map
	 * text in a span's value attribute.
	 */
	private static String branch(String name) {
		return "<div><ul><li class='branch-name' title='" + name + "'></li><li class='branch-address' title='" + name
				+ " street'></li><li class='branch-phone' title='0900'></li><li class='branch-gg-map'><span value='10,"
				+ name + "'></span></li></ul></div>";
	}

	@Test
	public void extractFillsFieldsImageAndBranches() throws Exception {
		// The domain has spaces around it to be trimmed, the intro holds an ads block that is
		// expected to be removed, and the logo URL carries a query string.
		String html = "<div class='merchant' data-id='m7'><div class='merchant-domain'> shop.example </div>"
				+ "<div class='merchant-intro'>Best shirts<div class='ads'>BUY NOW</div></div>"
				+ "<img class='merchant-logo' src='http://img.example/a/logo.png?v=2'>"
				+ "<div class='merchant-branches'>" + branch("One") + branch("Two") + "</div></div>";
		DBCollection items = db.getCollection("crawler_item");
		items.insert(new BasicDBObject("_id", "m1").append("site", "teeshope").append("status", "running").append("html", html));
		DBObject noHtml = new BasicDBObject("_id", "m2").append("site", "teeshope").append("status", "running");
		items.insert(noHtml);

		Main.main(new String[] { "extract", "teeshope" });

		DBObject item = items.findOne("m1");
		assertEquals("shop.example", item.get("merchant_domain"));
		assertEquals("Best shirts", item.get("merchant_intro"));
		// The first letter "l" of "logo.png" names the subfolder; "?v=2" is dropped from the file
		// name but kept in the image's src.
		assertEquals("uploads/ThumbImages/Store/images/l/logo.png", item.get("merchant_image"));
		// The stored location value is the branch count, two here.
		assertEquals("size: 2", item.get("merchant_location"));
		List<DBObject> images = db.getCollection("crawler_image").find().toArray();
		assertEquals(1, images.size());
		assertEquals("http://img.example/a/logo.png?v=2", images.get(0).get("src"));
		assertEquals("uploads/ThumbImages/Store/images/l/", images.get(0).get("folder"));
		assertEquals("logo.png", images.get(0).get("imageName"));
		assertEquals("running", images.get(0).get("status"));
		List<DBObject> branches = db.getCollection("crawler_merchantlocation").find().toArray();
		assertEquals(2, branches.size());
		// The second branch inserted; its merchantid comes from the page's data-id "m7".
		DBObject second = branches.get(1);
		assertEquals("Two", second.get("branchname"));
		assertEquals("Two street", second.get("branchaddress"));
		assertEquals("0900", second.get("branchphone"));
		assertEquals("10,Two", second.get("branchmap"));
		assertEquals("m7", second.get("merchantid"));
		// An item without html is left as it was.
		assertEquals(noHtml, items.findOne("m2"));
	}
}
