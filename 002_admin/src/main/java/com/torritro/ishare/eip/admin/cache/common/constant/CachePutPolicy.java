package com.torritro.ishare.eip.admin.cache.common.constant;

/**
 * 写入策略
 */
public enum CachePutPolicy {
    /** 进程内缓存和中间件,并发布 */
    ALL,
    /** 只写进程内缓存 */
    INNER_ONLY,
    /** 只写中间件,并发布 */
    MIDDLE_WARE_ONLY,
    /** 只写中间件,不发布 */
    MIDDLE_WARE_ONLY_NO_PUBLISH
}
