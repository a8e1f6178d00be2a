package eway.crawler.core;

import java.io.File;
import java.text.Normalizer;

public class CommonStringutils {

	/**
	 * Lower case without Vietnamese accents, each run of other characters than a-z and 0-9 made one
	 * '-', none at either end: "/Áo Thun-12" gives "ao-thun-12".
	 */
	public static String formatSlug(String text) {
		String slug = Normalizer.normalize(text.toLowerCase().replace('đ', 'd'), Normalizer.Form.NFD);
		return slug.replaceAll("\\p{M}", "").replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
	}

	/**
	 * The part of src after its last '/', without a query string.
	 */
	public static String getFileName(String src) {
		String path = src.split("\\?")[0];
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * Creates base plus a subfolder named by the first character of imageName and returns its path,
	 * ending in '/'.
	 */
	public static String makeImageFolder(String base, String imageName) {
		String folder = base + imageName.charAt(0) + "/";
		new File(folder).mkdirs();
		return folder;
	}
}
