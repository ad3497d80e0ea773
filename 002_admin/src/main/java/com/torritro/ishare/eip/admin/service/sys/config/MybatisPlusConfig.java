/*
 * Registers MyBatis-Plus beans: a SQL timing interceptor only under the dev or test profiles, and
 * an AdminMetaObjectHandler only when admin.meta-object-handler names that class. It also
 * registers a pagination interceptor and a logical-delete SQL injector. The extension service can
 * supply its own pagination interceptor and extra mapper methods. Those methods are merged into
 * the injector's defaults each time MyBatis-Plus builds a mapper's method list.
 */
package com.torritro.ishare.eip.admin.service.sys.config;

import com.baomidou.mybatisplus.core.injector.AbstractMethod;
import com.baomidou.mybatisplus.core.injector.ISqlInjector;
import com.baomidou.mybatisplus.extension.injector.LogicSqlInjector;
import com.baomidou.mybatisplus.extension.plugins.PaginationInterceptor;
import com.baomidou.mybatisplus.extension.plugins.PerformanceInterceptor;
import com.torritro.ishare.eip.admin.service.sys.extend.AdminExtendService;
import com.torritro.ishare.eip.admin.service.sys.mp.handlers.AdminMetaObjectHandler;
import com.torritro.ishare.eip.admin.service.sys.mp.injector.methods.RemoveByIdWithFillDelToken;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

/**
 * MybatisPlus 配置
 */
@Configuration
public class MybatisPlusConfig {
    private static final Logger log = LoggerFactory.getLogger(MybatisPlusConfig.class);

    /**
     * SQL执行效率插件
     */
    @Bean
    @Profile({"dev", "test"})// 设置 dev test 环境开启
    public PerformanceInterceptor performanceInterceptor() {
        return new PerformanceInterceptor();
    }

    @Bean
    @ConditionalOnProperty(prefix = "admin", name = "meta-object-handler", havingValue = "com.torritro.ishare.eip.admin.service.sys.mp.handlers.AdminMetaObjectHandler")
    public AdminMetaObjectHandler adminMetaObjectHandler() {
        return new AdminMetaObjectHandler();
    }


    /**
     * 分页组件
     */
    @Bean
    public PaginationInterceptor paginationInterceptor(final AdminExtendService adminExtendService) {
        // Falls back to a new default interceptor when the extension service supplies none.
        if (adminExtendService.getPaginationInterceptor() == null) {
            return new PaginationInterceptor();
        }
        return adminExtendService.getPaginationInterceptor();
    }

    @Bean
    public ISqlInjector sqlInjector(final AdminExtendService adminExtendService) {
        return new LogicSqlInjector() {
            @Override
            public List<AbstractMethod> getMethodList(Class<?> mapperClass) {
                // Starts from the logical-delete injector's standard methods for this mapper, then
                // adds RemoveByIdWithFillDelToken so every mapper gets it.
                final List<AbstractMethod> methodList = super.getMethodList(mapperClass);
                methodList.add(new RemoveByIdWithFillDelToken());
                // Extension methods are appended after the built-in ones; a null service or a null
                // list adds nothing.
                if (adminExtendService != null && adminExtendService.getMybatisPlusMethodList() != null) {
                    methodList.addAll(adminExtendService.getMybatisPlusMethodList());
                }
                return methodList;
            }
        };
    }
}
