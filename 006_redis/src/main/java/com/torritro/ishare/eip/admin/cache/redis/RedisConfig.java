/*
 * Binds connection and pool settings under the admin.cache.redis prefix, with Lombok generating
 * the accessors. Host, port and password describe a single server. The sentinel master name and
 * node string, both null when unset, describe a sentinel deployment. Each pool field's @Value
 * default equals its initializer, so it holds the same number whether the property is missing or
 * the placeholder is resolved.
 */
package com.torritro.ishare.eip.admin.cache.redis;

import lombok.Data;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "admin.cache.redis")
@Data
public class RedisConfig {

    private String host;
    private Integer port;
    private String password;
    //哨兵集群名称
    @Value("${admin.cache.redis.sentinel.master:#{null}}")
    private String sentinelMaster;
    /**
     * This annotation sits above the comment but still applies to sentinelNodes, which keeps all
     * nodes in one string.
     */
    @Value("${admin.cache.redis.sentinel.nodes:#{null}}")
    //哨兵节点
    private String sentinelNodes;
    //默认数据库
    private Integer database = 0;

    /**
     * #{-1} is a SpEL literal, so a missing property injects -1 instead of failing startup. The
     * fields below get their defaults the same way.
     */
    @Value("${admin.cache.redis.max-active:#{-1}}")
    private Integer maxActive = -1;
    @Value("${admin.cache.redis.max-wait:#{-1}}")
    private Integer maxWait = -1;
    @Value("${admin.cache.redis.max-idle:#{10}}")
    private Integer maxIdle = 10;
    @Value("${admin.cache.redis.min-idle:#{10}}")
    private Integer minIdle = 10;
    @Value("${admin.cache.redis.timeout:#{60000}}")
    private Integer timeout = 60000;
    @Value("${admin.cache.redis.maxTotal:#{100}}")
    private Integer maxTotal = 100;
    @Value("${admin.cache.redis.maxWaitMillis:#{60000}}")
    private Integer maxWaitMillis = 60000;
    @Value("${admin.cache.redis.testOnBorrow:#{false}}")
    private boolean testOnBorrow = false;
    //在将连接放回池前，自动检验连接是否有效
    @Value("${admin.cache.redis.testOnReturn:#{true}}")
    private boolean testOnReturn = true;
    //自动测试池中的空闲连接是否都是可用连接
    @Value("${admin.cache.redis.testWhileIdle:#{true }}")
    private boolean testWhileIdle = true;

}
