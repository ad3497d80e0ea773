/*
 * Keeps a process-local Cache and Redis in step for entities keyed as "tenant:SimpleName:key",
 * each stored as JSON. Writes and removals update the local Cache and/or Redis by policy. publish
 * then sends a delete or update notice for that key to the configured gateway nodes over HTTP.
 * Reads default to the local Cache, and the Redis paths walk matching keys with SCAN. load and
 * loadAllByClass fill the local Cache from Redis. Subscription changes go through
 * RedisCacheSubscribe, and reSubscribe loads data for the tenants it reports as new. Every Redis
 * step borrows a connection through getJedis and closes it in finally.
 */
package com.torritro.ishare.eip.admin.cache.redis;

import com.alibaba.fastjson.JSON;
import com.ctg.itrdc.cache.pool.CtgJedisPool;
import com.ctg.itrdc.cache.pool.CtgJedisPoolException;
import com.ctg.itrdc.cache.pool.ProxyJedis;
import com.google.common.collect.Sets;
import com.torritro.ishare.eip.admin.cache.common.AdminCacheField;
import com.torritro.ishare.eip.admin.cache.common.AdminCacheable;
import com.torritro.ishare.eip.admin.cache.common.AdminTimeOutCacheable;
import com.torritro.ishare.eip.admin.cache.common.Cache;
import com.torritro.ishare.eip.admin.cache.common.CacheUtils;
import com.torritro.ishare.eip.admin.cache.common.IAdminCache;
import com.torritro.ishare.eip.admin.cache.common.JsonDto;
import com.torritro.ishare.eip.admin.cache.common.constant.CacheGetPolicy;
import com.torritro.ishare.eip.admin.cache.common.constant.CachePutPolicy;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.ScanParams;
import redis.clients.jedis.ScanResult;
import redis.clients.jedis.exceptions.JedisConnectionException;

@Component
public class RedisCacheImpl implements IAdminCache {

    private static final Logger log = LoggerFactory.getLogger(RedisCacheImpl.class);
    @Autowired
    private CtgJedisPool redisPool;
    @Autowired
    private RedisConfig config;
    private static Map<String, Map<String, String>> packageClassMap = new HashMap<>();

    @Autowired
    private RedisCacheSubscribe redisCacheSubscribe;
    private static final String PACKAGE_NAME = "p";
    private static final String CLASS_NAME = "c";


    /**
     * Rebuilds the local Cache from Redis for each tenant. A key gone before its GET is skipped.
     * Entries whose class cannot be found or is not an AdminCacheable are logged and skipped, and
     * parse failures skip only that entry.
     */
    @Override
    public void load(List<String> tenantList) {
        log.info("自动加载Redis缓存信息到该内存中");
        //classMap实际又是一个缓存，否则每次反序列化都得用Class.forName，效率低
        Map<String, Class> classMap = new HashMap<>();
        // One connection serves every tenant and is returned once loading ends.
        Jedis jedis = getJedis();
        try {
            for (String tenantName : tenantList) {
                log.info("加载 {} 租户数据", tenantName);
                long start = System.currentTimeMillis();
                ScanParams scanParams = new ScanParams();
                scanParams.count(100);
                // The pattern "tenant:*" picks up every entity class of that tenant, so the class
                // has to come from each stored value.
                scanParams.match(tenantName + ":" + "*");
                // SCAN starts at cursor "0" and reports "0" again when the walk is complete, so
                // the do-while reads at least one page; count 100 is only a size hint.
                String stringCursor = "0";
                do {
                    ScanResult<String> scanResult = jedis.scan(stringCursor, scanParams);
                    List<String> keyList = scanResult.getResult();
                    if (keyList != null) {
                        for (String key : keyList) {
                            String redisValue = jedis.get(key);
                            log.debug("加载:{}=>{}", key, redisValue);
                            if (redisValue == null) {
                                continue;
                            }
                            // The class name is obtained from the stored JSON by CacheUtils, not
                            // from the key.
                            String className = CacheUtils.getEntityClassName(redisValue);
                            Class clazz = classMap.get(className);
                            if (clazz == null) {
                                try {
                                    clazz = Class.forName(className, false, RedisCacheImpl.class.getClassLoader());
                                    // Classes that fail this check are not put in classMap, so
                                    // they are checked again for each such key.
                                    if (!AdminCacheable.class.isAssignableFrom(clazz)) {
                                        log.error("{}不是缓存实体类型", className);
                                        continue;
                                    }
                                    classMap.put(className, clazz);
                                } catch (ClassNotFoundException e) {
                                    log.error(ExceptionUtils.getStackTrace(e));
                                    continue;
                                }
                            }
                            try {
                                // The catch also covers failures from Cache.put, so one bad entry
                                // does not stop the tenant.
                                AdminCacheable entity = (AdminCacheable) JSON.parseObject(redisValue, clazz);
                                Cache.put(entity);
                            } catch (Exception e) {
                                log.error(ExceptionUtils.getStackTrace(e));
                            }
                        }
                    }
                    stringCursor = scanResult.getStringCursor();
                } while (!"0".equals(stringCursor));
                long end = System.currentTimeMillis();
                log.info("{} 租户数据加载完成，耗时:{}毫秒", tenantName, end - start);
            }
        } finally {
            // Runs even when a tenant throws, but the remaining tenants are then not loaded.
            jedis.close();
        }
    }

