package com.torritro.ishare.eip.admin;

import com.torritro.ishare.eip.admin.service.sys.annotation.DataSource;
import com.torritro.ishare.eip.admin.service.sys.annotation.SysLog;
import com.torritro.ishare.eip.admin.service.sys.datasources.DataSourceNames;
import com.torritro.ishare.eip.admin.service.sys.form.SysLoginForm;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * A caller's bean for ServiceJobsTest: a method with an operation log that leaves out the password,
 * and one that runs on the second data source.
 */
@Component
public class ServiceJobsProbe {
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @SysLog(value = "探针", excludeFields = "password")
    public void logged(SysLoginForm form) {
    }

    @DataSource(name = DataSourceNames.SECOND)
    public String secondDatabase() {
        return database();
    }

    public String database() {
        return jdbcTemplate.queryForObject("select DATABASE()", String.class);
    }
}
