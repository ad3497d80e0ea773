/*
 * Applies one change record to the in-process Cache. For update, or a blank type, it reads the
 * key's current value from Redis and puts the entity parsed with the named class. For delete, it
 * removes the entry named by the key's tenant and third ':' part. Any other type does nothing.
 */
package com.torritro.ishare.eip.admin.cache.redis;

import com.alibaba.fastjson.JSON;
import com.ctg.itrdc.cache.pool.CtgJedisPool;
import com.ctg.itrdc.cache.pool.CtgJedisPoolException;
import com.torritro.ishare.eip.admin.cache.common.AdminCacheable;
import com.torritro.ishare.eip.admin.cache.common.Cache;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;

@Component
public class RedisCacheReload{
    private static final Logger log = LoggerFactory.getLogger(RedisCacheReload.class);

    @Autowired
    private CtgJedisPool redisPool;

    private static final String UPDATE_OPER_TYPE="update";
    private static final String DELETE_OPER_TYPE="delete";



    public void reload(String cacheKey,String operType,String className){
        if(StringUtils.isBlank(operType)){
            operType = UPDATE_OPER_TYPE;
        }

        // 从KEY中获取租户名称
        String tenant = cacheKey.substring(0,cacheKey.indexOf(":"));

        Jedis jedis = null;
        // 用以获取类信息
        Map<String, Class> classMap = new HashMap<>();
        String redisValue  = null;
        try {
            // Read for both operations. If the pool fails, redisValue stays null, and closing the
            // null connection throws an error that the empty catch swallows.
            jedis = redisPool.getResource();

            redisValue = jedis.get(cacheKey);

        } catch (CtgJedisPoolException e) {
            e.printStackTrace();
        } finally {
            try {
                jedis.close();
            }catch (Throwable e){

            }
        }

        Class clazz = classMap.get(className);
        if (clazz == null) {
            try {
                clazz = Class.forName(className);
                classMap.put(className, clazz);
            } catch (ClassNotFoundException e) {
                // Only logged: clazz stays null and the switch below still runs.
                log.error(ExceptionUtils.getStackTrace(e));
            }
        }

        try{
            switch (operType) {
                case UPDATE_OPER_TYPE:
                    // Any exception from parsing or Cache.put reaches the outer catch and is
                    // logged, never thrown to the caller.
                    AdminCacheable entity = (AdminCacheable) JSON.parseObject(redisValue, clazz);
                    Cache.put(entity);
                    log.debug("内存加载:{}=>{}", cacheKey, redisValue);
                    break;
                case DELETE_OPER_TYPE:
                    String[] split = cacheKey.split(":");
                    if(split.length < 3){
                        log.error("内存删除失败：{}",cacheKey);
                        break;
                    }
                    // 't1:Foo:7' gives tenant t1 and key 7; the remove uses the class resolved
                    // above.
                    Cache.remove(clazz,tenant,split[2]);
                    log.debug("内存删除:{}", cacheKey);
                    break;
                default:
                    break;
            }
        }catch (Exception e){
            log.error(ExceptionUtils.getStackTrace(e));
        }
    }
}
