/*
 * Applies change messages of the form 'op:package:SimpleName:tenant:key' to the in-process Cache.
 * An op of d removes the entry. Any other op rereads 'tenant:SimpleName:key' from Redis and puts
 * the entity parsed with the named class. Malformed messages and unknown classes are logged or
 * printed and then ignored.
 */
package com.torritro.ishare.eip.admin.cache.redis;

import com.alibaba.fastjson.JSON;
import com.ctg.itrdc.cache.pool.CtgJedisPool;
import com.ctg.itrdc.cache.pool.CtgJedisPoolException;
import com.torritro.ishare.eip.admin.cache.common.AdminCacheable;
import com.torritro.ishare.eip.admin.cache.common.Cache;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

/**
 * Subscriber that applies change messages to the in-process Cache. It uses one connection for
 * every reread: taken at startup, taken again when missing or broken, given back at destroy.
 */
@Component
public class RedisCachePubSub extends JedisPubSub {


    private static final Logger log = LoggerFactory.getLogger(RedisCachePubSub.class);
    /**
     * Shared by all instances; each class is added the first time it is seen, and the map is never
     * cleared.
     */
    private static Map<String, Class> reflectClassMap = new HashMap<>();

    @Autowired
    private CtgJedisPool redisPool;

    private Jedis jedis;

    /**
     * If the pool fails here, jedis stays null and the first non-delete message borrows a
     * connection.
     */
    @PostConstruct
    public void init() {

        try {
            jedis = redisPool.getResource();
        } catch (CtgJedisPoolException e) {
            e.printStackTrace();
        }
    }

    @PreDestroy
    public void destroy() {
        if (jedis != null) {
            jedis.close();
            jedis = null;
        }
    }

    @Override
    public void onMessage(String channel, String message) {
        log.info("订阅到消息,channel = {},message = {}", channel, message);
        //解析 PUB 发布过来的消息格式
        String[] arr = message.split(":");
        // 如果消息格式不正确，则不做处理
        if (arr.length != 5) {
            log.error("订阅到消息,请确定消息格式是否正确:{}", message);
            return;
        }



        String operate = arr[0];
        String classPackageName = arr[1];
        String className = arr[2];
        String tenant = arr[3];
        String cacheKey = arr[4];


        String classFullName = classPackageName + "." + className;

        Class<?> clazz = reflectClassMap.get(classFullName);
        if (clazz == null) {
            try {
                clazz = Class.forName(classFullName);
                reflectClassMap.put(classFullName, clazz);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return;
            }
        }

        // 缓存操作类型 d:删除，a:修改
        if ("d".equals(operate)) {
            // Deletes touch only the Cache and need no Redis read.
            Cache.remove(clazz, tenant, cacheKey);
            return;
        }

        try {
            // A null or broken connection is closed and replaced before the read; any failure here
            // is printed and the message is lost.
            if (jedis == null || jedis.getClient().isBroken()) {
                destroy();
                jedis = redisPool.getResource();
            }
            String redisValue = jedis.get(tenant + ":" + className + ":" + cacheKey);
            if(redisValue == null || StringUtils.isEmpty(redisValue)){
                log.error("不存在key = {} 的值",tenant + ":" + className + ":" + cacheKey);
                return;
            }
            AdminCacheable entity = (AdminCacheable) JSON.parseObject(redisValue, clazz);
            if(entity != null){
                Cache.put(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
