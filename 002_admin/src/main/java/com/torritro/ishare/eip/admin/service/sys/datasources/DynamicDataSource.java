/*
 * A Spring routing DataSource whose lookup key is a name kept per thread; DataSourceAspect sets
 * and resets that name around annotated methods.
 */
package com.torritro.ishare.eip.admin.service.sys.datasources;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * 按当前线程选定的名字路由的数据源,未选定时用默认数据源
 */
public class DynamicDataSource extends AbstractRoutingDataSource {
    /**
     * Per thread, so concurrent requests can use different sources.
     */
    private static final ThreadLocal<String> CONTEXT_HOLDER = new ThreadLocal<>();

    public DynamicDataSource(DataSource defaultTargetDataSource, Map<Object, Object> targetDataSources) {
        super.setDefaultTargetDataSource(defaultTargetDataSource);
        super.setTargetDataSources(targetDataSources);
        // Resolves the target map immediately, so the instance can route as soon as it is
        // constructed.
        super.afterPropertiesSet();
    }

    @Override
    protected Object determineCurrentLookupKey() {
        // A null key routes to the default source; with AbstractRoutingDataSource's default
        // lenient fallback an unknown name does too.
        return getDataSource();
    }

    public static void setDataSource(String dataSource) {
        CONTEXT_HOLDER.set(dataSource);
    }

    public static String getDataSource() {
        return CONTEXT_HOLDER.get();
    }

    public static void clearDataSource() {
        CONTEXT_HOLDER.remove();
    }
}
