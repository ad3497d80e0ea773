/*
 * Receives cache change messages as a JedisPubSub and applies them to the in-process Cache. A
 * message needs five ':'-separated parts, operation:package:SimpleName:tenant:key, matching
 * RedisCacheImpl.publish. The class is rebuilt from package and name and kept in reflectClassMap.
 * A "d" removes the local entry. Any other operation re-reads tenant:SimpleName:key from Redis
 * over the connection borrowed in init and puts the parsed entity into Cache.
 */
package com.torritro.ishare.eip.admin.cache.redis;

import com.alibaba.fastjson.JSON;
import com.torritro.ishare.eip.admin.cache.common.AdminCacheable;
import com.torritro.ishare.eip.admin.cache.common.Cache;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

/**
 *  单独配置的Redis订阅类
 */
@Component
public class RedisCachePubSub extends JedisPubSub{
	private static final Logger log=LoggerFactory.getLogger(RedisCachePubSub.class);
	
	/**
	 * 类路径与{@link Class}映射
	 */
	private static Map<String,Class> reflectClassMap=new HashMap<>();
	@Autowired
	private RedisPool redisPool;
	/**
	 * 命令执行的jedis
	 */
	private Jedis jedis;
	
	@PostConstruct
	public void init(){
		// This connection is borrowed once and kept for the bean's lifetime. Every GET in
		// onMessage uses it.
		this.jedis = redisPool.getJedis();
	}
	
	@Override
	public void onMessage(String channel, String message) {
		log.info("订阅到消息,channel = {},message = {}",channel,message);
		String[] arr = message.split(":");
		// E.g. "a:com.x:User:t1:42" splits into five parts. Fewer or more parts are logged and
		// ignored.
		if(arr.length != 5){
			log.error("订阅到消息,请确定消息格式是否正确:{}", message);
			return;
		}
		String operate = arr[0];
		String classPackageName = arr[1];
		String className = arr[2];
		String tenant    = arr[3];
		String cacheKey  = arr[4];
		
		String classFullName = classPackageName+"."+className;
		Class<?> clazz = reflectClassMap.get(classFullName);
		if(clazz == null){
			try {
				clazz = Class.forName(classFullName);
				reflectClassMap.put(classFullName, clazz);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				return;
			}
		}
		
		//删除该内存数据
		if("d".equals(operate)){
			Cache.remove(clazz, tenant, cacheKey);
			return;
		}
		//刷新数据
		try {
			// The value is read back from Redis rather than carried in the message, so the entity
			// must already be stored there.
			String redisValue = jedis.get(tenant+":"+className+":"+cacheKey);
			if(redisValue == null || StringUtils.isEmpty(redisValue)){
				log.error("不存在key = {} 的值",tenant+":"+className+":"+cacheKey);
				return;
			}
			AdminCacheable entity = (AdminCacheable) JSON.parseObject(redisValue, clazz);
			if(entity != null){
				Cache.put(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
