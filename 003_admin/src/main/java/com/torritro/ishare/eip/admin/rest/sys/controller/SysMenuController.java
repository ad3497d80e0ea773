/*
 * Serves the menu hierarchy: the caller's navigation and home menu, the full list and tree, parent
 * pickers for edit forms, and create, update and delete with validation. Menus carry a type: 0 for
 * directory, 1 for menu and 2 for button. A parent id of "0" marks the top level. verifyForm
 * enforces the nesting rules. Directories and menus may sit only at the top or under a directory,
 * and buttons only under a menu. The top level counts as a directory.
 */
package com.torritro.ishare.eip.admin.rest.sys.controller;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torritro.ishare.eip.admin.common.exception.EIPException;
import com.torritro.ishare.eip.admin.controller.AbstractController;
import com.torritro.ishare.eip.admin.service.sys.annotation.SysLog;
import com.torritro.ishare.eip.admin.service.sys.entity.SysMenuEntity;
import com.torritro.ishare.eip.admin.service.sys.form.HomeMenuForm;
import com.torritro.ishare.eip.admin.service.sys.form.JsonResult;
import com.torritro.ishare.eip.admin.service.sys.form.MenuForm;
import com.torritro.ishare.eip.admin.service.sys.service.ShiroService;
import com.torritro.ishare.eip.admin.service.sys.service.SysMenuService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 系统菜单
 */
@RestController
@RequestMapping("/sys/menu")
@Api(tags = "菜单管理")
public class SysMenuController extends AbstractController {
    @Autowired
    private SysMenuService sysMenuService;
    @Autowired
    private ShiroService shiroService;

    /**
     * 导航栏
     */
    @GetMapping("/nav")
    @ApiOperation(value = "导航栏列表", notes = "获取该用户能够访问的菜单列表", produces = MediaType.APPLICATION_JSON_VALUE)
    public JsonResult<MenuForm> nav() {
        // Starts from the menus the current user may access; removeHideMenu and getHomeMenu are
        // then called for their effect on this list and on homeMenu.
        List<SysMenuEntity> menuList = sysMenuService.getUserMenuList(getUserId());
        sysMenuService.removeHideMenu(menuList);
        HomeMenuForm homeMenu = new HomeMenuForm();
        sysMenuService.getHomeMenu(menuList, homeMenu);
        // Permission strings are returned with the menus, so the client receives both in one
        // response.
        Set<String> permissions = shiroService.getUserPermissions(getUserId());
        return JsonResult.ok().put(new MenuForm(homeMenu, menuList, permissions));
    }

    @GetMapping("/home")
    @ApiOperation(value = "Home导航菜单", notes = "Home导航菜单", produces = MediaType.APPLICATION_JSON_VALUE)
    public JsonResult<HomeMenuForm> homeMenu() {
        // Same menu preparation as nav, but only the home menu is returned, without the list or
        // permissions.
        List<SysMenuEntity> menuList = sysMenuService.getUserMenuList(getUserId());
        sysMenuService.removeHideMenu(menuList);
        HomeMenuForm homeMenu = new HomeMenuForm();
        sysMenuService.getHomeMenu(menuList, homeMenu);
        return JsonResult.ok().put(homeMenu);
    }

    /**
     * 所有菜单列表
     */
    @GetMapping("/list")
    @RequiresPermissions("sys:menu:list")
    @ApiOperation(value = "列表", notes = "返回菜单列表", produces = MediaType.APPLICATION_JSON_VALUE)
    public JsonResult<List<SysMenuEntity>> list() {
        // Sorted by order_num; each menu then costs one extra getById for its parent, so the
        // number of queries grows with the menu count.
        List<SysMenuEntity> menuList = sysMenuService.list(new QueryWrapper<SysMenuEntity>().orderByAsc("order_num"));
        for (SysMenuEntity sysMenuEntity : menuList) {
            SysMenuEntity parentMenuEntity = sysMenuService.getById(sysMenuEntity.getParentId());
            // Top-level menus with parent "0" get a parentName only if a row with that id exists.
            if (parentMenuEntity != null) {
                sysMenuEntity.setParentName(parentMenuEntity.getName());
            }
        }
        return JsonResult.ok().put(menuList);
    }

