/*
 * Keeps entities in a static three-level map (runtime class, then tenant, then key), with each
 * value wrapped with an absolute expiry in milliseconds. put derives tenant and key from the
 * entity, turns a null tenant into DEFAULT_TENANT, and takes the expiry from getExpireTime for
 * timed entities. Expiry is checked on read: get drops an expired entry it meets, while getAll and
 * the key-set methods only skip such entries. Every access goes through tenantMap, which creates
 * missing inner maps, so reads and removes for unknown classes or tenants leave empty maps behind.
 */
package com.torritro.ishare.eip.admin.cache.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * 进程内缓存:类 -> 租户 -> key -> 实体;带过期时间的实体过期后读不到
 */
public class Cache {

    public static final String DEFAULT_TENANT = "default_tenant";

    /**
     * Entries are filed under entity.getClass() at put time, so a lookup must pass that exact
     * runtime class; a subclass instance is not found under its superclass.
     */
    private static final Map<Class<?>, Map<Serializable, Map<Serializable, Entry>>> CACHE = new ConcurrentHashMap<>();

    private static class Entry {
        private final AdminCacheable entity;
        /** 过期时刻(毫秒),0 为永不过期 */
        private final long expireAt;

        Entry(AdminCacheable entity, long expireAt) {
            this.entity = entity;
            this.expireAt = expireAt;
        }

        /**
         * 0 never expires; otherwise the expiry is inclusive, e.g. expireAt 5000 already counts as
         * expired when the clock reads 5000.
         */
        boolean expired() {
            return expireAt != 0 && System.currentTimeMillis() >= expireAt;
        }
    }

    public static AdminCacheField reflectCacheField(AdminCacheable entity) {
        return new AdminCacheField(tenantOf(entity.cacheTenant()), entity.cacheKey());
    }

    private static Serializable tenantOf(Serializable tenant) {
        return tenant == null ? DEFAULT_TENANT : tenant;
    }

    /**
     * 带过期时刻的实体(AdminTimeOutCacheable.getExpireTime)到期后读不到
     */
    public static AdminCacheField put(AdminCacheable entity) {
        // A plain AdminCacheable, or a timed one whose getExpireTime is null, is stored with 0 and
        // never expires; a stored expiry of 0 also means never.
        Long expireTime = entity instanceof AdminTimeOutCacheable ? ((AdminTimeOutCacheable) entity).getExpireTime() : null;
        return put(entity, expireTime == null ? 0 : expireTime);
    }

    public static AdminCacheField put(AdminTimeOutCacheable entity, Integer timeOut, TimeUnit unit) {
        // The expiry is written into the entity before it is stored, so it travels with the
        // entity, e.g. timeOut 5 with MINUTES gives now + 300000 ms; a null timeOut fails on
        // unboxing.
        entity.setExpireTime(System.currentTimeMillis() + unit.toMillis(timeOut));
        return put(entity);
    }

    private static AdminCacheField put(AdminCacheable entity, long expireAt) {
        AdminCacheField field = reflectCacheField(entity);
        // ConcurrentHashMap rejects null keys, so an entity whose cacheKey() is null makes this
        // throw NullPointerException; a put for an existing key replaces the earlier entry.
        tenantMap(entity.getClass(), field.getTenantId()).put(field.getKey(), new Entry(entity, expireAt));
        return field;
    }

    private static Map<Serializable, Entry> tenantMap(Class<?> clazz, Serializable tenant) {
        // computeIfAbsent stops two threads that first use a class or tenant at the same moment
        // from creating two maps and losing entries.
        return CACHE.computeIfAbsent(clazz, c -> new ConcurrentHashMap<>())
                .computeIfAbsent(tenantOf(tenant), t -> new ConcurrentHashMap<>());
    }

    public static void remove(Class<?> clazz, Serializable tenant, Serializable key) {
        tenantMap(clazz, tenant).remove(key);
    }

    public static void removeAll(Class<?> clazz, Serializable tenant) {
        tenantMap(clazz, tenant).clear();
    }

    public static Object get(Class<?> clazz, Serializable tenant, Serializable key) {
        Map<Serializable, Entry> map = tenantMap(clazz, tenant);
        // A null key returns null here because ConcurrentHashMap.get throws on null.
        Entry entry = key == null ? null : map.get(key);
        if (entry == null) {
            return null;
        }
        if (entry.expired()) {
            // Two-argument remove deletes only while the key still maps to this expired entry, so
            // a fresh entry put concurrently is kept.
            map.remove(key, entry);
            return null;
        }
        return entry.entity;
    }

    public static <T> List<T> getAll(Class<T> clazz, Serializable tenant) {
        List<T> list = new ArrayList<>();
        for (Entry entry : tenantMap(clazz, tenant).values()) {
            if (!entry.expired()) {
                // Entries are filed by runtime class, so the cast succeeds for entries stored
                // under clazz.
                list.add(clazz.cast(entry.entity));
            }
        }
        return list;
    }

    /**
     * 实体自身的key(未过期的)
     */
    public static Set<Serializable> getOriginalKeySet(Class<?> clazz, Serializable tenant) {
        Set<Serializable> keySet = new HashSet<>();
        tenantMap(clazz, tenant).forEach((key, entry) -> {
            if (!entry.expired()) {
                keySet.add(key);
            }
        });
        return keySet;
    }

    /**
     * 与中间件相同格式的完整key:租户:类名:key
     */
    public static Set<Serializable> getKeySet(Class<?> clazz, Serializable tenant) {
        Set<Serializable> keySet = new HashSet<>();
        for (Serializable key : getOriginalKeySet(clazz, tenant)) {
            // Uses the simple class name, while getEntityClassName uses the full name; e.g. tenant
            // null, SysCaptchaCache and key abc give default_tenant:SysCaptchaCache:abc.
            keySet.add(tenantOf(tenant) + ":" + clazz.getSimpleName() + ":" + key);
        }
        return keySet;
    }
}
