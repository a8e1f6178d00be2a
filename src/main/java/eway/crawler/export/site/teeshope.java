/*
 * Exports one crawled product from MongoDB into a site's MySQL database through stored procedures,
 * and only when the item's category document has status "exported". exportPost2Mysql derives a
 * slug from the product link and calls insertProduct to create or find the post. For a new post it
 * calls insertPostMeta, which inserts the thumbnail first so its id can go to insertMetadata. The
 * outcome is written back to the item as a status ("exported", "EXIST", "failt" or "error"). All
 * procedure calls for one item share one pooled connection chosen by the item's site, and the
 * finally block closes it.
 */
package eway.crawler.export.site;

import DB.DBUtil;
import DB.Util;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import eway.crawler.core.CommonStringutils;
import eway.crawler.export.WordPressExpoter;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

public class teeshope extends WordPressExpoter {

	@Override
	protected void exportPost2Mysql(DBObject obj) throws Exception {
		// The category's subcatetermtaxonomyid becomes the post's taxonomy, so an item whose
		// category is missing or not yet exported is skipped with no status update at all.
		DBObject query = new BasicDBObject("_id", obj.get("category")).append("status", "exported");
		DBCursor find = clCrawlerDataAccess.getCategoryCollection(collection_type).find(query);

		if (find.hasNext()) {
			Connection conn = null;
			try {
				conn = dBPool.getConnection((String) obj.get("site"));
				DBObject category = find.next();
				System.out.println("subCateId: " + category.get("subcatetermtaxonomyid"));
				String title = (String) obj.get("message_title");
				String slug = (String) obj.get("link");
				// The slug is cut from the last "/" up to "p.html", else up to ".html", else to
				// the end of the link; e.g. ".../tees/red-tee-p.html" gives "/red-tee-" and
				// ".../tees/red-tee.html" gives "/red-tee", which is then passed to formatSlug
				// with its leading slash.
				int indextP = slug.indexOf("p.html");
				if (indextP < 0) {
					indextP = slug.indexOf(".html");
				}
				if (indextP < 0) {
					slug = slug.substring(slug.lastIndexOf("/"));
				} else {
					slug = slug.substring(slug.lastIndexOf("/"), indextP);
				}
				slug = CommonStringutils.formatSlug(slug);
				// The guid is read per site from properties under the key "<site>.guid".
				String guid = properties.getProperty((String) obj.get("site") + ".guid");
				System.out.println("Slug: " + slug);
				PostInsert post = new PostInsert();
				String content = (String) obj.get("message_content");
				String excerpt = (String) obj.get("message_intro");
				if (excerpt == null) {
					excerpt = "";
				}
				BasicDBObject updateObj = null;
				// Images point to their item through the "product" field holding the item's _id;
				// without at least one such image document nothing is written to MySQL.
				DBObject imageQuery = new BasicDBObject("product", obj.get("_id"));
				DBCursor imgFind = clCrawlerDataAccess.getImageCollection(collection_type).find(imageQuery);
				if (imgFind.hasNext()) {
					insertProduct(conn, content, excerpt, title, slug, guid,
							((Number) category.get("subcatetermtaxonomyid")).intValue(), post);
					// isexist comes from the procedure's OUT flag; when the post already existed,
					// thumbnail and metadata are not inserted again and the existing post id is
					// recorded.
					if (!post.isexist) {
						insertPostMeta(conn, obj, post.posid);
						updateObj = new BasicDBObject("time", System.currentTimeMillis()).append("status", "exported")
								.append("postid", post.posid);
					} else {
						updateObj = new BasicDBObject("time", System.currentTimeMillis()).append("status", "EXIST")
								.append("postid", post.posid);
					}

				} else {
					// fail do khong co anh
					updateObj = new BasicDBObject("time", System.currentTimeMillis()).append("status", "failt")
							.append("message", "NOIMG");
				}
				// Only the $set fields change, with upsert and multi both off, so the item's other
				// fields are kept.
				clCrawlerDataAccess.getItemCollection(collection_type).update(new BasicDBObject("_id", obj.get("_id")),
						new BasicDBObject("$set", updateObj), false, false);
				// This runs on every path without an exception, including the no-image one, where
				// insertProduct never set posid.
				writeToFile("exported_id.txt", post.posid + ",", true);

			} catch (Exception ex) {
				// Any failure here, including the "Metadata_Empty" exception from insertImage,
				// stores status "error" and the exception message on the item.
				BasicDBObject updateObj = new BasicDBObject("time", System.currentTimeMillis()).append("status", "error")
						.append("message", ex.getMessage());
				clCrawlerDataAccess.getItemCollection(collection_type).update(new BasicDBObject("_id", obj.get("_id")),
						new BasicDBObject("$set", updateObj), false, false);
				Util.logger.printStackTrace(ex);
			} finally {
				DBUtil.closeObject(conn);
			}
		}
	}

