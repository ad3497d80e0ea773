/*
 * Hands out Jedis connections from whichever pool matches redisType. Lombok supplies the setters,
 * so the type and its pool must be set from outside before getJedis is called.
 */
package com.torritro.ishare.eip.admin.cache.redis;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisSentinelPool;

@Data
public class RedisPool {
    private static final Logger log = LoggerFactory.getLogger(RedisPool.class);
    private RedisType redisType;
    private JedisPool jedisPool;
    private JedisSentinelPool jedisSentinelPool;

    /**
     * 获取redis连接
     * @return redis连接，类型为空或不支持时返回null
     */
    public Jedis getJedis(){
        if (redisType == null){
            log.error("Redis 类型为空，请部署单机或哨兵模式");
            return null;
        }
        // SINGLE reads jedisPool and SENTINEL reads jedisSentinelPool, so only the matching pool
        // needs to be set. CLUSTER falls through to the final log line and returns null.
        if (redisType == RedisType.SINGLE){
            return jedisPool.getResource();
        }
        if (redisType == RedisType.SENTINEL){
            return jedisSentinelPool.getResource();
        }
        log.error("暂不支持 redis = {}类型",redisType);
        return null;
    }
}
