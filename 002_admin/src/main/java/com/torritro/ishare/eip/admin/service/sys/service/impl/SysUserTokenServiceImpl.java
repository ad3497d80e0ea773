/*
 * Issues, looks up and removes login tokens held in IAdminCache. createToken generates a token and
 * records the user id, name, time and the client IP from the current request in a
 * SysUserTokenCache entry that expires after EXPIRE seconds. It returns the token with its
 * lifetime. queryByToken and logout address that same entry by class and token string.
 */
package com.torritro.ishare.eip.admin.service.sys.service.impl;

import com.torritro.ishare.eip.admin.cache.common.IAdminCache;
import com.torritro.ishare.eip.admin.cache.sys.SysUserTokenCache;
import com.torritro.ishare.eip.admin.common.utils.TokenGenerator;
import com.torritro.ishare.eip.admin.service.sys.form.JsonResult;
import com.torritro.ishare.eip.admin.service.sys.form.TokenForm;
import com.torritro.ishare.eip.admin.service.sys.service.SysUserTokenService;
import com.torritro.ishare.eip.admin.service.sys.utils.HttpContextUtils;
import com.torritro.ishare.eip.admin.service.sys.utils.IPUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Service;

/**
 * Token处理
 */
@Service
public class SysUserTokenServiceImpl implements SysUserTokenService {
    /**
     * 12小时后过期
     */
    private final static int EXPIRE = 3600 * 12;

    /**
     * Shared cache that holds token entries keyed by type and token.
     */
    @Resource
    private IAdminCache cache;

    @Override
    public JsonResult<TokenForm> createToken(String userId, String userName) {
        //生成一个token
        String token = TokenGenerator.generateValue();
        //当前时间
        Date now = new Date();

        // Must be called while an HTTP request is bound to the current thread, since the login IP
        // is read from it.
        HttpServletRequest request = HttpContextUtils.getHttpServletRequest();
        String ip = IPUtils.getIpAddr(request);

        //保存或更新用户token
        SysUserTokenCache tokenEntity = new SysUserTokenCache();
        tokenEntity.setUserId(userId);
        tokenEntity.setToken(token);
        tokenEntity.setUpdateTime(now);
        tokenEntity.setLoginIp(ip);
        tokenEntity.setUserName(userName);
        cache.put(tokenEntity,EXPIRE, TimeUnit.SECONDS);

        // The lifetime is returned in seconds, 3600 * 12 = 43200, matching the cache expiry.
        return JsonResult.ok().put(new TokenForm(token,EXPIRE));
    }

    @Override
    public SysUserTokenCache queryByToken(String token) {
        return cache.get(SysUserTokenCache.class, token);
    }

    @Override
    public void logout(String token) {
        cache.remove(SysUserTokenCache.class, token);
    }
}
