/*
 * Adds merchant-page handlers to CommonExtractor, each registered by a MethodHandlerAnnotation key
 * and called with the XPath match and the document being built. Merchant XPath settings load from
 * "xpathConfig/<site>/merchant". Besides returning field values, the image and location handlers
 * insert follow-up documents: one image record, and one record per branch in the merchant-location
 * collection.
 */
package eway.crawler.extractor;

import com.mongodb.DBObject;
import com.mongodb.DB;

import eway.crawler.config.ConfigurationUtils;
import eway.crawler.core.CommonStringutils;
import eway.crawler.model.Item;
import eway.crawler.model.MethodHandlerAnnotation;
import eway.crawler.utils.DOMUtils;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MerchantExtractor extends CommonExtractor {
	public MerchantExtractor(String siteName, DB db) {
		super(siteName, db);

	}

	@Override
	public void loadDelsXpathConfigs() {
		
		// Overrides the base loader so delConfigs come from the merchant subfolder of the site's
		// configuration.
		delConfigs = ConfigurationUtils.loadAllConfig("xpathConfig/" + siteName + "/merchant");
	}

	@MethodHandlerAnnotation(key = "merchant.domain")
	public String extractDomain(Object obj, DBObject item) throws Exception {
		// A null match logs the page link and returns an empty string instead of failing the item.
		if (obj == null) {
			System.out.println("Domain is null-> " + item.get("link"));
			return "";
		}
		return DOMUtils.textFromNode((Node) obj);
	}
	
	@Override
	@MethodHandlerAnnotation(key = "merchant.intro")
	public String extractIntro(Object obj, DBObject item) throws Exception {
		// Overrides the inherited intro handler with the same null handling and plain node text.
		if (obj == null) {
			System.out.println("Domain is null-> " + item.get("link"));
			return "";
		}
		return DOMUtils.textFromNode((Node) obj);
	}

	@MethodHandlerAnnotation(key = "merchant.image")
	public String extractImage(Object obj, DBObject item) throws Exception {
		if (obj == null) {
			System.out.println("Image is null-> " + item.get("link"));
			return "";
		}
		String src = DOMUtils.textFromNode((Node) obj);
		String imageName = CommonStringutils.getFileName(src);
		// The handler returns the folder built by makeImageFolder under
		// uploads/ThumbImages/Store/images/ plus the file name, so the merchant field holds this
		// local path, not the source URL.
		String currentDir = CommonStringutils.makeImageFolder("uploads/ThumbImages/Store/images/", imageName);
		Item itemImage = new Item();
		itemImage.append("site", siteName);
		itemImage.append("status", "running");
		// The time is set five minutes back (300000 ms).
		itemImage.append("time", System.currentTimeMillis() - 300000);
		itemImage.append("folder", currentDir);
		itemImage.append("imageName", imageName);
		itemImage.append("src", src);
		crawlerDataAccess.getImageCollection(collection_type).insert(itemImage);

		return currentDir + imageName;

	}

	@MethodHandlerAnnotation(key = "merchant.location")
	public String extractLocation(Object obj, DBObject item) throws Exception {
		// i is declared outside the loop so the return reports the number of branch blocks
		// inserted, e.g. three ul blocks give "size: 3", and no match gives "size: 0".
		int i = 0;
		if (obj != null) {
			NodeList nodelist = DOMUtils.xpathList((Node) obj, ".//div/ul");
			for (i = 0; i < nodelist.getLength(); i++) {
				Item itemLocation = new Item();
				itemLocation.append("site", siteName);
				itemLocation.append("status", "running");
				// item must already carry merchantid; if it is absent, toString throws and the
				// extraction fails.
				itemLocation.append("merchantid", item.get("merchantid").toString());
				itemLocation.append("time", System.currentTimeMillis() - 300000);
				Node ulNode = nodelist.item(i);
				// branch name
				Node branchNameNode = DOMUtils.xpath(ulNode, ".//li[@class='branch-name']/@title");
				itemLocation.append("branchname", DOMUtils.textFromNode(branchNameNode));

				// branch address
				Node branchAddress = DOMUtils.xpath(ulNode, ".//li[@class='branch-address']/@title");
				itemLocation.append("branchaddress", DOMUtils.textFromNode(branchAddress));

				// branch phone
				Node branchPhone = DOMUtils.xpath(ulNode, ".//li[@class='branch-phone']/@title");
				itemLocation.append("branchphone", DOMUtils.textFromNode(branchPhone));

				// branch map
				Node branchMap = DOMUtils.xpath(ulNode, ".//li[@class='branch-gg-map']/span/@value");
				String strBranchMap = DOMUtils.textFromNode(branchMap);
				itemLocation.append("branchmap", strBranchMap);

				crawlerDataAccess.getMerchanlocationCollection(collection_type).insert(itemLocation);
			}
		}
		return "size: " + i;
	}
}