    /**
     * Matches "*:SimpleName:*" across all tenants, so classes that share a simple name share keys.
     * The tenants seen while loading are resubscribed afterwards, also when loading fails part way.
     */
    @Override
    public void loadAllByClass(List<Class> classList) {
        log.info("自动加载Redis缓存信息到该内存中");
        Jedis jedis = getJedis();
        Set<Serializable> tenantNameSet = Sets.newHashSet();
        try {
            for (Class clazz : classList) {
                log.info("加载 {} 类型数据", clazz);
                long start = System.currentTimeMillis();
                ScanParams scanParams = new ScanParams();
                scanParams.count(100);
                // Example: a class named Foo matches "t1:Foo:42" and "t2:Foo:7", so every tenant's
                // entries are read.
                scanParams.match("*" + ":" + clazz.getSimpleName() + ":" + "*");
                String stringCursor = "0";
                do {
                    ScanResult<String> scanResult = jedis.scan(stringCursor, scanParams);
                    List<String> keyList = scanResult.getResult();
                    if (keyList != null) {
                        for (String key : keyList) {
                            try {
                                String redisValue = jedis.get(key);
                                // Here the class comes from the argument, not from the value. Any
                                // exception for a key is logged, and that key's tenant is not
                                // recorded.
                                AdminCacheable entity = (AdminCacheable) JSON.parseObject(redisValue, clazz);
                                AdminCacheField field = Cache.put(entity);
                                tenantNameSet.add(field.getTenantId());
                            } catch (Exception e) {
                                log.error(ExceptionUtils.getStackTrace(e));
                            }
                        }
                    }
                    stringCursor = scanResult.getStringCursor();
                } while (!"0".equals(stringCursor));
                long end = System.currentTimeMillis();
                log.info("{} 类型数据加载完成，耗时:{}毫秒", clazz, end - start);
            }
        } finally {
            jedis.close();
            // Tenant ids are Serializable and are turned into strings with toString before
            // resubscribing.
            List<String> tenantList = tenantNameSet.stream().map(tenant -> tenant.toString()).collect(Collectors.toList());
            redisCacheSubscribe.reSubscribe(tenantList);
        }
    }

    /**
     * 订阅
     */
    @Override
    public List<String> reSubscribe(List<String> tenantList) {
        // Only the tenants the subscriber returns are loaded; a null or empty result loads nothing
        // and is returned unchanged.
        List<String> newTenantList = redisCacheSubscribe.reSubscribe(tenantList);
        if (newTenantList != null && newTenantList.size() != 0) {
            //加载新订阅租户的缓存数据
            this.load(newTenantList);
        }
        return newTenantList;
    }

    @Override
    public void unSubscribe(List<String> tenantList) {
        redisCacheSubscribe.unSubscribe(tenantList);
    }

    /**
     * Throws a JedisConnectionException, carrying the pool's error, when the pool cannot supply a
     * connection.
     */
    public ProxyJedis getJedis() {
        try {
            return redisPool.getResource();
        } catch (CtgJedisPoolException e) {
            throw new JedisConnectionException(e);
        }
    }

