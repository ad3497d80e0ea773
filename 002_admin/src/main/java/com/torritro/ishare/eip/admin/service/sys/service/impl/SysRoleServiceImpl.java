/*
 * Pages, creates, updates and deletes roles, and keeps each role's menu links in step through
 * SysRoleMenuService and its user links through SysUserRoleService. add and update write the role
 * row first, turning a duplicate key into an EIPException, and then rewrite the menu links from
 * the id lists carried on the entity. deleteBatch soft-deletes each role and then removes its menu
 * and user links. All three run in one transaction that rolls back on any Exception, so a failed
 * link write also undoes the role write.
 */
package com.torritro.ishare.eip.admin.service.sys.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.torritro.ishare.eip.admin.common.exception.EIPException;
import com.torritro.ishare.eip.admin.service.sys.entity.SysRoleEntity;
import com.torritro.ishare.eip.admin.service.sys.mapper.SysRoleMapper;
import com.torritro.ishare.eip.admin.service.sys.page.PageUtils;
import com.torritro.ishare.eip.admin.service.sys.page.Query;
import com.torritro.ishare.eip.admin.service.sys.service.SysRoleMenuService;
import com.torritro.ishare.eip.admin.service.sys.service.SysRoleService;
import com.torritro.ishare.eip.admin.service.sys.service.SysUserRoleService;
import com.torritro.ishare.eip.admin.service.sys.utils.QueryWrapperUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 角色管理
 */
@Service
public class SysRoleServiceImpl extends ServiceImpl<SysRoleMapper, SysRoleEntity> implements SysRoleService {
	protected Logger logger = LoggerFactory.getLogger(this.getClass());

	@Autowired
	private SysRoleMenuService sysRoleMenuService;
	@Autowired
	private SysUserRoleService sysUserRoleService;

	@Override
	public PageUtils queryPage(Map<String, Object> params) {
		String searchKey = (String) params.get("searchKey");
		// searchKey is matched against both role_name and remark.
		QueryWrapper<SysRoleEntity> qw = QueryWrapperUtils.wrapperLike(new QueryWrapper<>(), searchKey, "role_name", "remark");
		qw.orderByDesc("create_time");
		// Query builds the page number and size from the same params map.
		IPage<SysRoleEntity> page = this.page(new Query<SysRoleEntity>(params).getPage(), qw);
		return new PageUtils<>(page);
	}

	@Transactional(rollbackFor = Exception.class)
	@Override
	public void add(SysRoleEntity role) {
		// The create time is set here; queryPage's newest-first order depends on it.
		role.setCreateTime(new Date());
		try {
			save(role);
		} catch (DuplicateKeyException e) {
			logger.error("该角色名称已存在", e);
			throw new EIPException("该角色名称已存在");
		}

		// 保存角色与菜单关系
		sysRoleMenuService.saveOrUpdate(role.getRoleId(), role.getMenuIdList(), role.getHalfCheckedMenuIdList());
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void update(SysRoleEntity role) {
		try {
			updateById(role);
		} catch (DuplicateKeyException e) {
			logger.error("该角色名称已存在", e);
			throw new EIPException("该角色名称已存在");
		}
		
		// 更新角色与菜单关系
		sysRoleMenuService.saveOrUpdate(role.getRoleId(), role.getMenuIdList(), role.getHalfCheckedMenuIdList());
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void deleteBatch(String[] roleIds) {
		if (ArrayUtils.isEmpty(roleIds)) {
			return;
		}

		// 删除角色
		for (String roleId : roleIds) {
			SysRoleEntity t = new SysRoleEntity();
			t.setRoleId(roleId);
			// Each id gets its own soft delete through the mapper's removeByIdWithFillDelToken.
			baseMapper.removeByIdWithFillDelToken(t);
		}
		// 删除角色与菜单关联
		sysRoleMenuService.deleteBatch(roleIds);

		// Removes the rows linking users to these roles, so no user keeps a deleted role.
		sysUserRoleService.deleteBatch(roleIds);
	}

	@Override
	public List<SysRoleEntity> queryRoleList(String userId) {

		return baseMapper.queryRoleList(userId);
	}

}
