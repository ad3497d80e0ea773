package com.torritro.ishare.eip.admin.cache.redis;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;

import com.alibaba.fastjson.JSON;

import com.ctg.itrdc.cache.pool.CtgJedisPool;
import com.ctg.itrdc.cache.pool.CtgJedisPoolException;
import com.ctg.itrdc.cache.pool.ProxyJedis;
import com.google.common.collect.Sets;
import com.torritro.ishare.eip.admin.cache.common.AdminCacheable;
import com.torritro.ishare.eip.admin.cache.common.constant.CacheGetPolicy;
import com.torritro.ishare.eip.admin.cache.common.constant.CachePutPolicy;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.ScanParams;
import redis.clients.jedis.ScanResult;
import redis.clients.jedis.exceptions.JedisException;

/**
 * Runs against the Redis at 127.0.0.1:6379; every tenant starts with "t005".
 */
class RedisCacheImplTest {

    static final CtgJedisPool POOL = pool();
    static final CacheGetPolicy REDIS = CacheGetPolicy.MIDDLE_WARE_ONLY;
    final RedisCacheImpl cache = new RedisCacheImpl();
    final RedisCachePubSub pubSub = new RedisCachePubSub();

    static CtgJedisPool pool() {
        RedisConfig config = new RedisConfig();
        config.setHost("127.0.0.1");
        config.setPort(6379);
        try {
            return new BeanConfig().redisPool(config);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    RedisCacheImplTest() {
        RedisCacheReload reload = new RedisCacheReload();
        RedisCacheHandler handler = new RedisCacheHandler();
        ReflectionTestUtils.setField(reload, "redisPool", POOL);
        ReflectionTestUtils.setField(handler, "redisCacheReload", reload);
        ReflectionTestUtils.setField(cache, "redisPool", POOL);
        ReflectionTestUtils.setField(cache, "redisCacheHandler", handler);
        ReflectionTestUtils.setField(pubSub, "redisPool", POOL);
    }

    @AfterEach
    void cleanUp() throws Exception {
        try (Jedis jedis = POOL.getResource()) {
            Set<String> keys = jedis.keys("t005*");
            if (!keys.isEmpty()) {
                jedis.del(keys.toArray(new String[0]));
            }
        }
    }

    /**
     * The handler's reload brings what put writes to Redis into memory, and remove's notice takes it out.
     */
    @Test
    void changeNoticesReloadMemoryThroughTheHandler() {
        cache.put(new Item("1", "t005p", "a"), CachePutPolicy.MIDDLE_WARE_ONLY);
        cache.put(new Item("2", "t005p", "b"), CachePutPolicy.MIDDLE_WARE_ONLY_NO_PUBLISH);
        cache.put(new Item("3", "t005p", "c"), CachePutPolicy.INNER_ONLY);
        assertEquals("a", cache.get(Item.class, "t005p", "1").getName());
        assertNull(cache.get(Item.class, "t005p", "2"));
        assertEquals("b", cache.get(Item.class, "t005p", "2", REDIS).getName());
        assertEquals(Sets.newHashSet("1", "3"), cache.getOriginalKeySet(Item.class, "t005p", null));
        assertEquals(Sets.newHashSet("t005p:Item:1", "t005p:Item:2"), cache.getKeySet(Item.class, "t005p", REDIS));
        assertEquals(2, cache.getAll(Item.class, "t005p", REDIS).size());
        cache.remove(Item.class, "t005p", "1");
        assertNull(cache.get(Item.class, "t005p", "1"));
        assertNull(cache.get(Item.class, "t005p", "1", REDIS));
        cache.removeAll(Item.class, "t005p");
        assertEquals(0, cache.getAll(Item.class, "t005p").size() + cache.getAll(Item.class, "t005p", REDIS).size());
    }

    @Test
    void loadFillsMemoryFromRedis() {
        cache.put(new Item("1", "t005l", "a"), CachePutPolicy.MIDDLE_WARE_ONLY_NO_PUBLISH);
        assertNull(cache.get(Item.class, "t005l", "1"));
        cache.load(Collections.singletonList("t005l"));
        assertEquals("a", cache.get(Item.class, "t005l", "1").getName());
    }

    /**
     * A key that expires between SCAN and GET is skipped by load and by getAll from Redis.
     */
    @Test
    void keyGoneBeforeGetIsSkipped() throws Exception {
        ProxyJedis jedis = mock(ProxyJedis.class);
        CtgJedisPool pool = mock(CtgJedisPool.class);
        when(pool.getResource()).thenReturn(jedis);
        when(jedis.scan(eq("0"), any(ScanParams.class))).thenReturn(new ScanResult<>("0", Arrays.asList("t005v:Item:1", "t005v:Item:2")));
        when(jedis.get("t005v:Item:2")).thenReturn(JSON.toJSONString(new Item("2", "t005v", "b")));
        ReflectionTestUtils.setField(cache, "redisPool", pool);
        cache.load(Collections.singletonList("t005v"));
        assertEquals("b", cache.get(Item.class, "t005v", "2").getName());
        assertEquals(1, cache.getAll(Item.class, "t005v", REDIS).size());
    }

    @Test
    void onMessageReloadsWellFormedMessagesOnly() {
        pubSub.init();
        cache.put(new Item("1", "t005m", "a"), CachePutPolicy.MIDDLE_WARE_ONLY_NO_PUBLISH);
        pubSub.onMessage("t005m", "a:Item:t005m:1");
        assertNull(cache.get(Item.class, "t005m", "1"));
        pubSub.onMessage("t005m", "a:" + Item.class.getPackage().getName() + ":Item:t005m:1");
        assertEquals("a", cache.get(Item.class, "t005m", "1").getName());
    }

    @Test
    void onMessageTakesTheConnectionMissedAtStartup() throws Exception {
        CtgJedisPool pool = mock(CtgJedisPool.class);
        when(pool.getResource()).thenThrow(new CtgJedisPoolException(new JedisException("down"))).thenAnswer(i -> POOL.getResource());
        ReflectionTestUtils.setField(pubSub, "redisPool", pool);
        pubSub.init();
        cache.put(new Item("1", "t005s", "a"), CachePutPolicy.MIDDLE_WARE_ONLY_NO_PUBLISH);
        pubSub.onMessage("t005s", "a:" + Item.class.getPackage().getName() + ":Item:t005s:1");
        assertEquals("a", cache.get(Item.class, "t005s", "1").getName());
    }

    @Test
    void unSubscribeWhileTheListenerIsNotSubscribed() {
        RedisCacheSubscribe subscribe = new RedisCacheSubscribe();
        ReflectionTestUtils.setField(subscribe, "redisCacheSub", pubSub);
        subscribe.unSubscribe(Collections.singletonList("t005u"));
    }
}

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
