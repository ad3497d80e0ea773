/*
 * Keeps admin cache entities on two levels. The in-process Cache holds them, and Redis mirrors
 * them as JSON under keys of the form tenant:SimpleClassName:key. Writes and removals update the
 * local Cache first, then Redis, then publish a message on the tenant's channel. load and
 * loadAllByClass fill the local Cache by SCANning Redis. Getters read the local Cache unless a
 * policy other than INNER_ONLY sends them to Redis. Each Redis method borrows one Jedis from
 * RedisPool and closes it in finally. Subscriptions are handed to RedisCacheSubscribe.
 */
package com.torritro.ishare.eip.admin.cache.redis;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Sets;
import com.torritro.ishare.eip.admin.cache.common.AdminCacheField;
import com.torritro.ishare.eip.admin.cache.common.AdminCacheable;
import com.torritro.ishare.eip.admin.cache.common.AdminTimeOutCacheable;
import com.torritro.ishare.eip.admin.cache.common.Cache;
import com.torritro.ishare.eip.admin.cache.common.CacheUtils;
import com.torritro.ishare.eip.admin.cache.common.IAdminCache;
import com.torritro.ishare.eip.admin.cache.common.constant.CacheGetPolicy;
import com.torritro.ishare.eip.admin.cache.common.constant.CachePutPolicy;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.ScanParams;
import redis.clients.jedis.ScanResult;

@Component
public class RedisCacheImpl implements IAdminCache {
	private static final Logger log=LoggerFactory.getLogger(RedisCacheImpl.class);
	
	@Autowired
	private RedisPool redisPool;

	/**
	 * Caches package and simple name per full class name so publish splits each class name only
	 * once.
	 */
	private static Map<String,Map<String,String>> packageClassMap=new ConcurrentHashMap<>();
	@Autowired
	private RedisCacheSubscribe redisCacheSubscribe;
	/**
	 * 发布订阅的key-value简写
	 */
	private static final String PACKAGE_NAME="p";
	private static final String CLASS_NAME="c";
	/**
	 * 每个租户的数据自动加载到缓存中
	 */
	@Override
	public void load(List<String> tenantList) {
		log.info("自动加载Redis缓存信息到该内存中");


		Map<String,Class> classMap = new HashMap<>();
		Jedis jedis = getJedis();
		try {
			for(String tenantName : tenantList){
				log.info("加载 {} 租户数据", tenantName);
				long start = System.currentTimeMillis();
				ScanParams scanParams = new ScanParams();
				// count is only a hint for how much work each SCAN call does. A batch can be empty
				// while the cursor is nonzero, so the loop ends only on cursor "0".
				scanParams.count(100);
				scanParams.match(tenantName+":"+"*");
				String stringCursor = "0";
				do{
					ScanResult<String> scanResult=  jedis.scan(stringCursor, scanParams);
					List<String> keyList = scanResult.getResult();
					if(keyList !=null ){
						for(String key : keyList){
							String redisValue = jedis.get(key);
							log.debug("加载:{}=>{}",key,redisValue);
							// A key gone before its GET is skipped.
							if(redisValue == null){
								continue;
							}
							String className = CacheUtils.getEntityClassName(redisValue);
							// classMap is local to this call, so each class name is resolved with
							// Class.forName at most once per load.
							Class clazz = classMap.get(className);
							if(clazz == null){
								try {
									clazz = Class.forName(className);
									classMap.put(className, clazz);
								} catch (ClassNotFoundException e) {
									log.error(ExceptionUtils.getStackTrace(e));
									continue;
								}
							}
							try{
								AdminCacheable entity = (AdminCacheable) JSON.parseObject(redisValue, clazz);
								Cache.put(entity);
							}catch(Exception e){
								log.error(ExceptionUtils.getStackTrace(e));
							}
						}
					}
					stringCursor = scanResult.getStringCursor();
				}while(!"0".equals(stringCursor));

				long end = System.currentTimeMillis();
				log.info("{} 租户数据加载完成，耗时:{}毫秒", tenantName, (end - start));		
			
			}
		}finally{
			jedis.close();
		}

	}

