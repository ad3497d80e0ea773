/*
 * Runs a background thread, started once the Spring bean is initialized, that takes a Jedis
 * connection from the pool and blocks in subscribe on the default tenant channel, passing messages
 * to the injected pub/sub listener. reSubscribe and unSubscribe add or drop tenant channels on
 * that same live subscription. A static set records the subscribed tenant names so reSubscribe can
 * report which ones are new. On bean destruction, unsubscribing every channel makes the blocking
 * call return, so the thread closes its connection and ends.
 */
package com.torritro.ishare.eip.admin.cache.redis;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.torritro.ishare.eip.admin.cache.common.Cache;

import java.util.List;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;

@Component
public class RedisCacheSubscribe extends Thread {

    private static final Logger log = LoggerFactory.getLogger(RedisCacheSubscribe.class);
    @Autowired
    private RedisPool redisPool;
    @Autowired
    private RedisCachePubSub redisCacheSub;

    //已订阅的租户组名集合
    private static Set<String> subedTenantNameSet = Sets.newHashSet();

    @PostConstruct
    private void init(){
        //默认订阅default_tenant这个租户
        start();
    }

    @Override
    public void run() {
        Jedis jedis = redisPool.getJedis();
        //订阅default_tenant
        log.info("开始订阅redis,默认订阅{}频道", Cache.DEFAULT_TENANT);
        try {
            // subscribe blocks this thread until every channel is unsubscribed, and finally
            // returns the connection even if it throws.
            jedis.subscribe(redisCacheSub, Cache.DEFAULT_TENANT);
        } finally {
            jedis.close();
        }
    }

    @PreDestroy
    private void shutdown(){
        //停止时取消全部订阅, run中的subscribe随之返回, 线程结束
        if (redisCacheSub.isSubscribed()){
            redisCacheSub.unsubscribe();
        }
    }

    public List<String> reSubscribe(List<String> tenantList){
        if (tenantList == null){
            return null;
        }
        // 寻找第一次订阅的租户
        List<String> newTenantList = Lists.newArrayList();
        // Example: with the set holding {a}, the input [a, b] yields [b], and the set becomes {a,
        // b}.
        tenantList.forEach((tenant)->{
            if (!subedTenantNameSet.contains(tenant)){
                newTenantList.add(tenant);
            }
        });
        subedTenantNameSet.addAll(tenantList);

        log.info("订阅 : {}",tenantList.toString());
        String[] channels = tenantList.toArray(new String[tenantList.size()]);
        // Every listed channel is sent again, including ones already subscribed. The listener adds
        // the channels to the connection blocked in run, so run must already be inside subscribe.
        redisCacheSub.subscribe(channels);
        return newTenantList;
    }

    public void unSubscribe(List<String> tenantList){
        if (tenantList == null){
            return;
        }
        //取消订阅指定租户
        subedTenantNameSet.removeAll(tenantList);
        String[] channels = tenantList.toArray(new String[tenantList.size()]);
        redisCacheSub.unsubscribe(channels);
    }
}
