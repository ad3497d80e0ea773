/*
 * Shiro filter that authenticates each request by its token. OPTIONS requests pass without a
 * login, and a request without a token gets 401 at once. Any other request goes through
 * executeLogin, which builds an OAuth2Token through createToken and hands it to the realm.
 * Failures are written as a JsonResult body with code 401, and returning false stops the chain.
 */
package com.torritro.ishare.eip.admin.service.sys.shiro;

import com.alibaba.fastjson.JSON;
import com.torritro.ishare.eip.admin.service.sys.form.JsonResult;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.web.filter.authc.AuthenticatingFilter;

/**
 * 从请求头(或参数) token 取出token并登录,没有或无效时返回401
 */
public class OAuth2Filter extends AuthenticatingFilter {

    @Override
    protected AuthenticationToken createToken(ServletRequest request, ServletResponse response) {
        String token = getRequestToken((HttpServletRequest) request);
        // executeLogin does not accept a null token; onAccessDenied checks for a blank token
        // first, so that case gets a 401 answer instead.
        return StringUtils.isBlank(token) ? null : new OAuth2Token(token);
    }

    @Override
    protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {
        // Only preflight OPTIONS requests pass here; every other request, even one already logged
        // in, goes to onAccessDenied and is authenticated again.
        return "OPTIONS".equals(((HttpServletRequest) request).getMethod());
    }

    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws Exception {
        if (StringUtils.isBlank(getRequestToken((HttpServletRequest) request))) {
            writeError(response, "invalid token");
            return false;
        }
        return executeLogin(request, response);
    }

    @Override
    protected boolean onLoginFailure(AuthenticationToken token, AuthenticationException e, ServletRequest request,
            ServletResponse response) {
        try {
            // When the exception wraps another, the inner message is shown to the client.
            writeError(response, e.getCause() == null ? e.getMessage() : e.getCause().getMessage());
        } catch (IOException ioe) {
            throw new IllegalStateException(ioe);
        }
        return false;
    }

    private void writeError(ServletResponse response, String msg) throws IOException {
        HttpServletResponse httpResponse = (HttpServletResponse) response;
        httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        httpResponse.setContentType("application/json;charset=utf-8");
        JsonResult<Void> result = JsonResult.error(msg);
        result.setCode(HttpServletResponse.SC_UNAUTHORIZED);
        httpResponse.getWriter().print(JSON.toJSONString(result));
    }

    private String getRequestToken(HttpServletRequest request) {
        String token = request.getHeader("token");
        // The header wins; the request parameter named token is used only when the header is
        // blank.
        return StringUtils.isBlank(token) ? request.getParameter("token") : token;
    }
}
