/*
 * Stores menu records and builds each user's menu tree. add and update write through the inherited
 * MyBatis-Plus methods and turn a duplicate key into an EIPException whose message depends on the
 * menu type. add also links the new menu to role "1". getUserMenuList takes either all menus
 * (admin) or the menu ids granted to the user; getAllMenuList reads the root level (parent "0")
 * and getMenuTreeList descends into every type 0 entry, running one query per such entry.
 * removeHideMenu and getHomeMenu then walk a built tree, pruning it in place or picking a start
 * menu.
 */
package com.torritro.ishare.eip.admin.service.sys.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.google.common.collect.Lists;
import com.torritro.ishare.eip.admin.common.exception.EIPException;
import com.torritro.ishare.eip.admin.common.utils.CommonUtils;
import com.torritro.ishare.eip.admin.common.utils.MapUtils;
import com.torritro.ishare.eip.admin.service.sys.entity.SysMenuEntity;
import com.torritro.ishare.eip.admin.service.sys.entity.SysRoleMenuEntity;
import com.torritro.ishare.eip.admin.service.sys.form.HomeMenuForm;
import com.torritro.ishare.eip.admin.service.sys.mapper.SysMenuMapper;
import com.torritro.ishare.eip.admin.service.sys.service.SysMenuService;
import com.torritro.ishare.eip.admin.service.sys.service.SysRoleMenuService;
import com.torritro.ishare.eip.admin.service.sys.service.SysUserService;
import com.torritro.ishare.eip.admin.service.sys.utils.UserUtils;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Service;

/**
 * 系统菜单
 */
@Service
public class SysMenuServiceImpl extends ServiceImpl<SysMenuMapper, SysMenuEntity> implements SysMenuService {
	protected Logger logger = LoggerFactory.getLogger(this.getClass());

	@Autowired
	private SysUserService sysUserService;
	@Autowired
	private SysRoleMenuService sysRoleMenuService;

	@Override
	public void add(SysMenuEntity menu) {
		try {
			// The role link below reads menu.getMenuId() after this call, so the id must be on the
			// entity by then, set either by the caller or by the insert.
			save(menu);
		} catch (DuplicateKeyException e) {
			// The message is chosen from menu.getType(), so the error names the kind of entry that
			// clashed.
			String error = CommonUtils.getMenuNameRepeatError(menu.getType());
			logger.error(error, e);
			throw new EIPException(error);
		}
		// 新菜单默认授权给角色1
		SysRoleMenuEntity roleMenuEntity = new SysRoleMenuEntity();
		roleMenuEntity.setRoleId("1");
		roleMenuEntity.setMenuId(menu.getMenuId());
		// 1 marks a full check; SysRoleMenuServiceImpl.saveOrUpdate writes 0 for half-checked
		// menus.
		roleMenuEntity.setChecked(1);
		sysRoleMenuService.save(roleMenuEntity);
	}

	@Override
	public void update(SysMenuEntity menu) {
		try {
			// Uses the same duplicate-key mapping as add, but the menu's role links are left
			// unchanged.
			updateById(menu);
		} catch (DuplicateKeyException e) {
			String error = CommonUtils.getMenuNameRepeatError(menu.getType());
			logger.error(error, e);
			throw new EIPException(error);
		}

	}

	@Override
	public List<SysMenuEntity> queryListParentId(String parentId, List<String> menuIdList) {
		List<SysMenuEntity> menuList = queryListParentId(parentId);
		// A null or empty id list means no filtering, which is how getAllMenuList(null) returns
		// every menu for an admin.
		if (CollectionUtils.isEmpty(menuIdList)) {
			return menuList;
		}

		List<SysMenuEntity> userMenuList = Lists.newArrayList();
		for (SysMenuEntity menu : menuList) {
			// List.contains is a linear scan, so each level costs menus × granted ids comparisons.
			if (menuIdList.contains(menu.getMenuId())) {
				userMenuList.add(menu);
			}
		}
		return userMenuList;
	}

	@Override
	public List<SysMenuEntity> queryListParentId(String parentId) {
		LambdaQueryWrapper<SysMenuEntity> queryWrapper = new LambdaQueryWrapper<>();
		// Ascending orderNum puts siblings in display order, and that order is kept through the
		// tree build.
		queryWrapper.eq(SysMenuEntity::getParentId, parentId).orderByAsc(SysMenuEntity::getOrderNum);
		return this.list(queryWrapper);
	}

	@Override
	public List<SysMenuEntity> queryNotButtonList() {
		LambdaQueryWrapper<SysMenuEntity> queryWrapper = new LambdaQueryWrapper<>();
		// Every type except 2 is kept, sorted by orderNum.
		queryWrapper.ne(SysMenuEntity::getType, 2).orderByAsc(SysMenuEntity::getOrderNum);
		return this.list(queryWrapper);
	}

