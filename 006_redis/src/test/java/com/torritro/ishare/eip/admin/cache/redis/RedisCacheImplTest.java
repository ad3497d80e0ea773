package com.torritro.ishare.eip.admin.cache.redis;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Sets;
import com.torritro.ishare.eip.admin.cache.common.AdminTimeOutCacheable;
import com.torritro.ishare.eip.admin.cache.common.constant.CacheGetPolicy;
import com.torritro.ishare.eip.admin.cache.common.constant.CachePutPolicy;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import lombok.Data;
import lombok.NoArgsConstructor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.ScanParams;
import redis.clients.jedis.ScanResult;

/**
 * Runs against the Redis at 127.0.0.1:6379; every tenant starts with "t006".
 */
class RedisCacheImplTest {

	static final RedisPool POOL = pool(0);
	static final CacheGetPolicy REDIS = CacheGetPolicy.MIDDLE_WARE_ONLY;
	final RedisCacheImpl cache = new RedisCacheImpl();
	final RedisCacheReload reload = new RedisCacheReload();
	final RedisCachePubSub pubSub = new RedisCachePubSub();

	static RedisPool pool(int database) {
		RedisConfig config = new RedisConfig();
		config.setHost("127.0.0.1");
		config.setPort(6379);
		config.setDatabase(database);
		return new BeanConfig().jedisPool(config);
	}

	RedisCacheImplTest() {
		for (Object bean : new Object[] { cache, reload, pubSub }) {
			ReflectionTestUtils.setField(bean, "redisPool", POOL);
		}
	}

	@AfterEach
	void cleanUp() {
		try (Jedis jedis = POOL.getJedis()) {
			Set<String> keys = jedis.keys("t006*");
			if (!keys.isEmpty()) {
				jedis.del(keys.toArray(new String[0]));
			}
		}
	}

	@Test
	void keyGoneBeforeGetIsSkipped() {
		Jedis jedis = mock(Jedis.class);
		RedisPool gone = mock(RedisPool.class);
		when(gone.getJedis()).thenReturn(jedis);
		when(jedis.scan(eq("0"), any(ScanParams.class))).thenReturn(new ScanResult<>("0", Arrays.asList("t006v:Item:1", "t006v:Item:2")));
		when(jedis.get("t006v:Item:2")).thenReturn(JSON.toJSONString(new Item("2", "t006v", "b")));
		ReflectionTestUtils.setField(cache, "redisPool", gone);
		cache.load(Collections.singletonList("t006v"));
		assertEquals("b", cache.get(Item.class, "t006v", "2").getName());
		assertEquals(1, cache.getAll(Item.class, "t006v", REDIS).size());
	}

	@Test
	void putPoliciesDecideWhereEntitiesGoAndRemoveClearsBoth() {
		cache.put(new Item("1", "t006p", "inner"), CachePutPolicy.INNER_ONLY);
		cache.put(new Item("2", "t006p", "redis"), CachePutPolicy.MIDDLE_WARE_ONLY);
		cache.put(new Item("3", "t006p", "all"));
		cache.put(new Item("4", "t006p", "ttl"), 60, TimeUnit.SECONDS);
		assertNull(cache.get(Item.class, "t006p", "1", REDIS));
		assertNull(cache.get(Item.class, "t006p", "2"));
		assertEquals("redis", cache.get(Item.class, "t006p", "2", REDIS).getName());
		assertEquals(Sets.newHashSet("1", "3", "4"), cache.getOriginalKeySet(Item.class, "t006p", null));
		assertEquals(Sets.newHashSet("2", "3", "4"), cache.getOriginalKeySet(Item.class, "t006p", REDIS));
		assertEquals(Sets.newHashSet("t006p:Item:2", "t006p:Item:3", "t006p:Item:4"), cache.getKeySet(Item.class, "t006p", REDIS));
		assertEquals(3, cache.getAll(Item.class, "t006p", REDIS).size());
		try (Jedis jedis = POOL.getJedis()) {
			assertTrue(jedis.ttl("t006p:Item:4") > 0 && jedis.ttl("t006p:Item:3") == -1);
		}
		cache.remove(Item.class, "t006p", "3");
		assertNull(cache.get(Item.class, "t006p", "3"));
		assertNull(cache.get(Item.class, "t006p", "3", REDIS));
		cache.removeAll(Item.class, "t006p");
		assertEquals(0, cache.getAll(Item.class, "t006p").size() + cache.getAll(Item.class, "t006p", REDIS).size());
	}

	@Test
	void loadFillsMemoryFromRedisAndSkipsUnknownClasses() {
		cache.put(new Item("1", "t006l", "a"), CachePutPolicy.MIDDLE_WARE_ONLY_NO_PUBLISH);
		try (Jedis jedis = POOL.getJedis()) {
			jedis.set("t006l:Gone:1", "{\"entityClassName\":\"no.such.Gone\"}");
		}
		assertNull(cache.get(Item.class, "t006l", "1"));
		cache.load(Collections.singletonList("t006l"));
		assertEquals("a", cache.get(Item.class, "t006l", "1").getName());
	}

	@Test
	void reloadUpdatesAndDeletesMemory() {
		cache.put(new Item("1", "t006r", "a"), CachePutPolicy.MIDDLE_WARE_ONLY_NO_PUBLISH);
		reload.reload("t006r:Item:1", "update", Item.class.getName());
		assertEquals("a", cache.get(Item.class, "t006r", "1").getName());
		reload.reload("t006r:Item:1", "delete", Item.class.getName());
		assertNull(cache.get(Item.class, "t006r", "1"));
	}

	@Test
	void onMessageReloadsWellFormedMessagesOnly() {
		pubSub.init();
		cache.put(new Item("1", "t006m", "a"), CachePutPolicy.MIDDLE_WARE_ONLY_NO_PUBLISH);
		pubSub.onMessage("t006m", "a:Item:t006m:1");
		assertNull(cache.get(Item.class, "t006m", "1"));
		pubSub.onMessage("t006m", "a:" + Item.class.getPackage().getName() + ":Item:t006m:1");
		assertEquals("a", cache.get(Item.class, "t006m", "1").getName());
	}

	@Test
	void singleNodeWithoutPasswordUsesConfiguredDatabase() {
		try (Jedis jedis = pool(5).getJedis()) {
			assertEquals(5, jedis.getDB());
		}
	}

	@Test
	void publishFromManyThreadsKeepsEveryClass() throws Exception {
		Jedis quiet = new Jedis() {
			@Override
			public Long publish(String channel, String message) {
				return 0L;
			}
		};
		List<Class<?>> classes = Stream.of(Collections.class, ConcurrentHashMap.class, TreeMap.class, ConcurrentSkipListMap.class)
				.flatMap(k -> Stream.of(k.getDeclaredClasses()))
				.flatMap(c -> IntStream.range(1, 255).mapToObj(d -> Array.newInstance(c, new int[d]).getClass()))
				.collect(Collectors.toList());
		new ForkJoinPool(4).submit(() -> classes.parallelStream().forEach(c -> cache.publish(quiet, "a", c, "t006c", "1"))).get();
		Map<?, ?> names = (Map<?, ?>) ReflectionTestUtils.getField(RedisCacheImpl.class, "packageClassMap");
		assertTrue(names.keySet().containsAll(classes.stream().map(Class::getName).collect(Collectors.toList())));
	}
}

@Data
@NoArgsConstructor
class Item implements AdminTimeOutCacheable {
	private String id;
	private String tenant;
	private String name;
	private Long expireTime;

	Item(String id, String tenant, String name) {
		this.id = id;
		this.tenant = tenant;
		this.name = name;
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
