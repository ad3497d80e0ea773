/*
 * Captcha entry stored in Cache under its uuid; the expireTime field provides the
 * AdminTimeOutCacheable accessors through Lombok.
 */
package com.torritro.ishare.eip.admin.cache.sys;

import com.torritro.ishare.eip.admin.cache.common.AdminTimeOutCacheable;

import java.io.Serializable;

import lombok.Data;

/**
 * 验证码缓存,按uuid查找
 */
@Data
public class SysCaptchaCache implements AdminTimeOutCacheable {
    private static final long serialVersionUID = 1L;

    private String uuid;
    private String code;
    /** 过期时刻(毫秒) */
    private Long expireTime;

    /**
     * A null uuid cannot be stored, because the cache maps reject null keys.
     */
    @Override
    public Serializable cacheKey() {
        return uuid;
    }
}
