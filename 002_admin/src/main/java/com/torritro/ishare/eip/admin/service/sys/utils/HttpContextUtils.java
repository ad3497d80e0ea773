/*
 * Gives code outside controllers the servlet request that Spring bound to the current thread, as
 * OAuth2Realm uses it for the IP check.
 */
package com.torritro.ishare.eip.admin.service.sys.utils;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class HttpContextUtils {

	/**
	 * 当前线程的请求,不在请求中时为null
	 */
	public static HttpServletRequest getHttpServletRequest() {
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		if (attributes == null) {
			return null;
		}
		// The cast assumes the bound attributes belong to a servlet request.
		return ((ServletRequestAttributes) attributes).getRequest();
	}
}
