/*
 * Stand-in for the CTG cache client's pool (com.ctg.itrdc.cache.pool.CtgJedisPool), which no
 * registry serves. It pools real Jedis connections: each new one goes to the first configured host
 * that accepts it, then authenticates with the password and selects the database.
 */
package com.ctg.itrdc.cache.pool;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.exceptions.JedisConnectionException;
import redis.clients.jedis.exceptions.JedisException;
import redis.clients.util.Pool;

public class CtgJedisPool {

    private final Pool<Jedis> pool;

    public CtgJedisPool(final CtgJedisPoolConfig config) throws CtgJedisPoolException {
        pool = new Pool<Jedis>(config.poolConfig, new BasePooledObjectFactory<Jedis>() {
            @Override
            public Jedis create() {
                JedisConnectionException failure = new JedisConnectionException("no host configured");
                for (HostAndPort host : config.hostAndPortList) {
                    ProxyJedis jedis = new ProxyJedis(host.getHost(), host.getPort());
                    try {
                        jedis.connect();
                    } catch (JedisConnectionException e) {
                        failure = e;
                        continue;
                    }
                    if (config.password != null && !config.password.isEmpty()) {
                        jedis.auth(config.password);
                    }
                    if (config.database != 0) {
                        jedis.select(config.database);
                    }
                    return jedis;
                }
                throw failure;
            }

            @Override
            public PooledObject<Jedis> wrap(Jedis jedis) {
                return new DefaultPooledObject<Jedis>(jedis);
            }

            @Override
            public void destroyObject(PooledObject<Jedis> p) {
                p.getObject().disconnect();
            }
        }) {
        };
    }

    /**
     * A connection from the pool; its close() gives it back.
     */
    public ProxyJedis getResource() throws CtgJedisPoolException {
        try {
            ProxyJedis jedis = (ProxyJedis) pool.getResource();
            jedis.setDataSource(pool);
            return jedis;
        } catch (JedisException e) {
            throw new CtgJedisPoolException(e);
        }
    }

    public void close() {
        pool.close();
    }
}
