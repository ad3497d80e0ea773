package com.torritro.ishare.eip.admin.cache.common.constant;

/**
 * 读取策略
 */
public enum CacheGetPolicy {
    /** 只读进程内缓存 */
    INNER_ONLY,
    /** 只读中间件 */
    MIDDLE_WARE_ONLY
}
