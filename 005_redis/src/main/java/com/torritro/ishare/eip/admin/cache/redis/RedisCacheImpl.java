/*
 * Keeps an in-process Cache and Redis in step for cacheable entities, storing each one as fastjson
 * text under the key 'tenant:SimpleClassName:cacheKey'. Writes go to the Cache, to Redis or to
 * both, depending on the put policy. Redis writes and deletes are followed by a JSON change record
 * to the IRedisCacheHandler, except under the no-publish policy and for two filtered class names.
 * Reads use the Cache by default; a get policy other than INNER_ONLY reads Redis directly with
 * SCAN and GET and does not fill the Cache. load and loadAllByClass fill the Cache from Redis by
 * tenant or by class, and reSubscribe loads only the tenants the subscriber reports as new. Each
 * method other than getJedis that borrows a connection closes it in a finally block.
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
import redis.clients.jedis.exceptions.JedisException;

/**
 * Redis 缓存操作的实现类
 * 缓存变更通过 IRedisCacheHandler 通知
 */
@Component
public class RedisCacheImpl implements IAdminCache {

    private static final Logger log = LoggerFactory.getLogger(RedisCacheImpl.class);

    /**
     * Every connection used here comes from this pool; getJedis wraps the pool's checked
     * exception.
     */
    @Autowired
    private CtgJedisPool redisPool;

    @Autowired
    private RedisConfig config;

    /**
     * Holds the tenant subscriptions; the list its reSubscribe returns decides which tenants
     * reSubscribe loads.
     */
    @Autowired
    private RedisCacheSubscribe redisCacheSubscribe;

    /**
     * Receives the JSON change record that publish builds after a Redis write or delete.
     */
    @Autowired
    private IRedisCacheHandler redisCacheHandler;


    private static Map<String, Map<String, String>> packageClassMap = new HashMap<>();

    private static final String PACKAGE_NAME = "p";
    private static final String CLASS_NAME = "c";


