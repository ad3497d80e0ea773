/*
 * Turns the two exception types into JSON error bodies in place of Spring's default error
 * handling.
 */
package com.torritro.ishare.eip.admin.common.exception;

import com.torritro.ishare.eip.admin.service.sys.form.JsonResult;

import org.apache.shiro.authz.AuthorizationException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * 业务异常和无权限返回 JsonResult.error,而不是错误页
 */
@RestControllerAdvice
public class EIPExceptionHandler {

    @ExceptionHandler(EIPException.class)
    public JsonResult<Void> handleEIPException(EIPException e) {
        return JsonResult.error(e.getMessage());
    }

    /**
     * Raised by Shiro permission checks such as those enabled by the advisor in ShiroConfig; the
     * cause is dropped and a fixed no-permission message is returned.
     */
    @ExceptionHandler(AuthorizationException.class)
    public JsonResult<Void> handleAuthorizationException(AuthorizationException e) {
        return JsonResult.error("没有权限,请联系管理员授权");
    }
}
