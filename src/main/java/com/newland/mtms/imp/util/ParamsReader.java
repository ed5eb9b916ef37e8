package com.newland.mtms.imp.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads the online-update parameter file: key=value lines (java.util.Properties syntax), UTF-8.
 */
public class ParamsReader {

	/**
	 * Returns the pairs of the file, or null when it cannot be read.
	 */
	public static Map<String, String> parse(byte[] data) {
		Properties props = new Properties();
		try {
			props.load(new InputStreamReader(new ByteArrayInputStream(data), StandardCharsets.UTF_8));
		} catch (IOException e) {
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		for (String key : props.stringPropertyNames()) {
			map.put(key, props.getProperty(key));
		}
		return map;
	}
}
