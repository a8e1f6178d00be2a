-- The WordPress tables and columns that the export job writes, and its three procedures.

CREATE TABLE wp_posts (
	ID BIGINT UNSIGNED AUTO_INCREMENT PRIMARY KEY,
	post_content LONGTEXT,
	post_title TEXT,
	post_excerpt TEXT,
	post_status VARCHAR(20),
	post_name VARCHAR(200),
	post_parent BIGINT UNSIGNED NOT NULL DEFAULT 0,
	guid VARCHAR(255),
	post_type VARCHAR(20)
);

CREATE TABLE wp_postmeta (
	meta_id BIGINT UNSIGNED AUTO_INCREMENT PRIMARY KEY,
	post_id BIGINT UNSIGNED NOT NULL,
	meta_key VARCHAR(255),
	meta_value LONGTEXT
);

CREATE TABLE wp_term_relationships (
	object_id BIGINT UNSIGNED NOT NULL,
	term_taxonomy_id BIGINT UNSIGNED NOT NULL,
	PRIMARY KEY (object_id, term_taxonomy_id)
);

DELIMITER //

-- A product post with slug p_slug exists: its id and TRUE; else a new product post, filed under
-- p_term_taxonomy_id, its id and FALSE.
CREATE PROCEDURE insertProduct(IN p_content LONGTEXT, IN p_excerpt TEXT, IN p_title TEXT, IN p_slug VARCHAR(200),
	IN p_guid VARCHAR(255), IN p_term_taxonomy_id BIGINT, OUT p_id INT, OUT p_exist BOOLEAN)
BEGIN
	SET p_id = (SELECT ID FROM wp_posts WHERE post_type = 'product' AND post_name = p_slug LIMIT 1);
	SET p_exist = p_id IS NOT NULL;
	IF NOT p_exist THEN
		INSERT INTO wp_posts (post_content, post_excerpt, post_title, post_status, post_name, post_type)
			VALUES (p_content, p_excerpt, p_title, 'publish', p_slug, 'product');
		SET p_id = LAST_INSERT_ID();
		UPDATE wp_posts SET guid = CONCAT(p_guid, p_id) WHERE ID = p_id;
		INSERT INTO wp_term_relationships (object_id, term_taxonomy_id) VALUES (p_id, p_term_taxonomy_id);
	END IF;
END //

CREATE PROCEDURE insertThumbnail(IN p_title TEXT, IN p_src VARCHAR(255), IN p_slug VARCHAR(200), IN p_guid VARCHAR(255),
	IN p_parent BIGINT, OUT p_id INT)
BEGIN
	INSERT INTO wp_posts (post_title, post_status, post_name, guid, post_parent, post_type)
		VALUES (p_title, 'inherit', p_slug, p_guid, p_parent, 'attachment');
	SET p_id = LAST_INSERT_ID();
	INSERT INTO wp_postmeta (post_id, meta_key, meta_value) VALUES (p_id, '_wp_attached_file', p_src);
END //

CREATE PROCEDURE insertMetadata(IN p_post_id BIGINT, IN p_thumbnail_id BIGINT, IN p_product_url TEXT,
	IN p_regular_price VARCHAR(50), IN p_sale_price VARCHAR(50), IN p_sku VARCHAR(100))
BEGIN
	INSERT INTO wp_postmeta (post_id, meta_key, meta_value) VALUES (p_post_id, '_thumbnail_id', p_thumbnail_id),
		(p_post_id, '_product_url', p_product_url), (p_post_id, '_regular_price', p_regular_price),
		(p_post_id, '_sale_price', p_sale_price), (p_post_id, '_sku', p_sku);
END //

DELIMITER ;
