/*
 * Tracks which tenant names have already been seen, so callers can tell new tenants from known
 * ones. The set is its only state: reSubscribe adds to it and unSubscribe removes from it, and a
 * null list leaves it unchanged.
 */
package com.torritro.ishare.eip.admin.cache.redis;

import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * 记录已订阅的租户; 变更通过网关通知, 不订阅redis频道
 */
@Component
public class RedisCacheSubscribe {

    private final Set<String> subedTenantNameSet = Sets.newHashSet();

    /**
     * @return 此前未订阅的租户, 入参为null时返回null
     */
    public List<String> reSubscribe(List<String> tenantList) {
        if (tenantList == null) {
            return null;
        }
        // Filters against the set before adding to it. For example, with {a} held, input [a, b]
        // returns [b] and leaves {a, b}. A new tenant listed twice appears twice in the result.
        List<String> newTenantList = tenantList.stream().filter(t -> !subedTenantNameSet.contains(t)).collect(Collectors.toList());
        subedTenantNameSet.addAll(tenantList);
        return newTenantList;
    }

    public void unSubscribe(List<String> tenantList) {
        if (tenantList != null) {
            subedTenantNameSet.removeAll(tenantList);
        }
    }
}
