/*
 * Stand-in for the CTG cache client's com.ctg.itrdc.cache.vjedis.jedis.JedisPoolConfig: the real
 * Jedis pool defaults.
 */
package com.ctg.itrdc.cache.vjedis.jedis;

public class JedisPoolConfig extends redis.clients.jedis.JedisPoolConfig {
}
