// Stand-in for MongoDB, which can't be had here: serves mongo-java-server's in-memory backend on
// mongo.host and mongo.port from crawler.properties. Its data is gone when it stops.

package eway.crawler;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import eway.crawler.config.ConfigurationUtils;

import java.util.Properties;

public class MongoStandIn {

	public static MongoServer start() {
		Properties properties = ConfigurationUtils.loadProperties();
		MongoServer server = new MongoServer(new MemoryBackend());
		server.bind(properties.getProperty("mongo.host"), Integer.parseInt(properties.getProperty("mongo.port")));
		return server;
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("MongoDB stand-in is serving; stop it with Ctrl-C");
		Thread.currentThread().join();
	}
}
