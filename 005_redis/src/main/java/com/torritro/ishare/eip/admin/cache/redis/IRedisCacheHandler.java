/*
 * Single callback that receives each cache change as a JSON string.
 */
package com.torritro.ishare.eip.admin.cache.redis;

/**
 * 处理缓存变更消息（JSON 格式），方便业务模块添加其他操作
 */
public interface IRedisCacheHandler {
    void handler(String message);
}
