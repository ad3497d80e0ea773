/*
 * Carries one cache change as text fields, so the class named in className can be resolved on the
 * receiving side.
 */
package com.torritro.ishare.eip.admin.cache.common;

import lombok.Data;

/**
 * 缓存变更通知:操作类型(update/delete)、缓存key(租户:类名:key)、实体类名
 */
@Data
public class JsonDto {
    private String operType;
    private String cacheKey;
    private String className;
}
