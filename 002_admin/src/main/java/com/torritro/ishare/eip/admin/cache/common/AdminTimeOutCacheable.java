/*
 * Marks entities that carry an absolute expiry in milliseconds; Cache.put reads it, and the timed
 * put overload writes it.
 */
package com.torritro.ishare.eip.admin.cache.common;

/**
 * 带过期时间保存的缓存实体;过期时刻随实体一起保存,其他节点加载或收到变更时同样过期
 */
public interface AdminTimeOutCacheable extends AdminCacheable {

    /**
     * 过期时刻(毫秒),为空时不过期
     */
    Long getExpireTime();

    void setExpireTime(Long expireTime);
}
