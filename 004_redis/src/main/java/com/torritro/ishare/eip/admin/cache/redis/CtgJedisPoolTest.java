/*
 * Manual check of a CtgJedisPool against two Redis nodes. It builds the pool from a host list and
 * pool limits, writes ten keys, reads them back while publishing a message on each read, and then
 * closes the pool. Each pass of both loops borrows one connection and returns it in finally, so
 * only one connection is out at a time.
 */
package com.torritro.ishare.eip.admin.cache.redis;

import com.ctg.itrdc.cache.pool.CtgJedisPool;
import com.ctg.itrdc.cache.pool.CtgJedisPoolConfig;
import com.ctg.itrdc.cache.pool.CtgJedisPoolException;
import com.ctg.itrdc.cache.pool.ProxyJedis;
import com.ctg.itrdc.cache.vjedis.jedis.JedisPoolConfig;
import com.ctg.itrdc.cache.vjedis.jedis.exceptions.JedisConnectionException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.HostAndPort;

public class CtgJedisPoolTest {
	public static final Logger logger = LoggerFactory.getLogger(CtgJedisPoolTest.class);

    public static void main(String[] args) {
    	List<HostAndPort> hostAndPortList = new ArrayList<HostAndPort>();
    	// Both nodes use the host from the redis.host system property and differ only by port.
    	HostAndPort host1 = new HostAndPort(System.getProperty("redis.host", "192.168.82.67"),7354);
    	HostAndPort host2 = new HostAndPort(System.getProperty("redis.host", "192.168.82.67"),7355);
    	hostAndPortList.add(host1);
    	hostAndPortList.add(host2);
        // Caps the pool at 10 connections and keeps 3 idle; a borrow waits at most 3000 ms for a
        // free one.
        GenericObjectPoolConfig poolConfig = new JedisPoolConfig();
        poolConfig.setMaxTotal(10);
        poolConfig.setMaxIdle(3);
        poolConfig.setMinIdle(3);
        poolConfig.setMaxWaitMillis(3000);
        
        CtgJedisPoolConfig config = new CtgJedisPoolConfig(hostAndPortList);
        
        config
            .setDatabase(255)
            .setPassword("<redis-password>")
            .setPoolConfig(poolConfig)
            .setPeriod(3000)
            .setMonitorTimeout(200);

        CtgJedisPool pool = null;
        try {
            // If the pool cannot be built, the error is printed and the program ends, since every
            // later step needs the pool.
            pool = new CtgJedisPool(config);
        } catch (CtgJedisPoolException e) {
            e.printStackTrace();
            return;
        }


        ProxyJedis jedis = null;
        for (int i = 1; i <=10; i++) {
            try {
                jedis = pool.getResource();

                String key = "**key" + i;
                String value = "**value" + i;

                jedis.set(key, value);
            } catch (CtgJedisPoolException e) {
                logger.error(e.getMessage(), e);
            } catch (JedisConnectionException e) {
                logger.error(e.getMessage(), e);
            } finally {
                // Errors from close are ignored, including a null jedis when the first borrow
                // fails, so one failed pass does not stop the loop.
                try {
                    jedis.close();
                } catch (Throwable e) {

                }
            }
        }

        for (int i = 1; i <= 10; i++) {
            try {
                jedis = pool.getResource();

                String key = "**key" + i;
                logger.info("输出 - " + jedis.get(key));
                // Each read also publishes a message on channel "123".
                jedis.publish("123", "111");
            } catch (CtgJedisPoolException e) {
                logger.error(e.getMessage(), e);
            } catch (JedisConnectionException e) {
                logger.error(e.getMessage(), e);
            } finally {
                try {
                    jedis.close();
                } catch (Throwable e) {

                }
            }
        }

        // Releases the pool's connections once both loops are done.
        pool.close();
    }
}
