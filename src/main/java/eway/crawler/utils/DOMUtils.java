package eway.crawler.utils;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DOMUtils {

	/**
	 * The first node that xpath matches under node, or null.
	 */
	public static Node xpath(Node node, String xpath) throws XPathExpressionException {
		return (Node) XPathFactory.newInstance().newXPath().evaluate(xpath, node, XPathConstants.NODE);
	}

	public static NodeList xpathList(Node node, String xpath) throws XPathExpressionException {
		return (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, node, XPathConstants.NODESET);
	}

	/**
	 * The trimmed text of node (an attribute's value), and "" for null.
	 */
	public static String textFromNode(Node node) {
		return node == null ? "" : node.getTextContent().trim();
	}
}
