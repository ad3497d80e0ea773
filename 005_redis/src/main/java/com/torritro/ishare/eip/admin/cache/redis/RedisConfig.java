package com.torritro.ishare.eip.admin.cache.redis;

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
}
