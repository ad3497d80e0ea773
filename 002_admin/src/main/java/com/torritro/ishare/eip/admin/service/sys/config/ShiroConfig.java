/*
 * Builds the Shiro security setup: one realm, no remember-me, an "oauth2" filter and an ordered
 * URL-to-filter map. Login, captcha, registration and API-doc paths are anonymous, entries from
 * AdminExtendService are added next, and the catch-all then sends every other path through oauth2.
 * The advisor makes Shiro permission annotations take effect, and their AuthorizationException is
 * answered by EIPExceptionHandler.
 */
package com.torritro.ishare.eip.admin.service.sys.config;

import com.torritro.ishare.eip.admin.service.sys.extend.AdminExtendService;
import com.torritro.ishare.eip.admin.service.sys.shiro.OAuth2Filter;
import com.torritro.ishare.eip.admin.service.sys.shiro.OAuth2Realm;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.Filter;

import org.apache.shiro.mgt.SecurityManager;
import org.apache.shiro.spring.LifecycleBeanPostProcessor;
import org.apache.shiro.spring.security.interceptor.AuthorizationAttributeSourceAdvisor;
import org.apache.shiro.spring.web.ShiroFilterFactoryBean;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Shiro配置:登录、验证码、注册和接口文档免token,其余请求需要token
 */
@Configuration
public class ShiroConfig {

    @Bean
    public SecurityManager securityManager(OAuth2Realm oAuth2Realm) {
        DefaultWebSecurityManager securityManager = new DefaultWebSecurityManager();
        securityManager.setRealm(oAuth2Realm);
        // With remember-me off, a request is only authenticated through the realm.
        securityManager.setRememberMeManager(null);
        return securityManager;
    }

    @Bean("shiroFilter")
    public ShiroFilterFactoryBean shiroFilter(SecurityManager securityManager, AdminExtendService adminExtendService) {
        ShiroFilterFactoryBean shiroFilter = new ShiroFilterFactoryBean();
        shiroFilter.setSecurityManager(securityManager);

        Map<String, Filter> filters = new LinkedHashMap<>();
        filters.put("oauth2", new OAuth2Filter());
        shiroFilter.setFilters(filters);

        Map<String, String> filterMap = new LinkedHashMap<>();
        filterMap.put("/sys/login", "anon");
        filterMap.put("/captcha.jpg", "anon");
        filterMap.put("/sys/user/reg", "anon");
        filterMap.put("/doc.html", "anon");
        filterMap.put("/webjars/**", "anon");
        filterMap.put("/swagger-resources/**", "anon");
        filterMap.put("/v2/api-docs", "anon");
        // Extension entries go before the catch-all; a key already present keeps its position but
        // takes the extension's filter, since LinkedHashMap keeps the original insertion order on
        // re-put.
        filterMap.putAll(adminExtendService.getShiroFilterChainDefinitionMap());
        filterMap.put("/**", "oauth2");
        shiroFilter.setFilterChainDefinitionMap(filterMap);
        return shiroFilter;
    }

    /**
     * Static, so Spring can create this bean post-processor early without first building the
     * configuration class.
     */
    @Bean
    public static LifecycleBeanPostProcessor lifecycleBeanPostProcessor() {
        return new LifecycleBeanPostProcessor();
    }

    @Bean
    public AuthorizationAttributeSourceAdvisor authorizationAttributeSourceAdvisor(SecurityManager securityManager) {
        AuthorizationAttributeSourceAdvisor advisor = new AuthorizationAttributeSourceAdvisor();
        advisor.setSecurityManager(securityManager);
        return advisor;
    }
}