	@Override
	public void loadAllByClass(List<Class> classList) {
		log.info("自动加载Redis缓存信息到该内存中");

		Jedis jedis = getJedis();
		Set<Serializable> tenantNameSet = Sets.newHashSet();
		try {
			for(Class clazz : classList){
				log.info("加载 {} 类型数据", clazz);
				long start = System.currentTimeMillis();
				ScanParams scanParams = new ScanParams();
				scanParams.count(100);
				scanParams.match("*:"+clazz.getSimpleName()+":"+"*");
				String stringCursor = "0";
				do{
					ScanResult<String> scanResult=  jedis.scan(stringCursor, scanParams);
					List<String> keyList = scanResult.getResult();
					if(keyList !=null ){
						for(String key : keyList){
							// GET and parse sit inside one try, so any failure for one key is
							// logged and the scan goes on.
							try{
								String redisValue = jedis.get(key);
								AdminCacheable entity = (AdminCacheable) JSON.parseObject(redisValue, clazz);
								AdminCacheField field = Cache.put(entity);
								tenantNameSet.add(field.getTenantId());
							}catch(Exception e){
								log.error(ExceptionUtils.getStackTrace(e));
							}
						}
					}
					stringCursor = scanResult.getStringCursor();
				}while(!"0".equals(stringCursor));

				long end = System.currentTimeMillis();
				log.info("{} 类型数据加载完成，耗时:{}毫秒", clazz, (end - start));		
			
			}
		}finally{
			jedis.close();
		}
		//开启缓存订阅
		List<String> tenantList = tenantNameSet.stream().map(tenant-> tenant.toString()).collect(Collectors.toList());
		redisCacheSubscribe.reSubscribe(tenantList);
	}

	@Override
	public List<String> reSubscribe(List<String> tenantList) {
		// Data is loaded from Redis only for the tenants in the list RedisCacheSubscribe returns.
		// A null or empty list skips loading.
		List<String> newTenantList = redisCacheSubscribe.reSubscribe(tenantList);
		if(newTenantList != null && newTenantList.size() != 0){
			load(newTenantList);
		}
		return newTenantList;
	}

	@Override
	public void unSubscribe(List<String> tenantList) {
		redisCacheSubscribe.unSubscribe(tenantList);
	}

	public Jedis getJedis(){
		return redisPool.getJedis();
	}
	/**
	 * Message layout, e.g. operation "a", class com.x.User, tenant t1, key 42 gives
	 * "a:com.x:User:t1:42" on channel "t1". RedisCachePubSub splits it on ':' and accepts exactly
	 * five parts, so tenant and key must not contain ':'.
	 */
	public void publish(Jedis jedis,String operateType,Class clazz,Serializable tenant,Serializable cacheKey){
		Map<String,String> packClassMap = packageClassMap.get(clazz.getName());
		if(packClassMap == null){
			packClassMap = new HashMap<>();
			String classFullName = clazz.getName();
			// The text before the last '.' is the package, so the class must be in a named
			// package.
			String packageName = classFullName.substring(0, classFullName.lastIndexOf("."));
			packClassMap.put(PACKAGE_NAME, packageName);
			packClassMap.put(CLASS_NAME, clazz.getSimpleName());
			packageClassMap.put(clazz.getName(), packClassMap);
		}
		String message =  operateType
				+ ":" + packClassMap.get(PACKAGE_NAME) + ":" + packClassMap.get(CLASS_NAME)
				+":"	 + tenant + ":" + cacheKey;
		jedis.publish(tenant.toString(), message);
	}
	/**
	 * redis的put实现
	 * <p>
	 * 放数据到本地缓存中，放数据到Redis缓存中，发布
	 * 发布格式  操作 + ":" + 类路径 + ":" + 类简写 +":"	 + 租户名 + ":" + 缓存key
	 * 万一出现发布错误，怎么能保证数据的最终一致性
	 */
	public void put(AdminCacheable entity) {
		put(entity, CachePutPolicy.ALL);
	}