	/**
	 * insertProduct sends content, excerpt, title, slug, guid and taxonomy id. It reads OUT 7
	 * (post id) and OUT 8 (already existed) into the caller's PostInsert, which acts as the return
	 * value.
	 */
	private void insertProduct(Connection conn, String content, String excerpt, String title, String slug, String guid,
			int subcatetermtaxonomy, PostInsert post) throws SQLException {

		CallableStatement cs = null;
		try {
			String sSql = "{call insertProduct(?,?,?,?,?,?,?,?)}";

			cs = conn.prepareCall(sSql);

			cs.setString(1, content);
			cs.setString(2, excerpt);
			cs.setString(3, title);
			cs.setString(4, slug);
			cs.setString(5, guid);
			cs.setInt(6, subcatetermtaxonomy);
			cs.registerOutParameter(7, Types.INTEGER);
			cs.registerOutParameter(8, Types.BOOLEAN);

			cs.execute();
			post.posid = cs.getInt(7);
			post.isexist = cs.getBoolean(8);

		} finally {
			DBUtil.closeObject(cs);
		}
	}

	/**
	 * The thumbnail must be inserted first because insertMetadata stores the id that insertImage
	 * returns.
	 */
	private void insertPostMeta(Connection conn, DBObject obj, int postid) throws Exception {
		int thumId = insertImage(conn, obj, postid);
		insertMetadata(conn, obj, postid, thumId);
	}

	private int insertImage(Connection conn, DBObject obj, int postid) throws Exception {

		CallableStatement cs = null;
		int thumId = 0;
		try {

			String src = (String) obj.get("message_image");
			// An item without message_image aborts its export by throwing, which exportPost2Mysql
			// turns into status "error".
			if (src == null || src.equals("")) {
				System.out.println("Deo thay anh thum: " + obj.get("link"));
				throw new Exception("Metadata_Empty");
			}
			String guidimg = properties.getProperty((String) obj.get("site") + ".guidimg");
			String title = getImageTitle(src);
			// Hyphens in the image title become spaces before the slug is built from it, and the
			// guid sent is the site's "<site>.guidimg" prefix followed by src.
			title = title.replaceAll("-", " ");
			String slug = CommonStringutils.formatSlug(title);
			String sSql = "{call insertThumbnail(?,?,?,?,?,?)}";

			cs = conn.prepareCall(sSql);

			cs.setString(1, title);
			cs.setString(2, src);
			cs.setString(3, slug);
			cs.setString(4, guidimg + src);
			cs.setInt(5, postid);
			cs.registerOutParameter(6, Types.INTEGER);

			cs.execute();
			thumId = cs.getInt(6);

		} finally {
			DBUtil.closeObject(cs);
		}

		return thumId;
	}

	private void insertMetadata(Connection conn, DBObject obj, int postid, int thumId) throws SQLException {

		CallableStatement cs = null;
		try {

			String productLink = (String) obj.get("link");
			String regular_price = (String) obj.get("message_regularprice");
			String sale_price = (String) obj.get("message_saleprice");
			String sku = (String) obj.get("message_sku");
			if (sku == null) {
				sku = "";
			}
			// Only digits and hyphens stay in the SKU, e.g. "SKU: 12-34A" becomes "12-34"; null
			// fields are sent as empty strings.
			sku = sku.replaceAll("[^0-9-]", "");
			if (productLink == null) {
				productLink = "";
			}
			if (regular_price == null) {
				regular_price = "";
			}
			if (sale_price == null) {
				sale_price = "";
			}

			String sSql = "{call insertMetadata(?,?,?,?,?,?)}";

			cs = conn.prepareCall(sSql);

			cs.setInt(1, postid);
			cs.setInt(2, thumId);
			cs.setString(3, productLink);
			cs.setString(4, regular_price);
			cs.setString(5, sale_price);
			cs.setString(6, sku);

			cs.execute();

		} finally {
			DBUtil.closeObject(cs);
		}
	}
}
