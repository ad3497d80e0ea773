/*
 * Builds a MyBatis-Plus page from a request parameter map; getPage returns the single Page created
 * in the constructor.
 */
package com.torritro.ishare.eip.admin.service.sys.page;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 从请求参数中取分页:page(页码,默认1)、limit(每页条数,默认10)、sidx(排序字段)、order(asc/desc)
 */
public class Query<T> {
	private final Page<T> page;

	public Query(Map<String, Object> params) {
		// Missing or blank values fall back to page 1 and limit 10; a non-numeric value makes
		// Long.parseLong throw NumberFormatException.
		long current = toLong(params.get("page"), 1);
		long limit = toLong(params.get("limit"), 10);
		this.page = new Page<>(current, limit);

		// 排序字段只取字母、数字和下划线,防止SQL注入
		String sidx = params.get("sidx") == null ? null : params.get("sidx").toString();
		// The match covers the whole string, so a value such as "name desc" fails and no ordering
		// is set.
		if (StringUtils.isNotBlank(sidx) && sidx.matches("\\w+")) {
			// Any order other than asc, including none, sorts descending.
			if ("asc".equalsIgnoreCase(String.valueOf(params.get("order")))) {
				page.setAsc(sidx);
			} else {
				page.setDesc(sidx);
			}
		}
	}

	private static long toLong(Object value, long defaultValue) {
		return value == null || StringUtils.isBlank(value.toString()) ? defaultValue : Long.parseLong(value.toString());
	}

	public IPage<T> getPage() {
		return page;
	}
}
