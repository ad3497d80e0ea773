/*
 * A String-keyed HashMap whose put returns the map itself, so parameters can be built in one
 * chain.
 */
package com.torritro.ishare.eip.admin.common.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 可链式put的参数Map
 */
public class MapUtils extends HashMap<String, Object> {
    private static final long serialVersionUID = 1L;

    public static MapUtils getInstance(Map<String, Object> map) {
        MapUtils mapUtils = new MapUtils();
        mapUtils.putAll(map);
        return mapUtils;
    }

    /**
     * The covariant return type overrides HashMap.put, so the previous value is no longer
     * returned.
     */
    @Override
    public MapUtils put(String key, Object value) {
        super.put(key, value);
        return this;
    }

    /**
     * Returns toString of any stored value, e.g. Integer 5 gives "5", and null for a missing key.
     */
    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }
}
