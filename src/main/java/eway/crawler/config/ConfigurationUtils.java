package eway.crawler.config;

import eway.crawler.model.ConfigCollection;
import eway.crawler.model.ConfigItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class ConfigurationUtils {

	/**
	 * Reads the classpath resource at path, one key=value a line in file order; blank and # lines are
	 * skipped and each line is split at its first '='.
	 */
	public static ConfigCollection loadAllConfig(String path) {
		ConfigCollection configs = new ConfigCollection();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				ConfigurationUtils.class.getClassLoader().getResourceAsStream(path), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				int index = line.indexOf('=');
				if (!line.isEmpty() && !line.startsWith("#") && index > 0) {
					configs.add(new ConfigItem(line.substring(0, index).trim(), line.substring(index + 1).trim()));
				}
			}
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
		return configs;
	}

	/**
	 * The settings in crawler.properties.
	 */
	public static Properties loadProperties() {
		Properties properties = new Properties();
		for (ConfigItem configItem : loadAllConfig("crawler.properties")) {
			properties.setProperty(configItem.getKey(), configItem.getValue());
		}
		return properties;
	}
}
