/*
 * Pairs the resolved tenant and the key under which Cache files an entity; Cache.reflectCacheField
 * builds it with a null tenant already replaced.
 */
package com.torritro.ishare.eip.admin.cache.common;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 缓存实体的租户和key
 */
@Data
@AllArgsConstructor
public class AdminCacheField {
    private Serializable tenantId;
    private Serializable key;
}
