package com.torritro.ishare.eip.admin.cache.redis;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Redis缓存重新加载
 */
@Component
public class RedisCacheReload {
	private static final Logger log = LoggerFactory.getLogger(RedisCacheReload.class);

	@Autowired
	private RedisPool redisPool;
	/**
	 * These full-word operation types differ from the single-letter "a" and "d" codes carried in
	 * the published messages.
	 */
	private static final String UPDATE_OPER_TYPE = "update";
	private static final String DELETE_OPER_TYPE = "delete";
	public void reload(String cacheKey, String operType, String className){

	}
}
