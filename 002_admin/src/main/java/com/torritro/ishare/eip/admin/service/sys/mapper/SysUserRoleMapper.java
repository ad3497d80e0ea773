package com.torritro.ishare.eip.admin.service.sys.mapper;

import com.torritro.ishare.eip.admin.service.sys.entity.SysUserRoleEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * 用户与角色对应关系
 */
@Mapper
public interface SysUserRoleMapper extends AdminBaseMapper<SysUserRoleEntity> {

	/**
	 * 根据用户ID，获取角色ID列表
	 */
	List<String> queryRoleIdList(String userId);

	/**
	 * 根据角色ID数组，批量删除
	 */
	int deleteBatch(String[] roleIds);
}