	@Override
	public List<SysMenuEntity> queryCatalogueList() {
		LambdaQueryWrapper<SysMenuEntity> queryWrapper = new LambdaQueryWrapper<>();
		// Type 0 is the value getMenuTreeList treats as a directory that has children.
		queryWrapper.eq(SysMenuEntity::getType, 0).orderByAsc(SysMenuEntity::getOrderNum);
		return this.list(queryWrapper);
	}

	@Override
	public List<SysMenuEntity> getUserMenuList(String userId) {
		// 系统管理员，拥有最高权限
		if (UserUtils.isAdmin(userId)) {
			// Passing null disables the id filter at every depth of the tree.
			return getAllMenuList(null);
		}

		// 用户菜单列表
		List<String> menuIdList = sysUserService.queryAllMenuId(userId);
		if (CollectionUtils.isEmpty(menuIdList)) {
			logger.error("用户ID: {} 未配置任何菜单权限", userId);
			// Returns null rather than an empty list; removeHideMenu and getHomeMenu both return
			// early on it through their isEmpty checks.
			return null;
		}
		return getAllMenuList(menuIdList);
	}

	@Override
	public void delete(String menuId) {
		// 删除菜单
		SysMenuEntity t = new SysMenuEntity();
		t.setMenuId(menuId);
		// Only the row with this id is marked deleted; child menus whose parentId points to it are
		// not touched.
		baseMapper.removeByIdWithFillDelToken(t);
		// 删除菜单与角色关联
		sysRoleMenuService.removeByMap(new MapUtils().put("menu_id", menuId));
	}

	/**
	 * 获取所有菜单列表
	 */
	private List<SysMenuEntity> getAllMenuList(List<String> menuIdList) {
		// 查询根菜单列表
		List<SysMenuEntity> menuList = queryListParentId("0", menuIdList);
		// 递归获取子菜单
		getMenuTreeList(menuList, menuIdList);

		// This is the same root list that was queried. Its directory entries received their
		// children in place, so the list that getMenuTreeList returns is not needed here.
		return menuList;
	}

	/**
	 * 递归
	 */
	private List<SysMenuEntity> getMenuTreeList(List<SysMenuEntity> menuList, List<String> menuIdList) {
		// Builds a new list holding the same entities in the same order. Only type 0 entries get
		// setList; any other type, including null, keeps whatever list it already had.
		List<SysMenuEntity> subMenuList = Lists.newArrayList();

		for (SysMenuEntity entity : menuList) {
			// 目录
			if (entity.getType() != null && 0 == entity.getType().intValue()) {
				// Recursion stops at a level with no directories. For example, a root directory A
				// whose only child is menu B (type 1) ends with A.list = [B], and no query is made
				// under B.
				entity.setList(getMenuTreeList(queryListParentId(entity.getMenuId(), menuIdList), menuIdList));
			}
			subMenuList.add(entity);
		}

		return subMenuList;
	}

	@Override
	public void removeHideMenu(List<SysMenuEntity> list) {
		if (CollectionUtils.isEmpty(list)) {
			return;
		}

		Iterator<SysMenuEntity> it = list.iterator();
		while (it.hasNext()) {
			SysMenuEntity menu = it.next();
			// 菜单隐藏，移除
			if (menu.getStatus().equals(-1)) {
				it.remove();
			} else {
				// Non-directory entries may have a null list; the isEmpty check at the top handles
				// that case.
				removeHideMenu(menu.getList());
			}
		}
	}

	@Override
	public void getHomeMenu(List<SysMenuEntity> list, HomeMenuForm homeMenu) {
		if (CollectionUtils.isEmpty(list)) {
			return;
		}

		for (SysMenuEntity menu : list) {
			// 已找到，中止遍历
			if (homeMenu.isFind()) {
				return;
			}
			// 若为目录，子菜单递归
			Integer type = menu.getType();
			if (type != null && 0 == type) {
				// The search is depth first. In [dir A → [menu B, url "x"], menu C, url "y"], B is
				// chosen before C is reached.
				getHomeMenu(menu.getList(), homeMenu);
			}
			// 若为菜单且存在url，设置为默认访问菜单
			else if (type != null && 1 == type && StringUtils.isNotBlank(menu.getUrl())) {
				// Copies the same-named properties of the matched menu onto the form, and then
				// marks the search as found.
				BeanUtils.copyProperties(menu, homeMenu);
				homeMenu.setFind(true);
				return;
			}
		}
	}



}
