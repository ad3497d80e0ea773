package com.torritro.ishare.eip.admin.cache.redis;

import com.alibaba.fastjson.JSON;
import com.torritro.ishare.eip.admin.cache.common.JsonDto;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 把缓存变更消息交给 RedisCacheReload 重新加载本机内存
 */
@Component
public class RedisCacheHandler implements IRedisCacheHandler {

    @Autowired
    private RedisCacheReload redisCacheReload;

    @Override
    public void handler(String message) {
        JsonDto jsonDto = JSON.parseObject(message, JsonDto.class);
        redisCacheReload.reload(jsonDto.getCacheKey(), jsonDto.getOperType(), jsonDto.getClassName());
    }
}
