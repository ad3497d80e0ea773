/*
 * Builds the one Redis connection pool bean that the cache code uses. Pool size limits and the
 * borrow, return and idle tests come from RedisConfig. An empty sentinel master name selects a
 * direct JedisPool on host and port; otherwise a JedisSentinelPool is built over the listed
 * sentinel nodes. The chosen pool goes into a RedisPool wrapper tagged RedisType SINGLE or
 * SENTINEL.
 */
package com.torritro.ishare.eip.admin.cache.redis;

import com.google.common.base.Splitter;
import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisSentinelPool;

/**
 * 
 *<p>
 * description:redis bean配置
 *</p>
 */
@Configuration
public class BeanConfig {
	private static final Logger log=LoggerFactory.getLogger(BeanConfig.class);
	
	/**
	 * Spring injects RedisConfig as the method parameter and registers the result under the name
	 * "redisPool".
	 */
	@Bean(value="redisPool")
	public RedisPool jedisPool(RedisConfig config){
		log.info("redis配置信息 {}",config);
		RedisPool redisPool=new RedisPool();
		
		GenericObjectPoolConfig conf=new GenericObjectPoolConfig();
		// With blocking on, a borrow from a full pool waits up to the maxWaitMillis set below
		// instead of failing at once.
		conf.setBlockWhenExhausted(true);//连接池耗尽是否阻塞
		conf.setMaxTotal(config.getMaxTotal());
		conf.setMaxIdle(config.getMaxIdle());
		conf.setMinIdle(config.getMinIdle());
		// intValue is called on the boxed wait value, so it must be set in the configuration.
		conf.setMaxWaitMillis(config.getMaxWaitMillis().intValue());
		conf.setTestOnBorrow(config.isTestOnBorrow());
		conf.setTestOnReturn(config.isTestOnReturn());
		conf.setTestWhileIdle(config.isTestWhileIdle());
		
		//单机redis配置
		if(StringUtils.isEmpty(config.getSentinelMaster())){
			JedisPool jedisPool=null;
			// A null or empty password is passed as null, so the pool connects without
			// authenticating.
			if(StringUtils.isEmpty(config.getPassword())){
				jedisPool=new JedisPool(conf, config.getHost(), config.getPort(),config.getTimeout(),null,config.getDatabase());
			}else{
				jedisPool=new JedisPool(conf, config.getHost(), config.getPort(),config.getTimeout(),config.getPassword(),config.getDatabase());
			}
			redisPool.setJedisPool(jedisPool);
			redisPool.setRedisType(RedisType.SINGLE);
			return redisPool;
		}
		
		//哨兵redis配置
		List<String> sentinels=Splitter.on(",").trimResults().splitToList(config.getSentinelNodes());
		HashSet<String> sentinelsSet=Sets.newHashSet(sentinels);
		
		JedisSentinelPool jedisSentinelPool=null;
		if(StringUtils.isEmpty(config.getPassword())){
			jedisSentinelPool=new JedisSentinelPool(config.getSentinelMaster(),sentinelsSet,conf,config.getTimeout(),null,config.getDatabase());
		}else{
			jedisSentinelPool=new JedisSentinelPool(config.getSentinelMaster(),sentinelsSet,conf,config.getTimeout(),config.getPassword(),config.getDatabase());
		}
		// In this branch only the sentinel pool is set on the wrapper and the direct pool stays
		// unset.
		redisPool.setJedisSentinelPool(jedisSentinelPool);
		redisPool.setRedisType(RedisType.SENTINEL);
		return redisPool;		
	}
}
