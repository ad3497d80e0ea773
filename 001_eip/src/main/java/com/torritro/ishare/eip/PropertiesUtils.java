/*
 * Looks up one key in jimu.properties on the classpath and returns null when the key is absent;
 * the file is loaded again on each call, so a change to the resource is picked up on the next
 * lookup.
 */
package com.torritro.ishare.eip;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/*
 *                  读取classpath下的jimu.properties
 */
public class PropertiesUtils {

	private static final String FILE = "jimu.properties";

	/**
	 * 取配置项，没有时返回null
	 * @param key
	 * @return
	 */
	public static String getProperties(String key) throws IOException {
		Properties properties = new Properties();
		try (InputStream in = PropertiesUtils.class.getClassLoader().getResourceAsStream(FILE)) {
			properties.load(in);
		}
		return properties.getProperty(key);
	}
}
