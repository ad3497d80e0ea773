/*
 * Registers the Kaptcha Producer that draws captcha images: borderless, black text in Arial or
 * Courier.
 */
package com.torritro.ishare.eip.admin.service.sys.config;

import com.google.code.kaptcha.Producer;
import com.google.code.kaptcha.impl.DefaultKaptcha;
import com.google.code.kaptcha.util.Config;

import java.util.Properties;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 生成验证码配置
 */
@Configuration
public class KaptchaConfig {

    @Bean
    public Producer producer() {
        Properties properties = new Properties();
        properties.put("kaptcha.border", "no");
        properties.put("kaptcha.textproducer.font.color", "black");
        properties.put("kaptcha.textproducer.char.space", "5");
        // Codes are drawn only from these 24 characters.
        properties.put("kaptcha.textproducer.char.string", "abcdefhkmnprstwxy2345678");
        // Each captcha has exactly 5 characters with spacing 5.
        properties.put("kaptcha.textproducer.char.length", "5");
        properties.put("kaptcha.textproducer.font.names", "Arial,Courier");
        DefaultKaptcha defaultKaptcha = new DefaultKaptcha();
        defaultKaptcha.setConfig(new Config(properties));
        return defaultKaptcha;
    }
}
