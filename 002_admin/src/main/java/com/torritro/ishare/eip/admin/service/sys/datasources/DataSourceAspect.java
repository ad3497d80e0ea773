/*
 * Around each method annotated with DataSource it puts a data-source name into DynamicDataSource's
 * per-thread holder, runs the method, then restores the previous state, so nested annotated calls
 * each see their own source and the outer one is back afterwards.
 */
package com.torritro.ishare.eip.admin.service.sys.datasources;

import com.torritro.ishare.eip.admin.service.sys.annotation.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.core.Ordered;
import org.springframework.stereotype.Component;

/**
 * 按 @DataSource 切换被注解方法的数据源,方法结束后恢复原来的数据源
 */
@Aspect
@Component
public class DataSourceAspect implements Ordered {

    @Around("@annotation(dataSource)")
    public Object around(ProceedingJoinPoint point, DataSource dataSource) throws Throwable {
        // Saves the outer selection so a nested annotated call does not leave it changed.
        String previous = DynamicDataSource.getDataSource();
        // An empty name means DataSourceNames.FIRST.
        DynamicDataSource.setDataSource(StringUtils.isEmpty(dataSource.name()) ? DataSourceNames.FIRST : dataSource.name());
        try {
            return point.proceed();
        } finally {
            if (previous == null) {
                // When nothing was set before, the holder is cleared, not set, so no name stays on
                // a pooled thread.
                DynamicDataSource.clearDataSource();
            } else {
                DynamicDataSource.setDataSource(previous);
            }
        }
    }

    /**
     * 先于事务切面执行,事务取连接时数据源已切换
     */
    @Override
    public int getOrder() {
        // Lower order values run first.
        return 1;
    }
}
