/*
 * Carries admin extension settings as a plain bean: security filter chains, scheduler properties,
 * resource mappings, API docs, extra mapper methods and pagination.
 */
package com.torritro.ishare.eip.admin.service.sys.extend;

import com.baomidou.mybatisplus.core.injector.AbstractMethod;
import com.baomidou.mybatisplus.extension.plugins.PaginationInterceptor;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import lombok.Data;
import springfox.documentation.spring.web.plugins.Docket;

/**
 * <br>管理端扩展配置
 *
 */
@Data
public class AdminExtendService {

	/**
	 * The maps and list start empty rather than null, so callers can add or iterate directly; the
	 * other fields stay null until set.
	 */
	private Map<String, String> shiroFilterChainDefinitionMap = Maps.newHashMap();
	private Map<String, String> quartzProperties = Maps.newHashMap();
	private Map<String, String> resourceHandlerRegistryMap = Maps.newHashMap();
	private String applicationRunnerSuccessMsg;
	private Docket docket;
	private List<AbstractMethod> mybatisPlusMethodList = Lists.newArrayList();
	private PaginationInterceptor paginationInterceptor;
}
