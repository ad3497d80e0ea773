/*
 * Issues and checks one-time image captchas keyed by a caller-supplied uuid. getCaptcha draws a
 * random text, caches it under that uuid for 60 seconds and returns the image rendered from the
 * same text. validate looks the entry up, removes it, and only then compares it with the input.
 * getCaptcha must therefore run before validate for the same uuid, and each issued code can be
 * checked once, whether or not the guess is right.
 */
package com.torritro.ishare.eip.admin.service.sys.service.impl;

import com.google.code.kaptcha.Producer;
import com.torritro.ishare.eip.admin.cache.common.IAdminCache;
import com.torritro.ishare.eip.admin.cache.sys.SysCaptchaCache;
import com.torritro.ishare.eip.admin.common.exception.EIPException;
import com.torritro.ishare.eip.admin.service.sys.service.SysCaptchaService;

import java.awt.image.BufferedImage;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 验证码
 *
 */
@Service
public class SysCaptchaServiceImpl  implements SysCaptchaService {
    /**
     * Kaptcha producer that supplies both the random text and the picture drawn from it.
     */
    @Autowired
    private Producer producer;
    /**
     * Shared cache that holds each issued code until it expires or is consumed by validate.
     */
    @Resource
    private IAdminCache cache;

    @Override
    public BufferedImage getCaptcha(String uuid) {
        if(StringUtils.isBlank(uuid)){
           throw new EIPException("uuid不能为空");
        }
        //生成文字验证码
        String code = producer.createText();

        SysCaptchaCache captchaEntity = new SysCaptchaCache();
        captchaEntity.setUuid(uuid);
        captchaEntity.setCode(code);

        // The entry lives for 60 seconds, so the image must be answered within that window.
        cache.put(captchaEntity,60,TimeUnit.SECONDS);

        // The image is drawn from the cached text, so what the user reads is exactly what validate
        // compares against.
        return producer.createImage(code);
    }

    @Override
    public boolean validate(String uuid, String code) {
        //获取验证码
        SysCaptchaCache captchaEntity = cache.get(SysCaptchaCache.class,uuid);
        // No entry means the uuid was never issued or was already consumed.
        if(captchaEntity == null){
            return false;
        }

        //删除验证码
        cache.remove(SysCaptchaCache.class,uuid);

        //验证码是否正确
        if(captchaEntity.getCode().equalsIgnoreCase(code)){
            // Reached only when the match ignores case, so "aB3x" matches "AB3X"; a null code
            // never matches and falls through to false.
            return true;
        }
        return false;
    }
}
