/*
 * Role service on the MyBatis-Plus generic service. It adds a paged query over a parameter map,
 * single-role writes, batch deletion by role IDs, and a lookup of a user's roles.
 */
package com.torritro.ishare.eip.admin.service.sys.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.torritro.ishare.eip.admin.service.sys.entity.SysRoleEntity;
import com.torritro.ishare.eip.admin.service.sys.page.PageUtils;

import java.util.List;
import java.util.Map;

/**
 * 角色
 */
public interface SysRoleService extends IService<SysRoleEntity> {

    PageUtils queryPage(Map<String, Object> params);

    void add(SysRoleEntity role);

    void update(SysRoleEntity role);

    void deleteBatch(String[] roleIds);

    /**
     * 查询用户的角色列表
     * @param userId 用户主键id
     */
    List<SysRoleEntity> queryRoleList(String userId);
}
