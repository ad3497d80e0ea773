package com.torritro.ishare.eip.admin.cache.redis;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import com.alibaba.fastjson.JSON;
import com.torritro.ishare.eip.admin.cache.common.JsonDto;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通知网关节点缓存变更
 */
public class HttpUtils {

    private static final Logger log = LoggerFactory.getLogger(HttpUtils.class);

    /**
     * POSTs the JSON of jsonDto to node + path for each node, with the token in the "token" header.
     * A node that fails is logged and the others are still notified.
     */
    public static void notify(List<String> gatewayNodes, String path, String token, JsonDto jsonDto) {
        String body = JSON.toJSONString(jsonDto);
        for (String node : gatewayNodes) {
            try (HttpResponse response = HttpRequest.post(node + path).header("token", token).body(body).execute()) {
                if (!response.isOk()) {
                    log.error("通知网关 {} 失败, 状态码 {}", node, response.getStatus());
                }
            } catch (Exception e) {
                log.error("通知网关 {} 失败: {}", node, e.getMessage());
            }
        }
    }
}
