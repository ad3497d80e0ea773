/*
 * Holds the Redis connection and gateway-notification settings bound from properties under
 * admin.cache.redis. Lombok generates the accessors that BeanConfig and the tests use. Host, port
 * and password have no defaults and stay null unless they are set.
 */
package com.torritro.ishare.eip.admin.cache.redis;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "admin.cache.redis")
@Data
public class RedisConfig {

    private String host;
    private Integer port;
    private String password;
    //默认数据库
    private Integer database = 0;
    //网关节点, 如 http://127.0.0.1:9090
    private List<String> gatewayNodes = new ArrayList<>();
    //网关接收缓存变更通知的路径, 如 /cache/notify
    private String path;
    //通知网关时放在请求头 token 中
    private String token;
}
