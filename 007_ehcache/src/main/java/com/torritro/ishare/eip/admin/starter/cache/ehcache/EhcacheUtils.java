/*
 * Demonstrates Ehcache expiry rules. main builds a cache manager with one heap cache mapping Long
 * keys to Stu values, puts one entry, then reads it twice with sleeps between the reads. The
 * custom expiry policy prints which hook Ehcache calls. It gives an entry 5 seconds of life on
 * creation and 1 second after each access or update.
 */
package com.torritro.ishare.eip.admin.starter.cache.ehcache;

import java.time.Duration;
import java.util.function.Supplier;

import org.ehcache.Cache;
import org.ehcache.CacheManager;
import org.ehcache.config.builders.CacheConfigurationBuilder;
import org.ehcache.config.builders.CacheManagerBuilder;
import org.ehcache.config.builders.ResourcePoolsBuilder;
import org.ehcache.expiry.ExpiryPolicy;

public class EhcacheUtils {
	public static void main(String[] args) throws InterruptedException {
		// The heap pool holds at most 10 entries, so a further insert can evict an older one.
		CacheManager cacheManager = CacheManagerBuilder.newCacheManagerBuilder() //
				.withCache("preConfigured", CacheConfigurationBuilder.newCacheConfigurationBuilder( //
						Long.class, Stu.class, //
						ResourcePoolsBuilder.heap(10)).withExpiry(new ExpiryPolicy<Long, Stu>() {

							@Override
							public Duration getExpiryForCreation(Long key, Stu value) {
								System.out.println("getExpiryForCreation");
								return Duration.ofSeconds(5);
							}

							@Override
							public Duration getExpiryForAccess(Long key, Supplier<? extends Stu> value) {
								System.out.println("getExpiryForAccess");
								return Duration.ofSeconds(1);
							}

							@Override
							public Duration getExpiryForUpdate(Long key, Supplier<? extends Stu> oldValue,
									Stu newValue) {
								System.out.println("getExpiryForUpdate");
								return Duration.ofSeconds(1);
							}
						})) //
				.build();
		// Calling build() with no argument leaves the manager uninitialized, so init must run
		// before getCache.
		cacheManager.init();
		Cache<Long, Stu> stuCache = cacheManager.getCache("preConfigured", Long.class, Stu.class);
		Stu stu = new Stu();
		stu.setName("小明");
		stu.setAge(20L);
		stu.setId(1L);
		stuCache.put(stu.getId(), stu);
		System.out.println("put");
		// At 2 s the entry is still inside its 5-second creation lifetime. The following get
		// therefore returns it and triggers getExpiryForAccess.
		Thread.sleep(2000);
		System.out.println(stuCache.get(1L));
		Thread.sleep(4000);
		// Ehcache only lengthens an entry's life on a read, so the entry still expires at 5 s;
		// this read at 6 s returns null.
		System.out.println(stuCache.get(1L));
		cacheManager.close();
	}
}
