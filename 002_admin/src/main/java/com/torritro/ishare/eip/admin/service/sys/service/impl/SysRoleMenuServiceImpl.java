/*
 * Keeps the link rows between roles and menus. saveOrUpdate replaces a role's links in two steps:
 * it deletes every row for the role, then batch-inserts one row per given menu id, with checked 0
 * for ids on the half-checked list and 1 for the rest. deleteBatch removes links by role id; the
 * role service also calls it when deleting roles. queryMenuIdList reads ids through a mapper
 * query, and queryByRoleId reads whole rows through a wrapper.
 */
package com.torritro.ishare.eip.admin.service.sys.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.google.common.collect.Lists;
import com.torritro.ishare.eip.admin.service.sys.entity.SysRoleMenuEntity;
import com.torritro.ishare.eip.admin.service.sys.mapper.SysRoleMenuMapper;
import com.torritro.ishare.eip.admin.service.sys.service.SysRoleMenuService;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 角色与菜单对应关系
 */
@Service
public class SysRoleMenuServiceImpl extends ServiceImpl<SysRoleMenuMapper, SysRoleMenuEntity>
		implements SysRoleMenuService {

	@Override

	@Transactional(rollbackFor = Exception.class)
	public void saveOrUpdate(String roleId, List<String> menuIdList) {
		// Passes a null half-checked list, so every menu is stored with checked 1.
		saveOrUpdate(roleId,menuIdList,null);
	}

	@Override
	public void saveOrUpdate(String roleId, List<String> menuIdList, List<String> halfCheckedMenuIdList) {
		// 先删除角色与菜单关系
		if (StringUtils.isEmpty(roleId)) {
			// An empty role id leaves all links unchanged: nothing is deleted and nothing is
			// inserted.
			return;
		}
		// The delete runs before the empty check below, so an empty or null menu list clears every
		// link of the role.
		deleteBatch(new String[] { roleId });

		if (CollectionUtils.isEmpty(menuIdList)) {
			return;
		}

		// 保存角色与菜单关系
		List<SysRoleMenuEntity> list = Lists.newArrayList();

		for (String menuId : menuIdList) {
			SysRoleMenuEntity sysRoleMenuEntity = new SysRoleMenuEntity();
			sysRoleMenuEntity.setMenuId(menuId);
			sysRoleMenuEntity.setRoleId(roleId);
			sysRoleMenuEntity.setChecked(1);
			// For menus [a, b] with half-checked [b], row a gets checked 1 and row b gets checked
			// 0. Half-checked ids that are not in menuIdList are ignored.
			if (halfCheckedMenuIdList != null && halfCheckedMenuIdList.contains(menuId)){
				sysRoleMenuEntity.setChecked(0);
			}
			list.add(sysRoleMenuEntity);
		}
		this.saveBatch(list);
	}

	@Override
	public List<String> queryMenuIdList(String roleId) {
		return baseMapper.queryMenuIdList(roleId);
	}

	@Override
	public void deleteBatch(String[] roleIds) {
		// Returning on null or empty input keeps the IN condition below from being built with no
		// values.
		if (roleIds == null || roleIds.length == 0) {
			return;
		}

		LambdaQueryWrapper<SysRoleMenuEntity> queryWrapper = new LambdaQueryWrapper<>();
		queryWrapper.in(SysRoleMenuEntity::getRoleId, roleIds);
		this.remove(queryWrapper);
	}

	@Override
	public List<SysRoleMenuEntity> queryByRoleId(String roleId) {
		LambdaQueryWrapper<SysRoleMenuEntity> queryWrapper = new LambdaQueryWrapper<>();
		queryWrapper.eq(SysRoleMenuEntity::getRoleId, roleId);
		return list(queryWrapper);
	}
}
