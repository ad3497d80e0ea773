/*
 * Service for role-to-menu links: writes and reads keyed by a role ID, plus batch deletion by role
 * IDs.
 */
package com.torritro.ishare.eip.admin.service.sys.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.torritro.ishare.eip.admin.service.sys.entity.SysRoleMenuEntity;

import java.util.List;

/**
 * 角色与菜单对应关系
 */
public interface SysRoleMenuService extends IService<SysRoleMenuEntity> {

    void saveOrUpdate(String roleId, List<String> menuIdList);
    /**
     * Overload that takes a second list of menu IDs, named as not authorized, next to menuIdList.
     */
    void saveOrUpdate(String roleId, List<String> menuIdList, List<String> noAuthorizeMenuIdList);

    /**
     * 根据角色ID，获取菜单ID列表
     */
    List<String> queryMenuIdList(String roleId);

    /**
     * 根据角色ID数组，批量删除
     */
    void deleteBatch(String[] roleIds);

    List<SysRoleMenuEntity> queryByRoleId(String roleId);

}
