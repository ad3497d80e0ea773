package com.torritro.ishare.eip.admin.service.sys.service;

import com.torritro.ishare.eip.admin.cache.sys.SysUserTokenCache;
import com.torritro.ishare.eip.admin.service.sys.entity.SysUserEntity;

import java.util.Set;

/**
 * shiro相关接口
 */
public interface ShiroService {
    /**
     * 获取用户权限列表
     */
	Set<String> getUserPermissions(String userId);

	/**
	 * 根据token，查询用户信息
	 */
	SysUserTokenCache queryByToken(String token);

	/**
	 * 根据用户ID，查询用户
	 */
	SysUserEntity queryUser(String userId);
}
