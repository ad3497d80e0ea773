/*
 * Gives controllers a per-class logger and the logged-in user from Shiro's current subject.
 * getUserId builds on getUser, and both return null after logging an error when there is no
 * subject or no principal.
 */
package com.torritro.ishare.eip.admin.controller;

import com.torritro.ishare.eip.admin.service.sys.entity.SysUserEntity;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller公共组件
 */
public abstract class AbstractController {
    protected Logger logger = LoggerFactory.getLogger(getClass());

    protected SysUserEntity getUser() {
        final Subject subject = SecurityUtils.getSubject();
        if (subject == null) {
            logger.error("未登录");
            return null;
        }
        final Object principal = subject.getPrincipal();
        if (principal == null) {
            logger.error("未登录");
            return null;
        }
        // The principal is cast directly, so the realm must store a SysUserEntity as the
        // principal.
        return (SysUserEntity) principal;
    }

    protected String getUserId() {
        SysUserEntity user = getUser();
        return user == null ? null : user.getUserId();
    }
}
