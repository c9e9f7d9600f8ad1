package com.renrolor.libraries;

import java.util.HashMap;
import java.util.Map;

/**
 * Map of named values, the base of {@link FunctionResult}.
 */
public class KeyValueMap {

	private Map<String, Object> map = new HashMap<String, Object>();

	protected Map<String, Object> getMap() {
		return map;
	}

	public void put(String key, Object value) {
		map.put(key, value);
	}

	public Object get(String key) {
		return map.get(key);
	}

}
