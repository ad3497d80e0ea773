/*
 * Manages roles: a paged list, the roles offered to the current account, role details with their
 * menu links, validated create and update, and batch delete. Each endpoint except
 * select/info-style reads does its work through SysRoleService after an optional check here. The
 * role-to-menu links come from SysRoleMenuService and are attached to the role entity only in
 * info. Access to every endpoint is gated by a Shiro permission string of the form
 * sys:role:action.
 */
package com.torritro.ishare.eip.admin.rest.sys.controller;

import com.torritro.ishare.eip.admin.common.validator.ValidatorUtils;
import com.torritro.ishare.eip.admin.controller.AbstractController;
import com.torritro.ishare.eip.admin.service.sys.annotation.SysLog;
import com.torritro.ishare.eip.admin.service.sys.entity.SysRoleEntity;
import com.torritro.ishare.eip.admin.service.sys.entity.SysRoleMenuEntity;
import com.torritro.ishare.eip.admin.service.sys.form.JsonResult;
import com.torritro.ishare.eip.admin.service.sys.page.PageUtils;
import com.torritro.ishare.eip.admin.service.sys.service.SysRoleMenuService;
import com.torritro.ishare.eip.admin.service.sys.service.SysRoleService;
import com.torritro.ishare.eip.admin.service.sys.utils.UserUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;
import java.util.Map;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

/**
 * 角色管理
 */
@RestController
@RequestMapping("/sys/role")
@Api(tags = "角色管理")
public class SysRoleController extends AbstractController {
    /**
     * Handles role queries, saves and deletes.
     */
    @Autowired
    private SysRoleService sysRoleService;
    /**
     * Supplies the role-to-menu links attached to a role in info.
     */
    @Autowired
    private SysRoleMenuService sysRoleMenuService;

    /**
     * 角色列表
     */
    @GetMapping("/list")
    @RequiresPermissions("sys:role:list")
    @ApiOperation(value = "列表", notes = "分页查询角色列表", produces = MediaType.APPLICATION_JSON_VALUE)
    @ApiImplicitParams({
            // These entries only document the query parameters. The whole query string reaches the
            // service as one map, including any undocumented keys.
            @ApiImplicitParam(name = "page", value = "页码", paramType = "query", required = true, dataType = "int"),
            @ApiImplicitParam(name = "limit", value = "每页条数", paramType = "query", required = true, dataType = "int"),
            @ApiImplicitParam(name = "sidx", value = "排序字段", paramType = "query", dataType = "string"),
            @ApiImplicitParam(name = "order", value = "排序方式，如：asc、desc", paramType = "query", dataType = "string"),
            @ApiImplicitParam(name = "searchKey", value = "角色名", paramType = "query", dataType = "string")
    })
    public JsonResult<PageUtils<SysRoleEntity>> list(@ApiIgnore @RequestParam Map<String, Object> params) {
        // Paging, sorting and the searchKey filter are all read from the params map by the
        // service.
        PageUtils page = sysRoleService.queryPage(params);

        return JsonResult.ok().put(page);
    }

    /**
     * 当前账号角色列表
     */
    @GetMapping("/select")
    @RequiresPermissions("sys:role:select")
    @ApiOperation(value = "当前账号角色列表", notes = "查询当前账号角色列表", produces = MediaType.APPLICATION_JSON_VALUE)
    public JsonResult<List<SysRoleEntity>> select() {
        // The user filter is left null for admins and set to the caller's own id for everyone
        // else.
        String userid = null;
        if (UserUtils.isNotAdmin()) {
            userid = this.getUserId();
        }
        //查询列表数据
        List<SysRoleEntity> list = sysRoleService.queryRoleList(userid);

        return JsonResult.ok().put(list);
    }

    /**
     * 角色信息
     */
    @GetMapping("/info/{roleId}")
    @RequiresPermissions("sys:role:info")
    @ApiOperation(value = "详情", notes = "查询指定角色详细信息", produces = MediaType.APPLICATION_JSON_VALUE)
    public JsonResult<SysRoleEntity> info(@PathVariable("roleId") String roleId) {
        SysRoleEntity role = sysRoleService.getById(roleId);
        // A missing role ends the request before either menu query runs.
        if (role == null) {
            return JsonResult.error("角色不存在");
        }

        //查询角色对应的菜单
        List<String> menuIdList = sysRoleMenuService.queryMenuIdList(roleId);
        List<SysRoleMenuEntity> roleMenuList = sysRoleMenuService.queryByRoleId(roleId);
        role.setRoleMenuList(roleMenuList);
        role.setMenuIdList(menuIdList);
        return JsonResult.ok().put(role);
    }

    /**
     * 保存角色
     */
    @SysLog("保存角色")
    @PostMapping("/save")
    @RequiresPermissions("sys:role:save")
    @ApiOperation(value = "添加", notes = "添加角色", produces = MediaType.APPLICATION_JSON_VALUE)
    public JsonResult<Void> save(@ApiParam(name = "添加角色对象", value = "传入json格式", required = true) @RequestBody SysRoleEntity role) {
        // Entity validation runs before the service call, so an invalid role never reaches add.
        ValidatorUtils.validateEntity(role);

        sysRoleService.add(role);

        return JsonResult.ok();
    }

    /**
     * 修改角色
     */
    @SysLog("修改角色")
    @PostMapping("/update")
    @RequiresPermissions("sys:role:update")
    @ApiOperation(value = "修改", notes = "修改角色", produces = MediaType.APPLICATION_JSON_VALUE)
    public JsonResult<Void> update(@ApiParam(name = "修改角色对象", value = "传入json格式", required = true) @RequestBody SysRoleEntity role) {
        // Same validation as save, applied before the update.
        ValidatorUtils.validateEntity(role);

        sysRoleService.update(role);

        return JsonResult.ok();
    }

    /**
     * 删除角色
     */
    @SysLog("删除角色")
    @PostMapping("/delete")
    @RequiresPermissions("sys:role:delete")
    @ApiOperation(value = "删除", notes = "删除角色", produces = MediaType.APPLICATION_JSON_VALUE)
    public JsonResult<Void> delete(@RequestBody String[] roleIds) {
        // The body is a JSON array of role ids, and the whole array is passed to the service in
        // one batch call.
        sysRoleService.deleteBatch(roleIds);
        return JsonResult.ok();
    }
}
