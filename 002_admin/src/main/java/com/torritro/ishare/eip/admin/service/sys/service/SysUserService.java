/*
 * User service on the MyBatis-Plus generic service. It provides bulk import, paged listing, and
 * per-user permission and menu ID lookups. Users can be found by name, email, mobile or either
 * account form, and ID arrays drive batch deletion, locking and unlocking. Changing a password
 * returns a boolean result.
 */
package com.torritro.ishare.eip.admin.service.sys.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.torritro.ishare.eip.admin.service.sys.entity.SysUserEntity;
import com.torritro.ishare.eip.admin.service.sys.page.PageUtils;

import java.util.List;
import java.util.Map;

/**
 * 系统用户
 */
public interface SysUserService extends IService<SysUserEntity> {

	/**
	 * Takes a list of user entities, not a file or stream.
	 */
	void importExcel(List<SysUserEntity> list);

	/**
	 * Returns a raw PageUtils built from a loose map of parameters.
	 */
	PageUtils queryPage(Map<String, Object> params);

	/**
	 * queryAllPerms:查询用户的所有权限
	 *
	 * @param userId  用户ID
	 */
	List<String> queryAllPerms(String userId);
	
	/**
	 * queryAllMenuId:查询用户的所有菜单ID
	 */
	List<String> queryAllMenuId(String userId);

	/**
	 * queryByUserName:根据用户名，查询系统用户
	 */
	SysUserEntity queryByUserName(String username);

	/**
	 * queryByEmail:根据邮箱，查询系统用户
	 */
	SysUserEntity queryByEmail(String email);

	/**queryByMobile:根据手机，查询系统用户*/
	SysUserEntity queryByMobile(String mobile);

	/**根据邮箱或者手机查询用户*/
	SysUserEntity queryByAccount(String account);
	
	/**
	 * add:保存用户
	 */
	void add(SysUserEntity user);
	
	/**
	 * update:修改用户
	 */
	void update(SysUserEntity user);
	
	/**
	 * deleteBatch:批量删除用户
	 */
	void deleteBatch(String[] userIds);

	/**
	 * updatePassword:修改密码
	 */
	boolean updatePassword(String userId, String password, String newPassword);

    /**锁定用户*/
	void locks(String[] userIds);

    /**解除用户锁定*/
	void unlocks(String[] userIds);
}
