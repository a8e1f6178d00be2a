package DB;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Opens a site's JDBC connection from the properties <site>.url, <site>.user and <site>.password.
 */
public class DBPool {

	private Properties properties;

	public DBPool(Properties properties) {
		this.properties = properties;
	}

	public Connection getConnection(String site) throws SQLException {
		return DriverManager.getConnection(properties.getProperty(site + ".url"), properties.getProperty(site + ".user"),
				properties.getProperty(site + ".password"));
	}
}
