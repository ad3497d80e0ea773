/*
 * Stand-in for the CTG cache client's com.ctg.itrdc.cache.pool.ProxyJedis: a real Jedis connection
 * handed out by the stand-in CtgJedisPool.
 */
package com.ctg.itrdc.cache.pool;

import redis.clients.jedis.Jedis;

public class ProxyJedis extends Jedis {

    ProxyJedis(String host, int port) {
        super(host, port);
    }
}
