/*
 * Wraps each method annotated with SysLog, times it, and afterwards writes one log record with the
 * annotation's operation and type, the target method, the filtered arguments as JSON, the client
 * IP, the request URI, the current user and the elapsed milliseconds. The record is saved in
 * finally, so failed calls are logged too, with the time until the exception.
 */
package com.torritro.ishare.eip.admin.service.sys.aspect;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torritro.ishare.eip.admin.service.sys.annotation.SysLog;
import com.torritro.ishare.eip.admin.service.sys.entity.SysLogEntity;
import com.torritro.ishare.eip.admin.service.sys.entity.SysUserEntity;
import com.torritro.ishare.eip.admin.service.sys.service.SysLogService;
import com.torritro.ishare.eip.admin.service.sys.utils.HttpContextUtils;
import com.torritro.ishare.eip.admin.service.sys.utils.IPUtils;
import com.torritro.ishare.eip.admin.service.sys.utils.UserUtils;

import java.util.Date;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

/**
 * 系统日志:每次调用 @SysLog 注解的方法,保存一条操作日志
 */
@Aspect
@Component
public class SysLogAspect {
    @Autowired
    private SysLogService sysLogService;

    /**
     * The annotation is bound as a parameter, so its value, type and excludeFields are available
     * without reflection.
     */
    @Around("@annotation(sysLog)")
    public Object around(ProceedingJoinPoint point, SysLog sysLog) throws Throwable {
        long beginTime = System.currentTimeMillis();
        try {
            return point.proceed();
        } finally {
            // Runs after success and after an exception; the method's own result or exception is
            // still what the caller gets.
            saveSysLog(point, sysLog, System.currentTimeMillis() - beginTime);
        }
    }

    private void saveSysLog(ProceedingJoinPoint point, SysLog sysLog, long time) {
        SysLogEntity log = new SysLogEntity();
        log.setOperation(sysLog.value());
        log.setType(sysLog.type());
        // Uses the target object's class, so the logged name is the implementation class, e.g.
        // SysUserController.save().
        log.setMethod(point.getTarget().getClass().getName() + "." + point.getSignature().getName() + "()");

        // 请求参数:请求、响应和上传文件不记录,排除的字段从各参数对象中去掉
        JSONArray params = new JSONArray();
        for (Object arg : point.getArgs()) {
            if (arg instanceof ServletRequest || arg instanceof ServletResponse || arg instanceof MultipartFile) {
                continue;
            }
            // Only arguments that convert to a JSON object have fields removed; arrays and simple
            // values are logged whole.
            Object json = JSON.toJSON(arg);
            if (json instanceof JSONObject) {
                for (String field : sysLog.excludeFields()) {
                    ((JSONObject) json).remove(field);
                }
            }
            params.add(json);
        }
        log.setParams(params.toJSONString());

        HttpServletRequest request = HttpContextUtils.getHttpServletRequest();
        log.setIp(IPUtils.getIpAddr(request));
        // With no current request the URI is stored as null.
        log.setRequestUri(request == null ? null : request.getRequestURI());

        // 匿名调用(如登录)用户ID和用户名为空
        SysUserEntity user = UserUtils.getCurrentUser();
        // An anonymous call stores an empty user id instead of null.
        log.setUserId(user == null ? "" : user.getUserId());
        log.setUsername(UserUtils.getCurrentUserName());
        log.setTime(time);
        log.setCreateTime(new Date());
        sysLogService.save(log);
    }
}
