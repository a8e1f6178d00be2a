/*
 * A MongoDB item document that adds nothing to BasicDBObject.
 */
package eway.crawler.model;

import com.mongodb.BasicDBObject;

public class Item extends BasicDBObject {
}
