package com.torritro.ishare.eip.admin.service.sys.service;

import com.torritro.ishare.eip.admin.cache.sys.SysUserTokenCache;
import com.torritro.ishare.eip.admin.service.sys.form.JsonResult;
import com.torritro.ishare.eip.admin.service.sys.form.TokenForm;

/**
 * 用户Token
 */
public interface SysUserTokenService {

	/**
	 * 生成token
	 * @param userId  用户ID
	 */
	JsonResult<TokenForm> createToken(String userId, String userName);

	/**
	 * 根据token，获取用户信息
	 */
	SysUserTokenCache queryByToken(String token);

	/**
	 * 退出
	 * @param token  用户token
	 */
	void logout(String token);
}
