/*
 * Tests RedisCacheImpl and RedisCacheReload against a live Redis and a GatewayStub HTTP server.
 * Both objects are built without Spring, and the pool, config and subscription tracker are
 * injected by reflection. The pool and gateway are static and started once for the class, while
 * each test instance gets a fresh cache, reload and RedisCacheSubscribe. Tests write only tenants
 * starting with t004, and those keys are deleted after each test. Redis keys take the form
 * tenant:Item:id, and gateway notices are compared as path, token and JSON body strings.
 */
package com.torritro.ishare.eip.admin.cache.redis;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;

import com.alibaba.fastjson.JSON;
import com.ctg.itrdc.cache.pool.CtgJedisPool;
import com.ctg.itrdc.cache.pool.ProxyJedis;
import com.google.common.collect.Sets;
import com.torritro.ishare.eip.admin.cache.common.AdminCacheable;
import com.torritro.ishare.eip.admin.cache.common.constant.CacheGetPolicy;
import com.torritro.ishare.eip.admin.cache.common.constant.CachePutPolicy;
import com.torritro.ishare.eip.admin.cache.sys.SysCaptchaCache;
import com.torritro.ishare.eip.stubs.gateway.GatewayStub;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.ScanParams;
import redis.clients.jedis.ScanResult;
import redis.clients.jedis.exceptions.JedisConnectionException;
import redis.clients.util.Pool;

/**
 * Runs against the Redis at 127.0.0.1:6379 (every tenant starts with "t004") and a gateway
 * stand-in on a free port.
 */
class RedisCacheImplTest {

