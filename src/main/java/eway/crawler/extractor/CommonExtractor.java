/*
 * Sets up one site's extractor. It loads the site's field XPaths and lets the subclass load its
 * removal XPaths. It then builds a handler over the extractor's annotated methods and a browser
 * that strips removal matches from each parsed page. Handlers such as extractTags get the XPath
 * result as Object and cast it.
 */
package eway.crawler.extractor;

import com.mongodb.DB;
import com.mongodb.DBObject;

import eway.crawler.config.ConfigurationUtils;
import eway.crawler.core.CrawlerDataAccess;
import eway.crawler.model.ConfigCollection;
import eway.crawler.model.ConfigItem;
import eway.crawler.model.MethodHandlerAnnotation;
import eway.crawler.utils.Browser;
import eway.crawler.utils.DOMUtils;

import java.io.Reader;
import java.util.HashMap;
import java.util.StringJoiner;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An extractor of one site: its field XPaths come from "xpathConfig/<site>/item", and the nodes that
 * its removal XPaths (delConfigs) match are taken out of the page as it is loaded.
 */
public abstract class CommonExtractor extends BaseItemExtractor {

	protected String siteName;
	protected ConfigCollection delConfigs;

	public CommonExtractor(String siteName, DB db) {
		this.siteName = siteName;
		crawlerDataAccess = new CrawlerDataAccess(db);
		configs = new HashMap<>();
		configs.put(siteName, ConfigurationUtils.loadAllConfig("xpathConfig/" + siteName + "/item"));
		// This runs inside the constructor, before any field initializers of the subclass, so an
		// implementation can't rely on them; delConfigs is then read for every page loaded.
		loadDelsXpathConfigs();
		// The handler is built from this, so it scans the public annotated methods of the runtime
		// subclass, inherited extractTags included.
		setExtractorHandler(new ExtractorHandler(this));
		browser = new Browser() {
			@Override
			public Document getDocument(Reader reader) throws Exception {
				Document document = super.getDocument(reader);
				// Removal happens before the document is returned, so field XPaths never see the
				// removed nodes.
				removeDels(document);
				return document;
			}
		};
	}

	abstract public void loadDelsXpathConfigs();

	public String extractIntro(Object obj, DBObject item) throws Exception {
		return DOMUtils.textFromNode((Node) obj);
	}

	/**
	 * The texts of the matched nodes joined with ",".
	 */
	@MethodHandlerAnnotation(key = "message.tag")
	public String extractTags(Object obj, DBObject item) {
		// The caller must pass the node set that the key's XPath matched; an empty list gives "".
		NodeList nodeList = (NodeList) obj;
		StringJoiner tags = new StringJoiner(",");
		for (int i = 0; i < nodeList.getLength(); i++) {
			tags.add(DOMUtils.textFromNode(nodeList.item(i)));
		}
		return tags.toString();
	}

	private void removeDels(Document document) throws XPathExpressionException {
		for (ConfigItem configItem : delConfigs) {
			NodeList nodeList = DOMUtils.xpathList(document, configItem.getValue());
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				// Each match is detached from its own parent, so a match nested in an earlier
				// removed node is still taken out of that detached subtree.
				node.getParentNode().removeChild(node);
			}
		}
	}
}