    //这些类型不通知其它实例去加载
    private static final List<String> filterClass = Arrays.asList("SysUserTokenCache", "SysCaptchaCache");

    public void publish(Jedis jedis, String operateType, Class clazz, Serializable tenant, Serializable cacheKey) {
        // Classes are compared by simple name, so any class named SysUserTokenCache or
        // SysCaptchaCache is never announced.
        if (filterClass.contains(clazz.getSimpleName())) {
            return;
        }
        // Rebuilds the same key as the Redis entry; for example, tenant t1, class Foo and key 42
        // give "t1:Foo:42".
        String key = tenant + ":" + clazz.getSimpleName() + ":" + cacheKey;
        JsonDto jsonDto = new JsonDto();
        // Only "d" means delete; "a" and any other value are sent as update, the two types that
        // RedisCacheReload handles.
        if ("d".equals(operateType)) {
            jsonDto.setOperType("delete");
        } else {
            jsonDto.setOperType("update");
        }
        jsonDto.setCacheKey(key);
        // The full class name travels with the key, matching the className that
        // RedisCacheReload.reload loads with Class.forName.
        jsonDto.setClassName(clazz.getName());
        // The notice goes to the gateway nodes, path and token from RedisConfig.
        HttpUtils.notify(config.getGatewayNodes(), config.getPath(), config.getToken(), jsonDto);
    }

    @Override
    public void put(AdminCacheable entity) {
        put(entity, CachePutPolicy.ALL);
    }

    @Override
    public void put(AdminCacheable entity, CachePutPolicy storePolicy) {
        // A null policy means ALL, while the get methods treat null as INNER_ONLY.
        storePolicy = storePolicy == null ? CachePutPolicy.ALL : storePolicy;
        AdminCacheField cacheField = null;
        // INNER_ONLY returns before borrowing a connection, so nothing is written to Redis or
        // published.
        if (storePolicy == CachePutPolicy.INNER_ONLY) {
            //只放到本机内存
            Cache.put(entity);
            return;
        } else if (storePolicy == CachePutPolicy.ALL) {
            //放到全部缓存
            cacheField = Cache.put(entity);
        } else if (storePolicy == CachePutPolicy.MIDDLE_WARE_ONLY
                || storePolicy == CachePutPolicy.MIDDLE_WARE_ONLY_NO_PUBLISH) {
            //只放到中间件redis
            cacheField = Cache.reflectCacheField(entity);

        }
        // getJedis sits outside the try, so a pool failure reaches the caller as a
        // JedisConnectionException instead of being printed.
        Jedis jedis = getJedis();
        try {
            String key = cacheField.getTenantId() + ":" + entity.getClass().getSimpleName() + ":" + cacheField.getKey();
            // Pretty-printed JSON is written, with both key and value as UTF-8 bytes.
            String data = JSON.toJSONString(entity, true);
            jedis.set(key.getBytes("utf-8"), data.getBytes("utf-8"));
            // MIDDLE_WARE_ONLY_NO_PUBLISH writes to Redis without notifying the gateways.
            if (storePolicy != CachePutPolicy.MIDDLE_WARE_ONLY_NO_PUBLISH) {
                publish(jedis, "a", entity.getClass(), cacheField.getTenantId(), cacheField.getKey());
            }
        } catch (Exception e) {
            // Write or publish errors are printed, not rethrown, and the connection is still
            // closed.
            e.printStackTrace();
        } finally {
            jedis.close();
        }

    }

    @Override
    public void put(AdminTimeOutCacheable entity, Integer timeOut, TimeUnit unit) {
        // The local entry gets the same timeout as the Redis key.
        AdminCacheField cacheField = Cache.put(entity, timeOut, unit);
        Jedis jedis = getJedis();
        try {
            String key = cacheField.getTenantId() + ":" + entity.getClass().getSimpleName() + ":" + cacheField.getKey();
            String data = JSON.toJSONString(entity, true);
            // The timeout is truncated to whole seconds: 90 SECONDS gives 90 and 1500 MILLISECONDS
            // gives 1. Anything under one second gives 0, which Redis rejects for SETEX, and that
            // error is printed below. This variant always publishes.
            jedis.setex(key, (int) unit.toSeconds(timeOut), data);
            publish(jedis, "a", entity.getClass(), cacheField.getTenantId(), cacheField.getKey());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            jedis.close();
        }
    }

