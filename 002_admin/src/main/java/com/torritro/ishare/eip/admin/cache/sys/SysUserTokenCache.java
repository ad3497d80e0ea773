/*
 * Login token entry stored in Cache under its token value, with the owning user's id, name, login
 * IP and last update time; Lombok generates the expiry accessors that Cache reads.
 */
package com.torritro.ishare.eip.admin.cache.sys;

import com.torritro.ishare.eip.admin.cache.common.AdminTimeOutCacheable;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 用户token缓存,按token查找
 */
@Data
public class SysUserTokenCache implements AdminTimeOutCacheable {
    private static final long serialVersionUID = 1L;

    private String userId;
    private String token;
    private Date updateTime;
    private String loginIp;
    private String userName;
    /** 过期时刻(毫秒) */
    private Long expireTime;

    /**
     * The token string is the lookup key, so two logins with different tokens are separate
     * entries.
     */
    @Override
    public Serializable cacheKey() {
        return token;
    }
}
