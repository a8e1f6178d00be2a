/*
 * A key and value pair that one config line yields, fixed once it is built.
 */
package eway.crawler.model;

public class ConfigItem {

	private String key;
	private String value;

	public ConfigItem(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