    @Override
    public void remove(Class<?> clazz, Serializable key) {
        // Uses Cache's default tenant.
        remove(clazz, Cache.DEFAULT_TENANT, key);
    }

    @Override
    public void remove(Class<?> clazz, Serializable tenant, Serializable key) {
        // The local removal comes first, so it stands even when no Redis connection can be had.
        Cache.remove(clazz, tenant, key);
        Jedis jedis = getJedis();
        try {
            String redisKey = tenant + ":" + clazz.getSimpleName() + ":" + key;
            jedis.del(redisKey.getBytes("utf-8"));
            publish(jedis, "d", clazz, tenant, key);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            jedis.close();
        }

    }


    @Override
    public void removeAll(Class<?> clazz) {
        removeAll(clazz, Cache.DEFAULT_TENANT);
    }

    @Override
    public void removeAll(Class<?> clazz, Serializable tenant) {
        // Local entries are removed before the Redis scan and stay removed if the scan fails.
        Cache.removeAll(clazz, tenant);
        log.warn("删除 {} 租户的数据", tenant);
        Jedis jedis = getJedis();
        ScanParams scanParams = new ScanParams();
        scanParams.count(100);
        scanParams.match(tenant + ":" + clazz.getSimpleName() + ":" + "*");
        String stringCursor = "0";
        try {
            do {
                ScanResult<String> scanResult = jedis.scan(stringCursor, scanParams);
                List<String> keyList = scanResult.getResult();
                if (keyList != null) {
                    int size = keyList.size();
                    if (size != 0) {
                        String[] keys = keyList.toArray(new String[size]);
                        // Each page's keys are removed with one DEL before their notices are sent.
                        jedis.del(keys);
                        //每个删除数据通知gateway
                        if (keys != null) {
                            for (String key : keys) {
                                // The third colon-separated part is sent as the key: "t1:Foo:42"
                                // gives "42", and for "t1:Foo:a:b" only "a" is sent.
                                publish(jedis, "d", clazz, tenant, key.split(":")[2]);
                            }
                        }
                    }
                }
                stringCursor = scanResult.getStringCursor();
            } while (!"0".equals(stringCursor));
        } catch (Exception e) {
            log.error(ExceptionUtils.getStackTrace(e));
        } finally {
            jedis.close();
        }
    }

    @Override
    public <T> T get(Class<T> clazz, Serializable key) {
        // 默认租户
        return get(clazz, Cache.DEFAULT_TENANT, key);
    }

    @Override
    public <T> T get(Class<T> clazz, Serializable tenant, Serializable key) {
        // Reads only the local Cache; Redis is not consulted here.
        return (T) Cache.get(clazz, tenant, key);
    }

    @Override
    public Set<Serializable> getKeySet(Class clazz, Serializable tenant, CacheGetPolicy getPolicy) {
        // A null policy falls back to INNER_ONLY.
        getPolicy = getPolicy == null ? CacheGetPolicy.INNER_ONLY : getPolicy;

        //只取本地内存
        if (getPolicy == CacheGetPolicy.INNER_ONLY) {
            return Cache.getKeySet(clazz, tenant);
        }

        Jedis jedis = getJedis();
        ScanParams scanParams = new ScanParams();
        scanParams.count(100);
        scanParams.match(tenant + ":" + clazz.getSimpleName() + ":" + "*");
        String stringCursor = "0";
        Set<Serializable> keySet = Sets.newHashSet();
        try {
            do {
                ScanResult<String> scanResult = jedis.scan(stringCursor, scanParams);
                List<String> keyList = scanResult.getResult();
                if (keyList != null) {
                    // Full Redis keys such as "t1:Foo:42" are returned, unlike getOriginalKeySet,
                    // which keeps only "42".
                    keySet.addAll(keyList);
                }
                stringCursor = scanResult.getStringCursor();
            } while (!"0".equals(stringCursor));
        } catch (Exception e) {
            log.error(ExceptionUtils.getStackTrace(e));
        } finally {
            jedis.close();
        }

        return keySet;
    }

