package com.torritro.ishare.eip.admin.service.sys.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.torritro.ishare.eip.admin.service.sys.entity.SysUserRoleEntity;

import java.util.List;

/**
 * 用户与角色对应关系
 */
public interface SysUserRoleService extends IService<SysUserRoleEntity> {
	/**
	 * Links userId to each role ID in roleIdList.
	 */
	void save(String userId, List<String> roleIdList);

	/**
	 * Updates userId's role links from roleIdList.
	 */
	void update(String userId, List<String> roleIdList);

	/**
	 * 根据用户ID，获取角色ID列表
	 */
	List<String> queryRoleIdList(String userId);

	/**
	 * 根据角色ID数组，批量删除
	 */
	void deleteBatch(String[] roleIds);

    /**
     * 根据userid进行删除
     *
     * @param userId  用户ID
     */
	void deleteByUserId(String userId);

    /**
     * 根据多个userid进行删除
     */
	void deleteBatchByUserId(String[] userIds);
}
