/*
 * JUnit tests for the static Cache API, using SysCaptchaCache and a local tenant-aware entity.
 * They check that entries expire after their time to live, that keys are kept per tenant with
 * default_tenant when none is given, and that an entry rebuilt from JSON keeps its class name and
 * expiry. All tests share the static cache, so entries one test leaves behind stay visible to the
 * others.
 */
package com.torritro.ishare.eip.admin.cache.common;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSON;
import com.torritro.ishare.eip.admin.cache.sys.SysCaptchaCache;

import java.io.Serializable;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class CacheTest {

    /**
     * Unlike SysCaptchaCache, this entity names its tenant through cacheTenant, so the tests can
     * compare a named tenant with the default one.
     */
    static class TenantEntity implements AdminCacheable {
        String id;
        String tenant;

        TenantEntity(String id, String tenant) {
            this.id = id;
            this.tenant = tenant;
        }

        @Override
        public Serializable cacheKey() {
            return id;
        }

        @Override
        public Serializable cacheTenant() {
            return tenant;
        }
    }

    private static SysCaptchaCache captcha(String uuid) {
        SysCaptchaCache c = new SysCaptchaCache();
        c.setUuid(uuid);
        c.setCode("abc");
        return c;
    }

    @Test
    void expiredEntryIsGoneFromGetAndKeySets() throws InterruptedException {
        // Lifetimes of 100 ms and one minute: after sleeping 150 ms only "long" should remain,
        // both for get and in the key sets.
        Cache.put(captcha("short"), 100, TimeUnit.MILLISECONDS);
        Cache.put(captcha("long"), 1, TimeUnit.MINUTES);
        assertNotNull(Cache.get(SysCaptchaCache.class, "default_tenant", "short"));
        Thread.sleep(150);
        assertNull(Cache.get(SysCaptchaCache.class, "default_tenant", "short"));
        assertEquals(Collections.singleton("long"), Cache.getOriginalKeySet(SysCaptchaCache.class, null));
        // The stored key joins tenant, class simple name and key with colons, while
        // getOriginalKeySet gives the bare key.
        assertEquals(Collections.singleton("default_tenant:SysCaptchaCache:long"), Cache.getKeySet(SysCaptchaCache.class, null));
        Cache.removeAll(SysCaptchaCache.class, null);
        assertTrue(Cache.getAll(SysCaptchaCache.class, "default_tenant").isEmpty());
    }

    @Test
    void tenantsAreKeptApart() {
        AdminCacheField field = Cache.put(new TenantEntity("1", "t1"));
        // The same id 1 with a null tenant is stored under default_tenant, so it does not
        // overwrite the t1 entry.
        Cache.put(new TenantEntity("1", null));
        assertEquals("t1", field.getTenantId());
        assertEquals("t1", ((TenantEntity) Cache.get(TenantEntity.class, "t1", "1")).tenant);
        assertNull(((TenantEntity) Cache.get(TenantEntity.class, "default_tenant", "1")).tenant);
        Cache.remove(TenantEntity.class, "t1", "1");
        assertNull(Cache.get(TenantEntity.class, "t1", "1"));
        assertEquals(1, Cache.getAll(TenantEntity.class, "default_tenant").size());
    }

    @Test
    void storedJsonKeepsClassAndExpiry() throws InterruptedException {
        SysCaptchaCache original = captcha("json");
        Cache.put(original, 100, TimeUnit.MILLISECONDS);
        String json = JSON.toJSONString(original, true);
        assertEquals(SysCaptchaCache.class.getName(), CacheUtils.getEntityClassName(json));
        // as a subscriber or load puts the copy read back from the middleware
        Cache.put(JSON.parseObject(json, SysCaptchaCache.class));
        // The copy was put back without a time to live, yet it must still be gone after 150 ms, so
        // the original 100 ms expiry travels with the JSON.
        Thread.sleep(150);
        assertNull(Cache.get(SysCaptchaCache.class, null, "json"));
        // A null key is expected to return null rather than throw.
        assertNull(Cache.get(SysCaptchaCache.class, null, null));
    }
}
