/*
 * Stand-in for the CTG cache client's pool settings (com.ctg.itrdc.cache.pool.CtgJedisPoolConfig).
 * The stand-in pool watches no nodes, so period and monitor timeout are accepted and not used.
 */
package com.ctg.itrdc.cache.pool;

import java.util.List;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

import redis.clients.jedis.HostAndPort;

public class CtgJedisPoolConfig {

    final List<HostAndPort> hostAndPortList;
    int database;
    String password;
    GenericObjectPoolConfig poolConfig = new GenericObjectPoolConfig();

    public CtgJedisPoolConfig(List<HostAndPort> hostAndPortList) {
        this.hostAndPortList = hostAndPortList;
    }

    public CtgJedisPoolConfig setDatabase(int database) {
        this.database = database;
        return this;
    }

    public CtgJedisPoolConfig setPassword(String password) {
        this.password = password;
        return this;
    }

    public CtgJedisPoolConfig setPoolConfig(GenericObjectPoolConfig poolConfig) {
        this.poolConfig = poolConfig;
        return this;
    }

    public CtgJedisPoolConfig setPeriod(int period) {
        return this;
    }

    public CtgJedisPoolConfig setMonitorTimeout(int monitorTimeout) {
        return this;
    }
}