    @GetMapping("/tree")
    @ApiOperation(value = "列表tree", notes = "返回菜单列表", produces = MediaType.APPLICATION_JSON_VALUE)
    public JsonResult<List<SysMenuEntity>> tree() {
        // Builds the tree in two passes. The first pass collects roots, indexes every menu by id
        // and fills parent names. The second pass links children, and it can do so only after the
        // whole index exists.
        List<SysMenuEntity> menuList = sysMenuService.list(new QueryWrapper<SysMenuEntity>().orderByAsc("order_num"));
        List<SysMenuEntity> parentNodeList = Lists.newArrayList();
        Map<String, SysMenuEntity> menuMap = Maps.newHashMap();
        for (SysMenuEntity sysMenuEntity : menuList) {
            // Only menus with parent "0" become roots of the returned list; all others are reached
            // through children.
            if ("0".equals(sysMenuEntity.getParentId())) {
                parentNodeList.add(sysMenuEntity);
            }
            menuMap.put(sysMenuEntity.getMenuId(), sysMenuEntity);
            SysMenuEntity parentMenuEntity = sysMenuService.getById(sysMenuEntity.getParentId());
            if (parentMenuEntity != null) {
                sysMenuEntity.setParentName(parentMenuEntity.getName());
            }
        }
        // Because menuList is sorted by order_num, each parent's children are appended in that
        // order too.
        for (SysMenuEntity sysMenuEntity : menuList) {
            treeData(sysMenuEntity, menuMap);
        }
        return JsonResult.ok().put(parentNodeList);
    }

    /**
     * Attaches one menu to its parent's children list, creating the list on first use. Root menus
     * are skipped. The parent id must be present in menuMap.
     */
    public void treeData(SysMenuEntity menu, Map<String, SysMenuEntity> menuMap) {
        String parentId = menu.getParentId();
        if ("0".equals(parentId)) {
            return;
        }
        SysMenuEntity pMenu = menuMap.get(parentId);
        if (pMenu.getChildren() == null) {
            pMenu.setChildren(new ArrayList<>());
        }
        pMenu.getChildren().add(menu);
    }

    /**
     * 选择菜单(添加、修改菜单)
     */
    @GetMapping("/select")
    @RequiresPermissions("sys:menu:select")
    @ApiOperation(value = "选择菜单", notes = "添加、修改菜单的时候，选择上级菜单接口", produces = MediaType.APPLICATION_JSON_VALUE)
    public JsonResult<List<SysMenuEntity>> select() {
        //查询列表数据
        List<SysMenuEntity> menuList = sysMenuService.queryNotButtonList();

        //添加顶级菜单
        SysMenuEntity root = new SysMenuEntity();
        // A synthetic top-level entry with id "0" and parent "-1" is appended last, so the picker
        // can offer the top level as a parent choice.
        root.setMenuId("0");
        root.setName("一级菜单");
        root.setParentId("-1");
        menuList.add(root);

        return JsonResult.ok().put(menuList);
    }

    /**
     * 选择目录(添加、修改菜单/目录)
     */
    @GetMapping("/select/catalogue")
    @RequiresPermissions("sys:menu:select")
    @ApiOperation(value = "选择目录", notes = "添加、修改菜单/目录的时候，选择上级目录", produces = MediaType.APPLICATION_JSON_VALUE)
    public JsonResult<List<SysMenuEntity>> selectCatalogue() {
        //查询列表数据
        List<SysMenuEntity> menuList = sysMenuService.queryCatalogueList();

        //添加顶级目录
        SysMenuEntity root = new SysMenuEntity();
        // Same synthetic root as in select, but over the directory-only list used for choosing a
        // directory.
        root.setMenuId("0");
        root.setName("一级目录");
        root.setParentId("-1");
        menuList.add(root);

        return JsonResult.ok().put(menuList);
    }

