/*
 * Runs as a Spring component that is also a thread, started once injection completes; its run
 * method only borrows a pooled Redis connection, logs the default tenant channel and closes the
 * connection again. reSubscribe and unSubscribe share a static set of tenant names: reSubscribe
 * records names and reports those not yet recorded, while unSubscribe removes names and tells the
 * listener to unsubscribe only if it reports an active subscription.
 */
package com.torritro.ishare.eip.admin.cache.redis;

import com.ctg.itrdc.cache.pool.CtgJedisPool;
import com.ctg.itrdc.cache.pool.CtgJedisPoolException;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.torritro.ishare.eip.admin.cache.common.Cache;

import java.util.List;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;

/**
 * 本地cache redis订阅
 *
 */
@Component
public class RedisCacheSubscribe extends Thread {

    private static final Logger log = LoggerFactory.getLogger(RedisCacheSubscribe.class);

    @Autowired
    private CtgJedisPool redisPool;
    @Autowired
    private RedisCachePubSub redisCacheSub;

    /**
     * Static, so every instance of this class reads and changes the same set.
     */
    private static Set<String> subedTenantNameSet = Sets.newHashSet();

    @PostConstruct
    private void init() {
        // start runs run on a new thread, so init returns without waiting for the Redis
        // connection.
        this.start();
    }

    /**
     * 获取连接并记录默认频道，不执行实际订阅
     */
    @Override
    public void run() {
        Jedis jedis = null;
        try {
            jedis = redisPool.getResource();
        } catch (CtgJedisPoolException e) {
            // On a pool failure jedis stays null, so the log still runs and close is skipped.
            e.printStackTrace();
        }
        log.info("开始订阅redis,默认订阅{}频道 - 取消", Cache.DEFAULT_TENANT);
        if (jedis != null) {
            jedis.close();
        }
    }

    /**
     * 重新订阅
     * 
     * @param tenantList 租户列表
     * @return 此前未订阅的租户
     */
    public List<String> reSubscribe(List<String> tenantList) {
        if (tenantList == null) {
            // Null input yields null rather than an empty list.
            return null;
        }

        List<String> newTenantList = Lists.newArrayList();
        // Checked before addAll, so with the set holding {a} and input [a, b, b] the result is [b,
        // b] and the set becomes {a, b}.
        tenantList.forEach(tenant -> {
            if (!subedTenantNameSet.contains(tenant)) {
                newTenantList.add(tenant);
            }
        });
        subedTenantNameSet.addAll(tenantList);
        log.info("订阅 : {}", tenantList.toString());

        return newTenantList;
    }

    /**
     * 命令 unsubscribe [CHANNEL] 使客户端退订给定频道，但如果没有给定任何频道参数，那么退订所有频道。 当没有任何频道被退订时，命令返回
     * `unsubscribe` 以及一个空值， 否则的话，每退订一个频道，就返回一个 `unsubscribe` 消息，
     * 通过显式地指定客户端要退订的频道，可以只退订这些频道而无须退订所有频道。
     * 
     * @param tenantList 要退订的租户频道
     */
    public void unSubscribe(List<String> tenantList) {
        if (tenantList == null) {
            return;
        }
        // Names leave the set even when no unsubscribe command is sent below.
        subedTenantNameSet.removeAll(tenantList);
        String[] channels = tenantList.toArray(new String[tenantList.size()]);
        // unsubscribe throws while the listener is subscribed to nothing (reSubscribe only records).
        if (redisCacheSub.isSubscribed()) {
            redisCacheSub.unsubscribe(channels);
        }
    }

}