    /**
     * With MIDDLE_WARE_ONLY a read goes to Redis; the assertions using this alias see values that
     * the default read does not.
     */
    static final CacheGetPolicy REDIS = CacheGetPolicy.MIDDLE_WARE_ONLY;
    static HttpServer gateway;
    static CtgJedisPool pool;
    static RedisConfig config = new RedisConfig();
    final RedisCacheImpl cache = new RedisCacheImpl();
    final RedisCacheReload reload = new RedisCacheReload();

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the second
        // gateway node.
        gateway = GatewayStub.start(0);
        config.setHost("127.0.0.1");
        config.setPort(6379);
        // the first node refuses connections: the second is still notified
        config.setGatewayNodes(Arrays.asList("http://127.0.0.1:1", "http://127.0.0.1:" + gateway.getAddress().getPort()));
        config.setPath("/cache/notify");
        config.setToken("tk");
        pool = new BeanConfig().redisPool(config);
    }

    @AfterAll
    static void stop() {
        gateway.stop(0);
        pool.close();
    }

    RedisCacheImplTest() {
        // JUnit creates a new test instance for each test method, so these fields are set again
        // for every test.
        ReflectionTestUtils.setField(cache, "redisPool", pool);
        ReflectionTestUtils.setField(cache, "config", config);
        ReflectionTestUtils.setField(cache, "redisCacheSubscribe", new RedisCacheSubscribe());
        ReflectionTestUtils.setField(reload, "redisPool", pool);
    }

    @AfterEach
    void cleanUp() throws Exception {
        try (Jedis jedis = pool.getResource()) {
            // Deletes each key under the t004 prefix, so values written straight to Redis do not
            // leak into the next test.
            Set<String> keys = jedis.keys("t004*");
            if (!keys.isEmpty()) {
                jedis.del(keys.toArray(new String[0]));
            }
        }
    }

    static String notice(String operType, String cacheKey) {
        // The expected notice text is the path, then the token, then the JSON body with cacheKey,
        // className and operType in that order.
        return "/cache/notify tk {\"cacheKey\":\"" + cacheKey + "\",\"className\":\"" + Item.class.getName() + "\",\"operType\":\"" + operType + "\"}";
    }

    @Test
    void putAndRemoveNotifyTheGatewayExceptForFilteredClassesAndNoPublish() {
        GatewayStub.NOTICES.clear();
        // A default put writes both memory and Redis and notifies the gateway.
        // MIDDLE_WARE_ONLY_NO_PUBLISH writes only Redis and sends no notice, and INNER_ONLY writes
        // only memory. The captcha is put with a 60-second lifetime.
        cache.put(new Item("1", "t004p", "a"));
        cache.put(new Item("2", "t004p", "b"), CachePutPolicy.MIDDLE_WARE_ONLY_NO_PUBLISH);
        cache.put(new Item("3", "t004p", "c"), CachePutPolicy.INNER_ONLY);
        SysCaptchaCache captcha = new SysCaptchaCache();
        captcha.setUuid("t004-captcha");
        cache.put(captcha, 60, TimeUnit.SECONDS);
        // Item 2 lives only in Redis, so the default read returns null while the Redis read finds
        // it.
        assertNull(cache.get(Item.class, "t004p", "2"));
        assertEquals("b", cache.get(Item.class, "t004p", "2", REDIS).getName());
        // Memory holds items 1 and 3 and Redis holds 1 and 2. getKeySet returns full Redis keys,
        // while getOriginalKeySet returns bare ids.
        assertEquals(Sets.newHashSet("1", "3"), cache.getOriginalKeySet(Item.class, "t004p", null));
        assertEquals(Sets.newHashSet("t004p:Item:1", "t004p:Item:2"), cache.getKeySet(Item.class, "t004p", REDIS));
        assertEquals(2, cache.getAll(Item.class, "t004p", REDIS).size());
        cache.remove(Item.class, "t004p", "1");
        assertNull(cache.get(Item.class, "t004p", "1", REDIS));
        cache.removeAll(Item.class, "t004p");
        assertEquals(0, cache.getAll(Item.class, "t004p").size() + cache.getAll(Item.class, "t004p", REDIS).size());
        cache.remove(SysCaptchaCache.class, "t004-captcha");
        // Exactly three notices are expected, in this order: the update for item 1, its delete,
        // and the delete for item 2 from removeAll. The no-publish put, the memory-only item and
        // both captcha calls add none.
        assertEquals(Arrays.asList(notice("update", "t004p:Item:1"), notice("delete", "t004p:Item:1"), notice("delete", "t004p:Item:2")), GatewayStub.NOTICES);
    }

    @Test
    void reSubscribeLoadsOnlyNewTenantsFromRedis() {
        cache.put(new Item("1", "t004l", "a"), CachePutPolicy.MIDDLE_WARE_ONLY_NO_PUBLISH);
        List<String> tenants = Collections.singletonList("t004l");
        // The first call returns the tenant as new and loads its Redis entries into memory. The
        // second call returns an empty list because the tenant is already recorded.
        assertEquals(tenants, cache.reSubscribe(tenants));
        assertEquals("a", cache.get(Item.class, "t004l", "1").getName());
        assertEquals(0, cache.reSubscribe(tenants).size());
    }

    @Test
    void reloadUpdatesAndDeletesMemory() {
        cache.put(new Item("1", "t004r", "a"), CachePutPolicy.MIDDLE_WARE_ONLY_NO_PUBLISH);
        // The update reload copies the Redis value into memory, where this cache's default read
        // sees it, and the delete reload removes it again. The reload object is built separately,
        // so the test relies on the two sharing the in-memory store.
        reload.reload("t004r:Item:1", "update", Item.class.getName());
        assertEquals("a", cache.get(Item.class, "t004r", "1").getName());
        reload.reload("t004r:Item:1", "delete", Item.class.getName());
        assertNull(cache.get(Item.class, "t004r", "1"));
    }

    @Test
    void keyGoneBeforeGetIsSkipped() throws Exception {
        ProxyJedis jedis = mock(ProxyJedis.class);
        CtgJedisPool gone = mock(CtgJedisPool.class);
        when(gone.getResource()).thenReturn(jedis);
        // A scan that returns cursor "0" ends after a single page. Key 1 is left unstubbed, so get
        // returns null for it, as for a key deleted between scan and get.
        when(jedis.scan(eq("0"), any(ScanParams.class))).thenReturn(new ScanResult<>("0", Arrays.asList("t004v:Item:1", "t004v:Item:2")));
        when(jedis.get("t004v:Item:2")).thenReturn(JSON.toJSONString(new Item("2", "t004v", "b")));
        ReflectionTestUtils.setField(cache, "redisPool", gone);
        // Loading should skip the missing key and still load item 2, and the Redis read counts one
        // value for the two scanned keys.
        cache.load(Collections.singletonList("t004v"));
        assertEquals("b", cache.get(Item.class, "t004v", "2").getName());
        assertEquals(1, cache.getAll(Item.class, "t004v", REDIS).size());
    }

    @Test
    void loadsGiveTheConnectionBackWhenRedisDropsIt() throws Exception {
        // Reads the wrapped Jedis pool by reflection to count the connections in use.
        Pool<?> jedisPool = (Pool<?>) ReflectionTestUtils.getField(pool, "pool");
        for (Runnable load : Arrays.<Runnable>asList(() -> cache.load(Collections.singletonList("t004d")),
                () -> cache.loadAllByClass(Collections.singletonList(Item.class)))) {
            try (Jedis jedis = pool.getResource()) {
                // the server drops this idle connection, the next one handed out
                jedis.clientKill("127.0.0.1:" + jedis.getClient().getSocket().getLocalPort());
            }
            // The dropped connection makes the load throw. An active count of zero afterwards
            // shows that the load gave its connection back despite the failure.
            assertThrows(JedisConnectionException.class, load::run);
            assertEquals(0, jedisPool.getNumActive());
        }
    }
}

/**
 * A minimal AdminCacheable for these tests: id is its cache key and tenant its cache tenant. With
 * the class name they form keys such as t004p:Item:1.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
class Item implements AdminCacheable {
    private String id;
    private String tenant;
    private String name;

    @Override
    public Serializable cacheKey() {
        return id;
    }

    @Override
    public Serializable cacheTenant() {
        return tenant;
    }
}
