/*
 * Menu service on the MyBatis-Plus generic service. It covers menu writes and deletion, lookups of
 * a parent's children, listings filtered by menu kind, and per-user menus. It also shapes a user's
 * menu list in place, by dropping hide-type menus and filling a home menu form.
 */
package com.torritro.ishare.eip.admin.service.sys.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.torritro.ishare.eip.admin.service.sys.entity.SysMenuEntity;
import com.torritro.ishare.eip.admin.service.sys.form.HomeMenuForm;

import java.util.List;

/**
 * 菜单管理
 */
public interface SysMenuService extends IService<SysMenuEntity> {

    void add(SysMenuEntity sysMenuEntity);

    void update(SysMenuEntity sysMenuEntity);

    /**
     * Overload that takes a list of menu IDs along with the parent ID; the one-argument form below
     * takes only the parent ID.
     */
    List<SysMenuEntity> queryListParentId(String parentId, List<String> menuIdList);

    List<SysMenuEntity> queryListParentId(String parentId);

    List<SysMenuEntity> queryNotButtonList();

    List<SysMenuEntity> queryCatalogueList();

    /**
     * 获取用户菜单列表
     * @param userId 用户主键id
     */
    List<SysMenuEntity> getUserMenuList(String userId);

    void delete(String menuId);

    /**
     * 移除hide类型的菜单
     */
    void removeHideMenu(List<SysMenuEntity> menuList);

    /**
     * 获取首页的默认菜单
     * @param menuList   当前用户拥有的菜单【其中包含不对外展示的菜单】
     * @param homeMenuForm   默认菜单：包括home_middle_menu、home_top_menu、home_middle_left_menu、home_middle_right_menu
     */
    void getHomeMenu(List<SysMenuEntity> menuList, HomeMenuForm homeMenuForm);
}
