/*
 * OAuth2Realm uses this to compare the request address with the one stored at login.
 */
package com.torritro.ishare.eip.admin.service.sys.utils;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * 获取客户端IP:先取代理头x-forwarded-for的第一个地址,没有时取连接的地址
 */
public class IPUtils {

	public static String getIpAddr(HttpServletRequest request) {
		// A null request, as HttpContextUtils returns outside a request, yields null.
		if (request == null) {
			return null;
		}
		String ip = request.getHeader("x-forwarded-for");
		if (StringUtils.isBlank(ip) || "unknown".equalsIgnoreCase(ip)) {
			return request.getRemoteAddr();
		}
		// For the header "a, b" this returns "a".
		return ip.split(",")[0].trim();
	}
}
