/*
 * Stand-in for the CTG cache client's
 * com.ctg.itrdc.cache.vjedis.jedis.exceptions.JedisConnectionException. Nothing here throws it: the
 * stand-in ProxyJedis is the real Jedis, which throws redis.clients.jedis.exceptions.JedisConnectionException.
 */
package com.ctg.itrdc.cache.vjedis.jedis.exceptions;

public class JedisConnectionException extends RuntimeException {
}
