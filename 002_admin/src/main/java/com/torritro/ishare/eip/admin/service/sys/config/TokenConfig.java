/*
 * Binds admin.token properties: whether client IP addresses are checked, and a list of fixed token
 * entries that allow access without logging in. getAnnoByToken searches that list by exact token.
 */
package com.torritro.ishare.eip.admin.service.sys.config;

import com.torritro.ishare.eip.admin.cache.sys.SysUserTokenCache;

import java.util.List;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * TOKEN配置
 *
 */
@Data
@Configuration
@ConfigurationProperties(prefix = "admin.token")
public class TokenConfig {
    /** ip地址是否需要验证 */
    private boolean ipValidate;
    /** 免TOKEN登录的列表 */
    private List<SysUserTokenCache> annoTokenList;

    public SysUserTokenCache getAnnoByToken(String token) {
        if (annoTokenList == null) {
            return null;
        }
        // Scans the list in order and returns the first match, so with duplicate tokens the
        // earlier entry wins; no match gives null.
        for (SysUserTokenCache tokenCache : annoTokenList) {
            if (tokenCache.getToken().equals(token)) {
                return tokenCache;
            }
        }
        return null;
    }
}
