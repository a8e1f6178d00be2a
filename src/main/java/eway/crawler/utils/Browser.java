package eway.crawler.utils;

import java.io.Reader;
import java.io.StringWriter;

import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;
import org.w3c.dom.Document;

public class Browser {

	/**
	 * Parses HTML into a DOM without namespaces, so XPaths such as //li match.
	 */
	public Document getDocument(Reader reader) throws Exception {
		StringWriter html = new StringWriter();
		reader.transferTo(html);
		return new W3CDom().namespaceAware(false).fromJsoup(Jsoup.parse(html.toString()));
	}
}