    /**
     * 菜单信息
     */
    @GetMapping("/info/{menuId}")
    @RequiresPermissions("sys:menu:info")
    @ApiOperation(value = "详情", notes = "获取指定菜单详细信息", produces = MediaType.APPLICATION_JSON_VALUE)
    public JsonResult<SysMenuEntity> info(@PathVariable("menuId") Long menuId) {
        // Returns whatever getById yields, without a not-found check.
        SysMenuEntity menu = sysMenuService.getById(menuId);
        return JsonResult.ok().put(menu);
    }

    /**
     * 保存
     */
    @SysLog("保存菜单")
    @PostMapping("/save")
    @RequiresPermissions("sys:menu:save")
    @ApiOperation(value = "添加", notes = "添加菜单", produces = MediaType.APPLICATION_JSON_VALUE)
    public JsonResult<Void> save(@ApiParam(name = "添加菜单对象", value = "传入json格式", required = true) @RequestBody SysMenuEntity menu) {
        //数据校验
        verifyForm(menu);
        sysMenuService.add(menu);
        return JsonResult.ok();
    }

    /**
     * 修改
     */
    @SysLog("修改菜单")
    @PostMapping("/update")
    @RequiresPermissions("sys:menu:update")
    @ApiOperation(value = "修改", notes = "修改菜单", produces = MediaType.APPLICATION_JSON_VALUE)
    public JsonResult<Void> update(@ApiParam(name = "修改参数对象", value = "传入json格式", required = true) @RequestBody SysMenuEntity menu) {
        //数据校验
        verifyForm(menu);
        sysMenuService.update(menu);
        return JsonResult.ok();
    }

    /**
     * 删除
     */
    @SysLog("删除菜单")
    @PostMapping("/delete/{menuId}")
    @RequiresPermissions("sys:menu:delete")
    @ApiOperation(value = "删除", notes = "删除菜单", produces = MediaType.APPLICATION_JSON_VALUE)
    public JsonResult<Void> delete(@PathVariable("menuId") String menuId) {
        //判断是否有子菜单或按钮
        List<SysMenuEntity> menuList = sysMenuService.queryListParentId(menuId);
        // Deletion is refused while any menu still names this id as its parent, which keeps
        // children from losing their parent.
        if (menuList.size() > 0) {
            return JsonResult.error("请先删除子菜单或按钮");
        }
        sysMenuService.delete(menuId);
        return JsonResult.ok();
    }

    /**
     * 验证参数是否正确
     */
    private void verifyForm(SysMenuEntity menu) {
        // Type is checked first because it is unboxed into an int further down.
        if (menu.getType() == null) {
            throw new EIPException("类型不能为空");
        }

        if (StringUtils.isBlank(menu.getName())) {
            throw new EIPException("名称不能为空");
        }

        // The parent id is required even for top-level items, which must send "0".
        if (StringUtils.isBlank(menu.getParentId())) {
            throw new EIPException("上级菜单不能为空");
        }

        // Type 1 needs a URL. Directories and buttons are not checked for one.
        int type = menu.getType();
        //菜单
        if (type == 1) {
            if (StringUtils.isBlank(menu.getUrl())) {
                throw new EIPException("菜单URL不能为空");
            }
        }

        //上级菜单类型
        int parentType = 0;
        // For a top-level item parentType stays 0, so the root acts as a directory. Otherwise the
        // parent row's type is used, and that row must exist.
        if (!"0".equals(menu.getParentId())) {
            SysMenuEntity parentMenu = sysMenuService.getById(menu.getParentId());
            parentType = parentMenu.getType();
        }

        //目录、菜单
        if (type == 0 || type == 1) {
            // Example: a menu (1) under a directory (0) passes, while a menu under another menu
            // (parentType 1) is rejected.
            if (parentType != 0) {
                throw new EIPException("上级菜单只能为目录类型");
            }
            return;
        }

        //按钮
        if (type == 2) {
            // Example: a button (2) under a menu (1) passes; a button with parent "0" has
            // parentType 0 and is rejected.
            if (parentType != 1) {
                throw new EIPException("上级菜单只能为菜单类型");
            }
            return;
        }
    }

}
