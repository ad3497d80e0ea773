/*
 * Declares the admin cache operations: loading data per tenant or per class, subscribing to
 * tenants, and put, remove and read calls with overloads that differ by an explicit tenant and by
 * a read or write policy; the policies choose between the in-process cache and the middleware.
 */
package com.torritro.ishare.eip.admin.cache.common;

import com.torritro.ishare.eip.admin.cache.common.constant.CacheGetPolicy;
import com.torritro.ishare.eip.admin.cache.common.constant.CachePutPolicy;

import java.io.Serializable;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * 管理端缓存:进程内缓存加中间件缓存,按租户区分;未指定租户时为 default_tenant
 */
public interface IAdminCache {

    /**
     * 把每个租户的数据加载到进程内缓存
     */
    void load(List<String> tenantList);

    /**
     * 加载各类型的数据并订阅其租户
     */
    void loadAllByClass(List<Class> classList);

    /**
     * 订阅租户,返回首次订阅的租户
     */
    List<String> reSubscribe(List<String> tenantList);

    void unSubscribe(List<String> tenantList);

    void put(AdminCacheable entity);

    /**
     * storePolicy chooses the CachePutPolicy targets: the in-process cache, the middleware, or
     * both, and whether the change is published.
     */
    void put(AdminCacheable entity, CachePutPolicy storePolicy);

    /**
     * 带过期时间的put
     */
    void put(AdminTimeOutCacheable entity, Integer timeOut, TimeUnit unit);

    void remove(Class<?> clazz, Serializable key);

    /**
     * The tenant, class and key together name one entry, which matches Cache's tenant-to-key
     * layout per class.
     */
    void remove(Class<?> clazz, Serializable tenant, Serializable key);

    void removeAll(Class<?> clazz);

    void removeAll(Class<?> clazz, Serializable tenant);

    <T> T get(Class<T> clazz, Serializable key);

    <T> T get(Class<T> clazz, Serializable tenant, Serializable key);

    <T> T get(Class<T> clazz, Serializable tenant, Serializable key, CacheGetPolicy getPolicy);

    /**
     * 缓存中的完整key(租户:类名:key)
     */
    Set<Serializable> getKeySet(Class clazz, Serializable tenant, CacheGetPolicy getPolicy);

    /**
     * 实体自身的key
     */
    Set<Serializable> getOriginalKeySet(Class clazz, Serializable tenant, CacheGetPolicy getPolicy);

    <T> List<T> getAll(Class<T> clazz);

    <T> List<T> getAll(Class<T> clazz, Serializable tenant);

    <T> List<T> getAll(Class<T> clazz, Serializable tenant, CacheGetPolicy getPolicy);
}
