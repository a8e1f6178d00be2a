/*
 * Turns a stored crawled page into a result document using per-site XPath configurations.
 * processItem picks the site's ConfigCollection from configs and parses the saved html. It then
 * evaluates each configured XPath and stores either the node text or the output of the handler
 * registered in extractorHandler under the same key. The handler must be set before processItem
 * runs, and configs must hold an entry for every site processed, or the loop over the
 * configuration fails.
 */
package eway.crawler.extractor;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import eway.crawler.core.DBCrawlerCollection;
import eway.crawler.model.ConfigCollection;
import eway.crawler.model.ConfigItem;
import eway.crawler.utils.Browser;
import eway.crawler.utils.DOMUtils;

import java.io.StringReader;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class BaseItemExtractor extends DBCrawlerCollection {

	protected Map<String, ConfigCollection> configs;
	protected ConfigCollection configCollection;
	protected Browser browser = new Browser();
	protected ExtractorHandler extractorHandler;

	protected ArrayBlockingQueue<DBObject> queue;

	public ArrayBlockingQueue<DBObject> getQueue() {
		return queue;
	}

	public void setQueue(ArrayBlockingQueue<DBObject> queue) {
		this.queue = queue;
	}

	public void setExtractorHandler(ExtractorHandler extractorHandler) {
		this.extractorHandler = extractorHandler;
	}

	public void setIndexConfiguration(ConfigCollection indexConfiguration) throws Exception {
		this.configCollection = indexConfiguration;
	}

	public DBObject processItem(DBObject item) throws Exception {
		// configCollection is instance state replaced on every call, so concurrent processItem
		// calls on one instance would share it.
		setIndexConfiguration(configs.get((String) item.get("site")));

		DBObject result = new BasicDBObject();
		result.put("link", item.get("link"));
		result.put("itemid", item.get("_id").toString());
		result.put("category", item.get("category"));
		// An item with no stored html yields null, so callers must handle a null result.
		if (item.get("html") == null) {
			return null;
		}
		Document document = browser.getDocument(new StringReader(item.get("html").toString()));
		Object obj = null;
		for (ConfigItem configItem : configCollection) {
			String key = configItem.getKey();

			// Only "message.tag" is evaluated as a node list; every other key takes a single node,
			// and a handler receives whichever object was produced.
			if (key.equals("message.tag")) {
				obj = getnodeListFromXpath(document, configItem.getValue());

			} else {
				obj = getNodeFromXpath(document, configItem.getValue());
			}

			// Keys that match nothing are left out. Handlers also get the partial result, so they
			// can read fields from earlier config entries. Dots become underscores, e.g.
			// "message.title" is stored as "message_title", the name the exporter reads.
			if (obj != null) {
				if (extractorHandler.map.get(key) != null) {
					result.put(key.replace(".", "_"), extractorHandler.invoke(key, new Object[] { obj, result }));
				} else {
					result.put(key.replace(".", "_"), DOMUtils.textFromNode((Node) obj));
				}
			}
		}
		// The time is set 30 seconds in the past, and the status is copied from the source item.
		result.put("time", System.currentTimeMillis() - 30000);
		result.put("status", item.get("status"));

		return result;
	}

	protected Node getNodeFromXpath(Document document, String xpath) throws XPathExpressionException {
		return DOMUtils.xpath(document, xpath);
	}

	protected NodeList getnodeListFromXpath(Document document, String value) throws XPathExpressionException {
		return DOMUtils.xpathList(document, value);
	}
}