	@Override
	public void put(AdminCacheable entity, CachePutPolicy storePolicy) {
		// A null policy means ALL. INNER_ONLY touches only the local Cache and returns before
		// Redis. ALL puts locally and uses the returned field. MIDDLE_WARE_ONLY and
		// MIDDLE_WARE_ONLY_NO_PUBLISH leave the local Cache alone and only derive the field by
		// reflection.
		storePolicy = storePolicy==null ? CachePutPolicy.ALL:storePolicy;
		AdminCacheField cacheField = null;
		if(storePolicy == CachePutPolicy.INNER_ONLY){
			Cache.put(entity);
			return;
		}else if (storePolicy == CachePutPolicy.ALL){
			cacheField = Cache.put(entity);
		}else if(storePolicy == CachePutPolicy.MIDDLE_WARE_ONLY || storePolicy == CachePutPolicy.MIDDLE_WARE_ONLY_NO_PUBLISH){
			cacheField = Cache.reflectCacheField(entity);
		}

		Jedis jedis = getJedis();
		//放数据到Redis缓存
		try {
			// E.g. tenant t1, class User, key 42 gives "t1:User:42". The getters, removeAll and
			// RedisCachePubSub all rebuild keys in this same layout.
			String key = cacheField.getTenantId()+":"+entity.getClass().getSimpleName()+":"+cacheField.getKey();
			// The second argument asks fastjson for pretty-printed JSON.
			String data = JSON.toJSONString(entity, true);
			jedis.set(key.getBytes("utf-8"), data.getBytes("utf-8"));
			//发布
			if(storePolicy != CachePutPolicy.MIDDLE_WARE_ONLY_NO_PUBLISH){
				publish(jedis, "a",entity.getClass(), cacheField.getTenantId(), cacheField.getKey());
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			jedis.close();
		}
	}

	/**
	 * 带过期时间的put实现
	 */
	@Override
	public void put(AdminTimeOutCacheable entity, Integer timeOut, TimeUnit unit) {
		// The local Cache gets the timeout too. Redis gets SETEX with the TTL in whole seconds,
		// e.g. 5 MINUTES gives 300.
		AdminCacheField cacheField = Cache.put(entity,timeOut,unit);
		Jedis jedis = getJedis();
		try {
			String key = cacheField.getTenantId()+":"+entity.getClass().getSimpleName()+":"+cacheField.getKey();
			String data = JSON.toJSONString(entity, true);
			jedis.setex(key,(int)unit.toSeconds(timeOut), data);
			//发布
			publish(jedis, "a",entity.getClass(), cacheField.getTenantId(), cacheField.getKey());
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			jedis.close();
		}
	}
	@Override
	public void remove(Class<?> clazz, Serializable key) {
		remove(clazz,Cache.DEFAULT_TENANT,key);
	}
	@Override
	public void remove(Class<?> clazz,Serializable tenant, Serializable key) {
		// The local entry goes first, then the Redis key. The "d" message lets subscribers drop
		// their copies.
		Cache.remove(clazz,tenant, key);
		Jedis jedis = getJedis();
		try {
			String redisKey = tenant+":"+clazz.getSimpleName()+":"+key;
			jedis.del(redisKey.getBytes("utf-8"));
			//发布：删除
			publish(jedis, "d",clazz, tenant, key);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}finally{
			jedis.close();
		}
	}
	@Override
	public void removeAll(Class<?> clazz) {
		removeAll(clazz,Cache.DEFAULT_TENANT);
	}
	@Override
	public void removeAll(Class<?> clazz,Serializable tenant) {
		// Removes one class for one tenant. It SCANs "tenant:SimpleName:*", deletes each batch
		// with a single DEL, then publishes one "d" per key. The published key is the third ':'
		// part, e.g. "t1:User:42" gives "42".
		Cache.removeAll(clazz,tenant);
		log.warn("删除 {} 租户的数据", tenant);
		Jedis jedis = getJedis();
		ScanParams scanParams = new ScanParams();
		scanParams.count(100);
		scanParams.match(tenant+":"+clazz.getSimpleName()+":"+"*");
		String stringCursor = "0";
		try {
			do{
				ScanResult<String> scanResult=  jedis.scan(stringCursor, scanParams);
				List<String> keyList = scanResult.getResult();
				if(keyList !=null ){
					int size = keyList.size();
					if(size == 0){
						//SCAN可能返回空批次，继续扫描后续游标
						stringCursor = scanResult.getStringCursor();
						// In a do-while, continue jumps to the loop condition, so the cursor
						// updated just above is still used.
						continue;
					}
					String[] keys = keyList.toArray(new String[size]);
					jedis.del(keys);
					if(keys != null ){
						for(String key : keys){
							publish(jedis, "d", clazz, tenant, key.split(":")[2]);
						}
					}
				}
				stringCursor = scanResult.getStringCursor();
			}while(!"0".equals(stringCursor));
		} catch (Exception e) {
			log.error(ExceptionUtils.getStackTrace(e));
		}finally{
			jedis.close();
		}
	}

	@Override
	public <T> T get(Class<T> clazz, Serializable key) {
		return get(clazz, Cache.DEFAULT_TENANT, key);
	}

	@Override
	public <T> T get(Class<T> clazz, Serializable tenant, Serializable key) {
		return (T) Cache.get(clazz, tenant, key);
	}
	@Override
	public Set<Serializable> getKeySet(Class clazz, Serializable tenant,CacheGetPolicy getPolicy){
		getPolicy = getPolicy == null ? CacheGetPolicy.INNER_ONLY: getPolicy;
		if(getPolicy == CacheGetPolicy.INNER_ONLY){
			return Cache.getKeySet(clazz, tenant);
		}
		Jedis jedis = getJedis();
		ScanParams scanParams = new ScanParams();
		scanParams.count(100);
		scanParams.match(tenant+":"+clazz.getSimpleName()+":"+"*");
		String stringCursor = "0";
		Set<Serializable> keySet = Sets.newHashSet();
		try {
			do{
				ScanResult<String> scanResult=  jedis.scan(stringCursor, scanParams);
				List<String> keyList = scanResult.getResult();
				if(keyList !=null ){
					keySet.addAll(keyList);
				}
				stringCursor = scanResult.getStringCursor();
			}while(!"0".equals(stringCursor));
		} catch (Exception e) {
			log.error(ExceptionUtils.getStackTrace(e));
		}finally{
			jedis.close();
		}
		return keySet;
	}
	
	@Override
	public Set<Serializable> getOriginalKeySet(Class clazz, Serializable tenant,CacheGetPolicy getPolicy){
		getPolicy = getPolicy == null ? CacheGetPolicy.INNER_ONLY: getPolicy;
		if(getPolicy == CacheGetPolicy.INNER_ONLY){
			return Cache.getOriginalKeySet(clazz, tenant);
		}
		Jedis jedis = getJedis();
		ScanParams scanParams = new ScanParams();
		scanParams.count(100);
		scanParams.match(tenant+":"+clazz.getSimpleName()+":"+"*");
		String stringCursor = "0";
		Set<Serializable> keySet = Sets.newHashSet();
		try {
			do{
				ScanResult<String> scanResult=  jedis.scan(stringCursor, scanParams);
				List<String> keyList = scanResult.getResult();
				if(keyList !=null ){
					for(String key : keyList){
						// Keeps the third ':' part, which is the entity key.
						keySet.add(key.split(":")[2]);
					}
				}
				stringCursor = scanResult.getStringCursor();
			}while(!"0".equals(stringCursor));
		} catch (Exception e) {
			log.error(ExceptionUtils.getStackTrace(e));
		}finally{
			jedis.close();
		}
		return keySet;
	}

	@Override
	public <T> T get(Class<T> clazz, Serializable tenant,Serializable key,CacheGetPolicy getPolicy) {
		if(getPolicy == null || getPolicy == CacheGetPolicy.INNER_ONLY){
			return get(clazz, tenant, key);
		}
		Jedis jedis = getJedis();
		try{
			String redisValue = jedis.get(tenant+":"+clazz.getSimpleName()+":"+key);
			if(StringUtils.isEmpty(redisValue)){
				return null;
			}
			return JSON.parseObject(redisValue, clazz);
		}catch(Exception e){
			log.info(ExceptionUtils.getStackTrace(e));
			return null;
		}finally{
			jedis.close();
		}
	}

	@Override
	public <T> List<T> getAll(Class<T> clazz) {
		return getAll(clazz, Cache.DEFAULT_TENANT,CacheGetPolicy.INNER_ONLY);
	}

	@Override
	public <T> List<T> getAll(Class<T> clazz, Serializable tenant) {
		return getAll(clazz, tenant,CacheGetPolicy.INNER_ONLY);
	}

	@Override
	public <T> List<T> getAll(Class<T> clazz, Serializable tenant,CacheGetPolicy getPolicy) {
		if(getPolicy == null || getPolicy == CacheGetPolicy.INNER_ONLY){
			return Cache.getAll(clazz, tenant);
		}
		List<AdminCacheable> list=new ArrayList<>();
		Jedis jedis = getJedis();
		try {
			ScanParams scanParams = new ScanParams();
			scanParams.count(50);
			scanParams.match(tenant+":"+clazz.getSimpleName()+":"+"*");
			String stringCursor = "0";
			do{
				ScanResult<String> scanResult=  jedis.scan(stringCursor, scanParams);
				List<String> keyList = scanResult.getResult();
				if(keyList !=null ){
					for(String key : keyList){
						String redisValue = jedis.get(key);
						// A key gone before its GET is left out.
						if(redisValue == null){
							continue;
						}
						AdminCacheable entity = (AdminCacheable) JSON.parseObject(redisValue, clazz);
						list.add(entity);
					}
				}
				stringCursor = scanResult.getStringCursor();
			}while(!"0".equals(stringCursor));
		} catch (Exception e) {
			log.error(ExceptionUtils.getStackTrace(e));
		}finally{
			jedis.close();
		}
		return (List<T>) list;
	}




}
