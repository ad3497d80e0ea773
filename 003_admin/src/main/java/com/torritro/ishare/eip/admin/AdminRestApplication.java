/*
 * Boots the admin REST service, either from main or inside a servlet container, with Spring Boot's
 * own DataSource setup excluded in favour of the imported DynamicDataSourceConfig and with
 * scheduling enabled. At startup an optional bean warms the admin cache for the default tenant.
 * Another bean hands static-resource mappings and a Shiro anonymous path to AdminExtendService.
 * getPaginationInterceptor builds a MyBatis-Plus pagination interceptor whose tenant parser adds a
 * create_user_id condition taken from the logged-in Shiro user, so parsed queries are limited to
 * rows carrying that user's id.
 */
package com.torritro.ishare.eip.admin;

import com.baomidou.mybatisplus.core.parser.ISqlParser;
import com.baomidou.mybatisplus.core.parser.ISqlParserFilter;
import com.baomidou.mybatisplus.core.parser.SqlParserHelper;
import com.baomidou.mybatisplus.extension.plugins.PaginationInterceptor;
import com.baomidou.mybatisplus.extension.plugins.tenant.TenantHandler;
import com.baomidou.mybatisplus.extension.plugins.tenant.TenantSqlParser;
import com.google.common.collect.Maps;
import com.torritro.ishare.eip.admin.cache.common.Cache;
import com.torritro.ishare.eip.admin.cache.common.IAdminCache;
import com.torritro.ishare.eip.admin.service.sys.datasources.DynamicDataSourceConfig;
import com.torritro.ishare.eip.admin.service.sys.entity.SysUserEntity;
import com.torritro.ishare.eip.admin.service.sys.extend.AdminExtendService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.LongValue;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication(exclude = DataSourceAutoConfiguration.class)
@Import({ DynamicDataSourceConfig.class })
@EnableScheduling
public class AdminRestApplication extends SpringBootServletInitializer {

	private static final Logger log = LoggerFactory.getLogger(AdminRestApplication.class);

	// Injected cache that init fills and subscribes for the default tenant.
	@Autowired
	private IAdminCache adminCache;

	public static void main(String[] args) {
		SpringApplication.run(AdminRestApplication.class, args);
	}

	// Used when the app is deployed to a servlet container; it registers this class as the source,
	// so the same configuration applies as when started from main.
	protected SpringApplicationBuilder configure(SpringApplicationBuilder application) {
		return application.sources(AdminRestApplication.class);
	}

	// Created only when admin.cache.init-main-class equals this class's full name; with any other
	// value, or with the property absent, no cache load happens at startup. The returned string
	// only gives the bean a value.
	@Bean
	@ConditionalOnProperty(prefix = "admin.cache", name = "init-main-class", havingValue = "com.torritro.ishare.eip.admin.AdminRestApplication")
	public String init() {
		log.info("启动加载缓存");
		// A one-element list holding Cache.DEFAULT_TENANT; load runs for it first and reSubscribe
		// then runs for the same list.
		ArrayList<String> envList = new ArrayList<String>();
		envList.add(Cache.DEFAULT_TENANT);
		adminCache.load(envList);
		adminCache.reSubscribe(envList);
		return "AdminRestApplicationInit";
	}

	@Bean
	public AdminExtendService adminExtendService() {
		AdminExtendService adminExtendService = new AdminExtendService();
		Map<String, String> resourceHandlerRegistryMap = Maps.newHashMap();
		resourceHandlerRegistryMap.put("doc.html", "classpath:/META-INF/resources/");
		resourceHandlerRegistryMap.put("/webjars/**", "classpath:/META-INF/resources/webjars/");
		adminExtendService.setResourceHandlerRegistryMap(resourceHandlerRegistryMap);
		adminExtendService.getShiroFilterChainDefinitionMap().put("/static/**", "anon");
		return adminExtendService;
	}

	 // Builds the interceptor with a single parser, the tenant parser, plus a filter that exempts
	 // one mapped statement id from that parser.
	 public PaginationInterceptor getPaginationInterceptor() {
		 PaginationInterceptor paginationInterceptor = new PaginationInterceptor();
         List<ISqlParser> sqlParserList = new ArrayList<ISqlParser>();
         TenantSqlParser tenantSqlParser = new TenantSqlParser();
         tenantSqlParser.setTenantHandler(new TenantHandler() {
				
				@Override
				public Expression getTenantId() {
					try {
						Subject subject = SecurityUtils.getSubject();
						SysUserEntity user = (SysUserEntity) subject.getPrincipal();
						if(user == null){
							return new LongValue(-1L);
						}
						return new LongValue(user.getUserId());
					} catch (Exception e) {
						log.error(ExceptionUtils.getStackTrace(e));
					}
					return new LongValue(-1L);
				}

				@Override
				public String getTenantIdColumn() {
					return "create_user_id";
				}

				// Returning true leaves a table without the tenant condition: only schedule_job_log
				// does; every other name returns false and is filtered.
				@Override
				public boolean doTableFilter(String tableName) {
					// 定时任务日志表不做租户过滤
					if("schedule_job_log".equals(tableName)){
						return true;
					}
					return false;
				}
		});
         sqlParserList.add(tenantSqlParser);
         paginationInterceptor.setSqlParserList(sqlParserList);
         paginationInterceptor.setSqlParserFilter(new ISqlParserFilter() {

			@Override
			public boolean doFilter(MetaObject metaObject) {

				// MetaObject wraps the statement being run; SqlParserHelper pulls out its
				// MappedStatement so the filter can compare the full statement id.
				MappedStatement ms = SqlParserHelper.getMappedStatement(metaObject);
				// 过滤自定义查询
				if ("com.baomidou.springboot.mapper.UserMapper.selectListBySQL".equals(ms.getId())) {
					return true;
				} else {
					return false;
				}
			}
		});
         return paginationInterceptor;
	}
}
