/*
 * Takes the logged-in user from the Shiro subject's principal, cast to SysUserEntity, and derives
 * the id, the name and the super-admin check from it. The super admin is the user whose id is "1".
 * With no principal, the id falls back to "-1" and the name to "".
 */
package com.torritro.ishare.eip.admin.service.sys.utils;

import com.torritro.ishare.eip.admin.service.sys.entity.SysUserEntity;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;

public class UserUtils {

	public static boolean isNotAdmin() {
		return !isAdmin();
	}

	public static boolean isAdmin(String userId) {
		return "1".equals(userId);
	}
	/**
	 * 是否超级管理员
	 */
	public static boolean isAdmin() {
		String currentUserId = UserUtils.getCurrentUserId();
		if ("1".equals(currentUserId)) {
			return true;
		}
		return false;
	}

	/**
	 * 获取当前用户信息
	 */
	public static SysUserEntity getCurrentUser() {
		Subject subject = SecurityUtils.getSubject();
		if (subject == null) {
			return null;
		}
		Object principal = subject.getPrincipal();
		if (principal == null) {
			return null;
		}
		// A principal of any other type raises ClassCastException here.
		return (SysUserEntity) principal;
	}

	/**
	 * 获取当前登录用户id
	 */
	public static String getCurrentUserId() {

		SysUserEntity user = getCurrentUser();
		if (user != null) {
			return user.getUserId();
		}
		// "-1" never equals "1", so a caller with no login is never treated as admin.
		return "-1";

	}

	/**
	 * 获取当前登录用户名称
	 */
	public static String getCurrentUserName() {

		SysUserEntity user = getCurrentUser();
		if (user != null) {
			return user.getUsername();
		}
		return "";
	}
}
