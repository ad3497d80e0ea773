/*
 * Applies one cache change to the in-process Cache, given a full Redis key, an operation and a
 * class name. The value is read on a briefly borrowed connection. An "update" or blank operation
 * parses it into the class and puts it in Cache. A "delete" removes the entry keyed by the third
 * ':' part. Any other operation does nothing.
 */
package com.torritro.ishare.eip.admin.cache.redis;

import com.alibaba.fastjson.JSON;
import com.torritro.ishare.eip.admin.cache.common.AdminCacheable;
import com.torritro.ishare.eip.admin.cache.common.Cache;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;

/**
 * Redis缓存重新加载
 */
@Component
public class RedisCacheReload {
	private static final Logger log = LoggerFactory.getLogger(RedisCacheReload.class);

	@Autowired
	private RedisPool redisPool;
	private static final String UPDATE_OPER_TYPE = "update";
	private static final String DELETE_OPER_TYPE = "delete";
	/**
	 * cacheKey格式: 租户:类名:key; operType为空时按update处理, 其它操作类型不做处理
	 */
	public void reload(String cacheKey, String operType, String className){
		if(StringUtils.isBlank(operType)){
			operType = UPDATE_OPER_TYPE;
		}
		// The key must contain ':', otherwise indexOf gives -1 and substring throws.
		String tenant = cacheKey.substring(0, cacheKey.indexOf(":"));
		String redisValue;
		Jedis jedis = redisPool.getJedis();
		try {
			// The value is read even for a delete, and the connection is closed before any
			// parsing.
			redisValue = jedis.get(cacheKey);
		} finally {
			jedis.close();
		}
		Class clazz;
		try {
			clazz = Class.forName(className);
		} catch (ClassNotFoundException e) {
			log.error(ExceptionUtils.getStackTrace(e));
			return;
		}
		try{
			switch (operType) {
				case UPDATE_OPER_TYPE:
					AdminCacheable entity = (AdminCacheable) JSON.parseObject(redisValue, clazz);
					Cache.put(entity);
					log.debug("内存加载:{}=>{}", cacheKey, redisValue);
					break;
				case DELETE_OPER_TYPE:
					// E.g. "t1:User:42" removes key "42" of tenant "t1".
					String[] split = cacheKey.split(":");
					if(split.length < 3){
						log.error("内存删除失败：{}", cacheKey);
						break;
					}
					Cache.remove(clazz, tenant, split[2]);
					log.debug("内存删除:{}", cacheKey);
					break;
				default:
					break;
			}
		}catch (Exception e){
			log.error(ExceptionUtils.getStackTrace(e));
		}
	}
}
