package eway.crawler.model;

import java.util.ArrayList;

/**
 * Config entries in file order.
 */
public class ConfigCollection extends ArrayList<ConfigItem> {
}
