/*
 * Holds a raw request token and returns it as both principal and credentials, which OAuth2Realm
 * relies on when it matches the token against itself.
 */
package com.torritro.ishare.eip.admin.service.sys.shiro;

import org.apache.shiro.authc.AuthenticationToken;

/**
 * 请求携带的token
 */
public class OAuth2Token implements AuthenticationToken {
    private static final long serialVersionUID = 1L;

    private final String token;

    public OAuth2Token(String token) {
        this.token = token;
    }

    @Override
    public String getPrincipal() {
        return token;
    }

    @Override
    public Object getCredentials() {
        return token;
    }
}
