/*
 * Reads the entityClassName property that AdminCacheable's getter adds to serialized entities; a
 * JSON text that is not an object makes parseObject fail.
 */
package com.torritro.ishare.eip.admin.cache.common;

import com.alibaba.fastjson.JSON;

public class CacheUtils {

    /**
     * 从缓存实体的JSON中取出实体类名(见 AdminCacheable.getEntityClassName)
     */
    public static String getEntityClassName(String json) {
        return JSON.parseObject(json).getString("entityClassName");
    }
}
