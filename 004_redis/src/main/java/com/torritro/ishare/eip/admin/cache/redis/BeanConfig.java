/*
 * Builds the Redis connection pool bean from the RedisConfig bean that Spring injects. The pool
 * gets a single node at the configured host and port, plus the configured database and password. A
 * CtgJedisPoolException thrown here aborts creation of the bean.
 */
package com.torritro.ishare.eip.admin.cache.redis;

import com.ctg.itrdc.cache.pool.CtgJedisPool;
import com.ctg.itrdc.cache.pool.CtgJedisPoolConfig;
import com.ctg.itrdc.cache.pool.CtgJedisPoolException;

import java.util.Collections;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import redis.clients.jedis.HostAndPort;

/**
 * redis连接池配置
 */
@Configuration
public class BeanConfig {

    @Bean
    public CtgJedisPool redisPool(RedisConfig config) throws CtgJedisPoolException {
        CtgJedisPoolConfig poolConfig = new CtgJedisPoolConfig(Collections.singletonList(new HostAndPort(config.getHost(), config.getPort())));
        poolConfig.setDatabase(config.getDatabase()).setPassword(config.getPassword());
        return new CtgJedisPool(poolConfig);
    }
}
