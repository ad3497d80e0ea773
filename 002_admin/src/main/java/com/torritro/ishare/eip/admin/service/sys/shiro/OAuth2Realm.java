/*
 * Shiro realm that accepts only OAuth2Token. Authentication resolves the token to its cache
 * record, checks the caller's IP when configured, loads the user, rejects locked accounts and
 * stores the SysUserEntity as principal. Authorisation reads that principal back and asks
 * ShiroService for the permission strings. The token serves as both principal and credential, so
 * Shiro's default equality match of the token against itself succeeds once the record exists.
 */
package com.torritro.ishare.eip.admin.service.sys.shiro;

import com.torritro.ishare.eip.admin.cache.sys.SysUserTokenCache;
import com.torritro.ishare.eip.admin.service.sys.config.TokenConfig;
import com.torritro.ishare.eip.admin.service.sys.entity.SysUserEntity;
import com.torritro.ishare.eip.admin.service.sys.service.ShiroService;
import com.torritro.ishare.eip.admin.service.sys.utils.HttpContextUtils;
import com.torritro.ishare.eip.admin.service.sys.utils.IPUtils;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.IncorrectCredentialsException;
import org.apache.shiro.authc.LockedAccountException;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 按token认证:principal 为 SysUserEntity,权限来自 ShiroService
 */
@Component
public class OAuth2Realm extends AuthorizingRealm {
    @Autowired
    private ShiroService shiroService;
    @Autowired
    private TokenConfig tokenConfig;

    @Override
    public boolean supports(AuthenticationToken token) {
        // This check routes only OAuth2Token here, which keeps the String cast of the principal
        // below valid.
        return token instanceof OAuth2Token;
    }

    @Override
    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
        SysUserEntity user = (SysUserEntity) principals.getPrimaryPrincipal();
        SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
        // Permissions are looked up by the principal's userId, so an admin id receives the perms
        // of every menu.
        info.setStringPermissions(shiroService.getUserPermissions(user.getUserId()));
        return info;
    }

    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) throws AuthenticationException {
        String accessToken = (String) token.getPrincipal();

        // 未知或已过期(缓存中已不存在)的token
        SysUserTokenCache tokenCache = shiroService.queryByToken(accessToken);
        if (tokenCache == null) {
            throw new IncorrectCredentialsException("token失效,请重新登录");
        }
        // With IP validation on, the address stored at login must equal the current one, which is
        // taken from x-forwarded-for first. The request comes from the thread context, so this
        // check needs a web request.
        if (tokenConfig.isIpValidate()
                && !tokenCache.getLoginIp().equals(IPUtils.getIpAddr(HttpContextUtils.getHttpServletRequest()))) {
            throw new IncorrectCredentialsException("token与登录IP不符,请重新登录");
        }

        SysUserEntity user = shiroService.queryUser(tokenCache.getUserId());
        if (user == null) {
            throw new IncorrectCredentialsException("token失效,请重新登录");
        }
        // LOCKED is 0; a null status does not count as locked.
        if (SysUserEntity.LOCKED.equals(user.getStatus())) {
            throw new LockedAccountException("账号已被锁定,请联系管理员");
        }
        return new SimpleAuthenticationInfo(user, accessToken, getName());
    }
}
