package com.torritro.ishare.eip.admin.service.sys.mapper;

import com.torritro.ishare.eip.admin.service.sys.entity.SysUserEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * 系统用户
 */
@Mapper
public interface SysUserMapper extends AdminBaseMapper<SysUserEntity> {

	/**
	 * 查询用户的所有权限
	 * @param userId  用户ID
	 */
	List<String> queryAllPerms(String userId);
	
	/**
	 * 查询用户的所有菜单ID
	 */
	List<String> queryAllMenuId(String userId);
}