    @Override
    public Set<Serializable> getOriginalKeySet(Class clazz, Serializable tenant, CacheGetPolicy getPolicy) {
        getPolicy = getPolicy == null ? CacheGetPolicy.INNER_ONLY : getPolicy;

        //只取本地内存
        if (getPolicy == CacheGetPolicy.INNER_ONLY) {
            return Cache.getOriginalKeySet(clazz, tenant);
        }

        Jedis jedis = getJedis();
        ScanParams scanParams = new ScanParams();
        scanParams.count(100);
        scanParams.match(tenant + ":" + clazz.getSimpleName() + ":" + "*");
        String stringCursor = "0";
        Set<Serializable> keySet = Sets.newHashSet();
        try {
            do {
                ScanResult<String> scanResult = jedis.scan(stringCursor, scanParams);
                List<String> keyList = scanResult.getResult();
                if (keyList != null) {
                    for (String key : keyList) {
                        // Keeps the third colon-separated segment, the entity key.
                        keySet.add(key.split(":")[2]);
                    }
                }
                stringCursor = scanResult.getStringCursor();
            } while (!"0".equals(stringCursor));
        } catch (Exception e) {
            log.error(ExceptionUtils.getStackTrace(e));
        } finally {
            jedis.close();
        }

        return keySet;
    }

    @Override
    public <T> T get(Class<T> clazz, Serializable tenant, Serializable key, CacheGetPolicy getPolicy) {
        if (getPolicy == null || getPolicy == CacheGetPolicy.INNER_ONLY) {
            return get(clazz, tenant, key);
        }

        Jedis jedis = getJedis();

        try {
            // Reads the single key built as tenant:SimpleName:key, bypassing the local Cache and
            // leaving it unchanged.
            String redisValue = jedis.get(tenant + ":" + clazz.getSimpleName() + ":" + key);
            // Both a missing key and an empty value give null.
            if (StringUtils.isEmpty(redisValue)) {
                return null;
            } else {
                return JSON.parseObject(redisValue, clazz);
            }
        } catch (Exception e) {
            // Errors, including a parse failure, are logged at info level and also give null, so
            // callers cannot tell them from a missing key.
            log.info(ExceptionUtils.getStackTrace(e));
            return null;
        } finally {
            jedis.close();
        }
    }

    @Override
    public <T> List<T> getAll(Class<T> clazz) {
        // Defaults to Cache's default tenant and the local Cache only.
        return getAll(clazz, Cache.DEFAULT_TENANT,
                CacheGetPolicy.INNER_ONLY);
    }

    @Override
    public <T> List<T> getAll(Class<T> clazz, Serializable tenant) {
        return getAll(clazz, tenant, CacheGetPolicy.INNER_ONLY);
    }

    /**
     * The Redis path reads pages of about 50 keys; a key gone before its GET is left out. On error
     * the entities read so far are returned.
     */
    @Override
    public <T> List<T> getAll(Class<T> clazz, Serializable tenant,
                              CacheGetPolicy getPolicy) {
        // Null and INNER_ONLY read the local Cache; every other policy reads Redis.
        if (getPolicy == null || getPolicy == CacheGetPolicy.INNER_ONLY) {
            return Cache.getAll(clazz, tenant);
        }

        List<AdminCacheable> list = new ArrayList<>();
        Jedis jedis = getJedis();
        try {
            ScanParams scanParams = new ScanParams();
            scanParams.count(50);
            scanParams.match(tenant + ":" + clazz.getSimpleName() + ":" + "*");
            String stringCursor = "0";
            do {
                ScanResult<String> scanResult = jedis.scan(stringCursor, scanParams);
                List<String> keyList = scanResult.getResult();
                if (keyList != null) {
                    for (String key : keyList) {
                        String redisValue = jedis.get(key);
                        if (redisValue == null) {
                            continue;
                        }
                        // Each value is parsed into the requested class, and the unchecked casts
                        // to List<T> below rely on that.
                        AdminCacheable entity = (AdminCacheable) JSON.parseObject(redisValue, clazz);
                        list.add(entity);
                    }
                }
                stringCursor = scanResult.getStringCursor();
            } while (!"0".equals(stringCursor));
        } catch (Exception e) {
            log.error(ExceptionUtils.getStackTrace(e));
            return (List<T>) list;
        } finally {
            jedis.close();
        }
        return (List<T>) list;
    }
}
