package com.torritro.ishare.eip.admin.cache.common;

/**
 * 带过期时间保存的缓存实体
 */
public interface AdminTimeOutCacheable extends AdminCacheable {
}
