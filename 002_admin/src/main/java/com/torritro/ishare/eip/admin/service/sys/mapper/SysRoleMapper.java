/*
 * Role mapper with the base operations plus a role lookup by a user ID.
 */
package com.torritro.ishare.eip.admin.service.sys.mapper;

import com.torritro.ishare.eip.admin.service.sys.entity.SysRoleEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 角色管理
 */
@Mapper
public interface SysRoleMapper extends AdminBaseMapper<SysRoleEntity> {

    List<SysRoleEntity> queryRoleList(@Param("userId")String userId);
}
