/*
 * Contract for anything Cache stores: the entity supplies its own key and optionally a tenant, and
 * exposes its class name as a getter so that a JSON serializer writes it, which CacheUtils reads
 * back.
 */
package com.torritro.ishare.eip.admin.cache.common;

import java.io.Serializable;

/**
 * 可缓存的实体:以 cacheKey() 为key,按 cacheTenant() 分租户保存
 */
public interface AdminCacheable extends Serializable {

    /**
     * 实体在缓存中的key
     */
    Serializable cacheKey();

    /**
     * 实体所属租户,为空时为 default_tenant
     */
    default Serializable cacheTenant() {
        return null;
    }

    /**
     * 实体的类名,随实体写入JSON,加载时据此解析
     */
    default String getEntityClassName() {
        // Runtime class, so a subclass reports its own fully qualified name.
        return getClass().getName();
    }
}
