/*
 * Loads application.yml and then application-{active}.yml from the classpath once, when the class
 * is first used, and flattens their nested maps into dotted keys in one shared static map. The
 * profile file is parsed second, so a key it repeats replaces the base value. Any exception during
 * loading is only printed, so whatever keys were already flattened stay available. Callers read
 * values with get and a dotted key.
 */
package com.torritro.ishare.eip.admin.service.sys.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.ResourceUtils;
import org.yaml.snakeyaml.Yaml;

public class GlobalConfig {

	/**
	 * Insertion order is kept, and a profile key that overwrites a base key keeps the base key's
	 * position.
	 */
	private static Map<String, Object> configMap = new LinkedHashMap<>();

	static {
		InputStream fis = null;
		try {

			// application.yml配置(从类路径读取,打包为jar时同样可读)

			Yaml yaml = new Yaml();

			fis = ResourceUtils.getURL("classpath:application.yml").openStream();
			// 将yaml文档解析成为Map
			Map<String, Object> applicationMap = yaml.loadAs(fis, Map.class);
			fis.close();
			parseMap("", applicationMap);

			// This must follow the first parseMap, because get reads only what has already been
			// flattened into configMap.
			String active = get("spring.profiles.active",String.class);
			
			// application-{active}.yml配置
			fis = ResourceUtils.getURL("classpath:application-"+active+".yml").openStream();
			Map<String, Object> applicationActiveMap = yaml.loadAs(fis, Map.class);
			parseMap("", applicationActiveMap);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(fis!=null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
	}

	/**
	 * Recurses through nested maps, joining keys with dots; for example {server:{port:8080}}
	 * stores "server.port" -> 8080. An empty prefix avoids a leading dot. Lists and scalars are
	 * stored as they are.
	 */
	public static void parseMap(String keyPrefix, Map<String, Object> ymlMap) {
		Set<Map.Entry<String, Object>> entrySet = ymlMap.entrySet();
		for (Map.Entry<String, Object> entry : entrySet) {

			Object val = entry.getValue();
			if (val instanceof Map) {
				Map<String, Object> valMap = (Map<String, Object>) val;
				if (StringUtils.isEmpty(keyPrefix)) {
					parseMap(entry.getKey(), valMap);
				} else {
					parseMap(keyPrefix + "." + entry.getKey(), valMap);
				}
			} else {

				if (StringUtils.isEmpty(keyPrefix)) {
					configMap.put(entry.getKey(), val);
				} else {
					configMap.put(keyPrefix + "." + entry.getKey(), val);
				}

			}
		}
	}

	/**
	 * clazz is not used for conversion, so a missing key gives null and a wrong type fails with
	 * ClassCastException where the caller uses the result.
	 */
	public static <T> T get(String key, Class<T> clazz) {
		return (T) configMap.get(key);
	}

	/**
	 * Returns the shared map itself, so changes made by the caller affect every reader.
	 */
	public static Map<String, Object> get() {
		return configMap;
	}
}