    /**
     * Copies every Redis entry under "tenant:*" for each listed tenant into the in-process Cache.
     * The target class is read from the stored JSON, not from the key. A key gone before its GET is
     * skipped; a value whose class cannot be loaded, or that fails to parse, is logged and skipped,
     * so one bad entry does not stop the load. Class lookups are kept only for this call.
     */
    public void load(List<String> tenantList) {
        log.info("自动加载Redis缓存信息到该内存中");
        // 类名与 Class 对应关系
        Map<String, Class> classMap = new HashMap<>();

        // One connection serves all tenants. The finally block closes it even when SCAN or GET
        // throws; those errors are not caught, so the remaining tenants are not loaded.
        Jedis jedis = this.getJedis();

        try {
            for(String tenantName : tenantList){
                log.info("加载 {} 租户数据",tenantName);
                long start = System.currentTimeMillis();

                ScanParams scanParams = new ScanParams();
                // COUNT is only a per-batch hint to the server. MATCH 'tenant:*' takes every class
                // stored for this tenant, for example 't1:*' for tenant t1.
                scanParams.count(100);
                scanParams.match(tenantName + ":" + "*");

                // SCAN starts at cursor 0 and is finished only when the server returns 0 again. A
                // batch may be empty before that, so the loop tests the cursor, not the batch
                // size.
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
                            String className = CacheUtils.getEntityClassName(redisValue);
                            // Each class name goes through Class.forName at most once per call;
                            // after that the local map answers.
                            Class clazz = classMap.get(className);
                            if (clazz == null) {
                                try {
                                    clazz = Class.forName(className);
                                    classMap.put(className, clazz);
                                } catch (ClassNotFoundException e) {
                                    log.error(ExceptionUtils.getStackTrace(e));
                                    continue;
                                }

                            }

                            try {
                                // Parse and Cache.put failures are caught for each key, so the
                                // scan goes on with the next key.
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
                log.info("{} 租户数据加载完成，耗时:{}毫秒", tenantName, (end - start));
            }
        } finally {
            jedis.close();
        }
    }

    /**
     * 根据实体类型加载数据
     * @param classList
     */
    public void loadAllByClass(List<Class> classList){
        log.info("自动加载Redis缓存信息到该内存中");

        Jedis jedis = this.getJedis();

        // Holds the tenant ids of the entities put into the Cache, so that those tenants can be
        // passed to the subscriber after the scan.
        Set<Serializable> tenantNameSet = Sets.newHashSet();

        try {
            for(Class clazz : classList){
                log.info("加载 {} 类型数据",clazz);
                long start = System.currentTimeMillis();

                ScanParams scanParams = new ScanParams();
                scanParams.count(100);
                // '*:Foo:*' matches class Foo under any tenant, so one scan covers every tenant of
                // the class.
                scanParams.match("*"+ ":" + clazz.getSimpleName()+ ":" + "*");

                String stringCursor = "0";
                do {
                    ScanResult<String> scanResult = jedis.scan(stringCursor, scanParams);
                    List<String> keyList = scanResult.getResult();
                    if (keyList != null) {
                        for (String key : keyList) {
                            // GET, parse and Cache.put share one try block, so any failure skips
                            // only this key, and its tenant is then not recorded.
                            try {
                                String redisValue = jedis.get(key);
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
                log.info("{} 类型数据加载完成，耗时:{}毫秒", clazz, (end - start));

            }
        } finally {
            jedis.close();
        }

        // Runs after the connection is closed. The subscriber is called even when the set is
        // empty.
        List<String> tenantList = tenantNameSet.stream().map(tenant->tenant.toString()).collect(Collectors.toList());
        redisCacheSubscribe.reSubscribe(tenantList);
    }



    /**
     * Returns the subscriber's list of newly subscribed tenants and loads their Redis data into
     * the Cache. Tenants left out of that list are not loaded, and a null or empty result loads
     * nothing.
     */
    public List<String> reSubscribe(List<String> tenantList) {
        List<String> newTenantList = redisCacheSubscribe.reSubscribe(tenantList);
        if (newTenantList == null || newTenantList.size() == 0) {
            return newTenantList;
        }
        load(newTenantList);
        return newTenantList;
    }


    /**
     * Delegates to the subscriber; this method itself leaves the in-process Cache as it is.
     */
    public void unSubscribe(List<String> tenantList) {

        redisCacheSubscribe.unSubscribe(tenantList);
    }


    /**
     * Throws the pool's CtgJedisPoolException wrapped in a JedisException; never returns null.
     */
    public ProxyJedis getJedis() {
        try {
            return redisPool.getResource();
        } catch (CtgJedisPoolException e) {
            throw new JedisException(e);
        }
    }

    /**
     * Simple class names whose changes publish never sends; the match ignores the package.
     */
    private static final List<String> filterClass = Arrays.asList("SysUserTokenCache","SysCaptchaCache");

    /**
     * Builds a JsonDto with the full Redis key, the fully qualified class name, and operType
     * delete for d or update for any other code, then hands its JSON to the handler. Example:
     * class com.x.Foo, tenant t1, cacheKey 7 and code a give key 't1:Foo:7' with operType update.
     */
    public void publish(Jedis jedis, String operateType, Class clazz, Serializable tenant, Serializable cacheKey) {

        if(filterClass.contains(clazz.getSimpleName())){
            return;
        }

        String key = tenant + ":" + clazz.getSimpleName() + ":" + cacheKey;

        JsonDto jsonDto = new JsonDto();

        // 操作类型 修改(update)还是删除(delete)
        if ("d".equals(operateType)) {
            jsonDto.setOperType("delete");
        } else {
            jsonDto.setOperType("update");
        }
        jsonDto.setCacheKey(key);
        jsonDto.setClassName(clazz.getName());
        redisCacheHandler.handler(JSON.toJSONString(jsonDto));
    }


    public void put(AdminCacheable entity) {
        this.put(entity, CachePutPolicy.ALL);
    }

    /**
     * A null policy counts as ALL. INNER_ONLY writes the Cache only and returns before any Redis
     * work. ALL puts into the Cache and uses the key fields that call returns. Both
     * MIDDLE_WARE_ONLY policies only read those fields by reflection and leave the Cache
     * untouched.
     */
    public void put(AdminCacheable entity, CachePutPolicy storePolicy) {

        storePolicy = storePolicy == null ? CachePutPolicy.ALL : storePolicy;
        AdminCacheField cacheField = null;
        if (storePolicy == CachePutPolicy.INNER_ONLY) {
            Cache.put(entity);
            return;
        }
        if (storePolicy == CachePutPolicy.ALL) {
            cacheField = Cache.put(entity);
        } else if (storePolicy == CachePutPolicy.MIDDLE_WARE_ONLY || storePolicy == CachePutPolicy.MIDDLE_WARE_ONLY_NO_PUBLISH) {
            cacheField = Cache.reflectCacheField(entity);
        }

        Jedis jedis = this.getJedis();
        try {
            // Uses the same 'tenant:SimpleName:key' layout that the scans and the subscriber read;
            // tenant t1, class Foo and key 7 give 't1:Foo:7'.
            String key = cacheField.getTenantId() + ":" + entity.getClass().getSimpleName() + ":" + cacheField.getKey();
            String data = JSON.toJSONString(entity, true);
            // Stored as the UTF-8 bytes of pretty-printed JSON with no expiry, so a plain SET also
            // drops any earlier TTL on the key.
            jedis.set(key.getBytes("utf-8"), data.getBytes("utf-8"));
            // MIDDLE_WARE_ONLY_NO_PUBLISH writes Redis without telling the handler.
            if (storePolicy != CachePutPolicy.MIDDLE_WARE_ONLY_NO_PUBLISH) {
                this.publish(jedis, "a", entity.getClass(), cacheField.getTenantId(), cacheField.getKey());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            jedis.close();
        }

    }

    /**
     * Puts into the Cache with the same timeout, then writes Redis with SETEX for
     * unit.toSeconds(timeOut) seconds; for example, 2 MINUTES gives 120, and a timeout under one
     * second truncates to 0. Publishes unless the class name is filtered.
     */
    public void put(AdminTimeOutCacheable entity, Integer timeOut, TimeUnit unit) {
        AdminCacheField cacheField = Cache.put(entity, timeOut, unit);
        Jedis jedis = this.getJedis();
        try {
            String key = cacheField.getTenantId() + ":" + entity.getClass().getSimpleName() + ":" + cacheField.getKey();
            String data = JSON.toJSONString(entity, true);
            jedis.setex(key, (int) unit.toSeconds(timeOut), data);
            this.publish(jedis, "a", entity.getClass(), cacheField.getTenantId(), cacheField.getKey());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            jedis.close();
        }
    }

    /**
     * Uses Cache.DEFAULT_TENANT as the tenant.
     */
    public void remove(Class<?> clazz, Serializable key) {
        this.remove(clazz, Cache.DEFAULT_TENANT, key);
    }


    /**
     * Removes from the Cache first, so the entry is gone locally even if Redis then fails. Only
     * the encoding exception is caught; a Redis error from DEL propagates after the connection is
     * closed.
     */
    public void remove(Class<?> clazz, Serializable tenant, Serializable key) {
        Cache.remove(clazz, tenant, key);
        Jedis jedis = this.getJedis();
        try {
            String redisKey = tenant + ":" + clazz.getSimpleName() + ":" + key;
            jedis.del(redisKey.getBytes("utf-8"));
            this.publish(jedis, "d", clazz, tenant, key);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            jedis.close();
        }
    }

    /**
     * Uses Cache.DEFAULT_TENANT as the tenant.
     */
    public void removeAll(Class<?> clazz) {
        this.removeAll(clazz, Cache.DEFAULT_TENANT);
    }

    /**
     * Clears the class for this tenant from the Cache, then deletes the matching Redis keys batch
     * by batch and publishes one delete for each key.
     */
    public void removeAll(Class<?> clazz, Serializable tenant) {
        Cache.removeAll(clazz, tenant);

        log.warn("删除 {} 租户的数据",tenant);


        Jedis jedis = this.getJedis();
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
                    // SCAN 可能返回空批次而游标未结束，继续扫描
                    if (size > 0) {
                        String[] keys = keyList.toArray(new String[size]);

                        // One DEL per batch removes all of its keys in a single round trip.
                        jedis.del(keys);

                        if (keys != null) {
                            for (String key : keys) {
                                // The cache key sent is the third ':' part of the Redis key, so
                                // 't1:Foo:a:b' publishes 'a'.
                                this.publish(jedis, "d", clazz, tenant, key.split(":")[2]);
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

    public <T> T get(Class<T> clazz, Serializable key) {
        return this.get(clazz, Cache.DEFAULT_TENANT, key);
    }

    /**
     * Reads the in-process Cache only; Redis is not consulted.
     */
    public <T> T get(Class<T> clazz, Serializable tenant, Serializable key) {
        return (T) Cache.get(clazz, tenant, key);
    }

    /**
     * A null policy or INNER_ONLY asks the Cache. Any other policy returns full Redis keys such as
     * 't1:Foo:7', not bare cache keys; after a failed SCAN, the keys found so far are returned.
     */
    public Set<Serializable> getKeySet(Class clazz, Serializable tenant, CacheGetPolicy getPolicy) {
        getPolicy = getPolicy == null ? CacheGetPolicy.INNER_ONLY : getPolicy;
        if (getPolicy == CacheGetPolicy.INNER_ONLY) {
            return Cache.getKeySet(clazz, tenant);
        }
        Jedis jedis = this.getJedis();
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

    /**
     * Runs the same scan as getKeySet but keeps only the third ':' part of each key, so 't1:Foo:7'
     * gives '7'; a cache key that contains ':' is cut at its first colon.
     */
    public Set<Serializable> getOriginalKeySet(Class clazz, Serializable tenant, CacheGetPolicy getPolicy) {
        getPolicy = getPolicy == null ? CacheGetPolicy.INNER_ONLY : getPolicy;
        if (getPolicy == CacheGetPolicy.INNER_ONLY) {
            return Cache.getOriginalKeySet(clazz, tenant);
        }

        Jedis jedis = this.getJedis();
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

    /**
     * A null policy or INNER_ONLY reads the Cache. Any other policy reads the Redis value directly
     * without filling the Cache. A missing or empty value, or any error (logged at info level),
     * gives null.
     */
    public <T> T get(Class<T> clazz, Serializable tenant, Serializable key, CacheGetPolicy getPolicy) {

        if (getPolicy == null || getPolicy == CacheGetPolicy.INNER_ONLY) {
            return this.get(clazz, tenant, key);
        }
        Jedis jedis = this.getJedis();
        try {
            String redisValue = jedis.get(tenant + ":" + clazz.getSimpleName() + ":" + key);
            if (StringUtils.isEmpty(redisValue)) {
                return null;
            }
            return JSON.parseObject(redisValue, clazz);
        } catch (Exception e) {
            log.info(ExceptionUtils.getStackTrace(e));
        } finally {
            jedis.close();
        }
        return null;
    }


    /**
     * Uses the default tenant and reads the Cache only.
     */
    public <T> List<T> getAll(Class<T> clazz) {

        return this.getAll(clazz, Cache.DEFAULT_TENANT, CacheGetPolicy.INNER_ONLY);
    }


    /**
     * Reads the Cache only, for the given tenant.
     */
    public <T> List<T> getAll(Class<T> clazz, Serializable tenant) {
        return this.getAll(clazz, tenant, CacheGetPolicy.INNER_ONLY);
    }

    /**
     * The Redis path scans in batches of about 50 and does not fill the in-process Cache. A key gone
     * before its GET is left out. An exception ends the scan, and the entities read until then are
     * returned. The order of the list is not defined.
     */
    public <T> List<T> getAll(Class<T> clazz, Serializable tenant, CacheGetPolicy getPolicy) {
        if (getPolicy != null && getPolicy != CacheGetPolicy.INNER_ONLY) {
            List<AdminCacheable> list = new ArrayList<>();
            Jedis jedis = this.getJedis();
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
                            // Unlike load, a parse failure here is not caught for each key, so it
                            // ends the whole scan.
                            AdminCacheable entity = (AdminCacheable) JSON.parseObject(redisValue, clazz);
                            list.add(entity);
                        }
                    }

                    stringCursor = scanResult.getStringCursor();
                } while (!"0".equals(stringCursor));
            } catch (Exception e) {
                log.error(ExceptionUtils.getStackTrace(e));
            } finally {
                jedis.close();
            }

            return (List<T>) list;
        } else {
            return Cache.getAll(clazz, tenant);
        }
    }
}
