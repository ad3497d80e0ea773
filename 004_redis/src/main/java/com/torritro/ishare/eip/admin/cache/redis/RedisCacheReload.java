/*
 * Applies one change notice to the local Cache. The cache key has the form tenant:SimpleName:key.
 * For an update, the current value is read from Redis and put into Cache; for a delete, the entry
 * named by the key's tenant and third segment is removed. The class is loaded by name and must be
 * an AdminCacheable, and a blank operation type counts as an update.
 */
package com.torritro.ishare.eip.admin.cache.redis;

import com.alibaba.fastjson.JSON;
import com.ctg.itrdc.cache.pool.CtgJedisPool;
import com.ctg.itrdc.cache.pool.CtgJedisPoolException;
import com.torritro.ishare.eip.admin.cache.common.AdminCacheable;
import com.torritro.ishare.eip.admin.cache.common.Cache;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;

@Component
public class RedisCacheReload {

    private static final Logger log = LoggerFactory.getLogger(RedisCacheReload.class);
    @Autowired
    private CtgJedisPool redisPool;

    private static final String UPDATE_OPER_TYPE = "update";
    private static final String DELETE_OPER_TYPE = "delete";

    public void reload(String cacheKey, String operType, String className) {
        //cacheKey格式: 租户:类名:key
        if (StringUtils.isBlank(operType)) {
            operType = UPDATE_OPER_TYPE;
        }
        // The tenant is the text before the first colon; a key with no colon makes substring throw
        // before anything else runs.
        String tenant = cacheKey.substring(0, cacheKey.indexOf(":"));

        Jedis jedis = null;
        Map<String, Class> classMap = new HashMap<>();
        String redisValue = null;
        try {
            // The value is read for every operation type, and the connection is returned before
            // parsing starts.
            jedis = redisPool.getResource();
            redisValue = jedis.get(cacheKey);
        } catch (CtgJedisPoolException e) {
            e.printStackTrace();
        } finally {
            try {
                // Close errors are ignored, including a null jedis when the pool gave no
                // connection.
                jedis.close();
            } catch (Throwable e) {

            }
        }
        log.debug("加载:{}=>{}", cacheKey, redisValue);
        Class clazz = classMap.get(className);
        if (clazz == null) {
            try {
                clazz = Class.forName(className, false, RedisCacheReload.class.getClassLoader());
                if (!AdminCacheable.class.isAssignableFrom(clazz)) {
                    log.error("{}不是缓存实体类型", className);
                    return;
                }
                classMap.put(className, clazz);
            } catch (ClassNotFoundException e) {
                // A missing class is only logged, and the switch below still runs.
                log.error(ExceptionUtils.getStackTrace(e));
            }
        }
        try {
            // Operation types other than update and delete change nothing.
            switch (operType) {
                case UPDATE_OPER_TYPE:
                    // The entity is built from what Redis holds now, not from data in the notice.
                    AdminCacheable entity = (AdminCacheable) JSON.parseObject(redisValue, clazz);
                    Cache.put(entity);
                    break;
                case DELETE_OPER_TYPE:
                    // For example, "t1:Foo:42" removes key "42" of tenant t1 for the loaded class.
                    String[] split = cacheKey.split(":");
                    if (split.length < 3) {
                        log.error("{}内存删除失败", cacheKey);
                        break;
                    }
                    Cache.remove(clazz, tenant, split[2]);
                    break;
            }
        } catch (Exception e) {
            log.error(ExceptionUtils.getStackTrace(e));
        }
    }
}
