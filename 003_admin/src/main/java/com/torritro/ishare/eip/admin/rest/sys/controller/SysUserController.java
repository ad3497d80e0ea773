/*
 * Serves the /sys/user admin endpoints: paged and full user listings with joined role names,
 * current and per-user details, password change, create, update, batch delete, lock and unlock,
 * self-registration, and Excel template, export and import. Each handler delegates persistence to
 * the injected user, role, user-role, captcha and token services, and reads the caller from
 * AbstractController through getUser and getUserId. save and update share validate, which requires
 * at least one role ID. Import turns spreadsheet role names into role IDs through a name map built
 * from all roles before any user is saved.
 */
package com.torritro.ishare.eip.admin.rest.sys.controller;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torritro.ishare.eip.admin.cache.common.IAdminCache;
import com.torritro.ishare.eip.admin.cache.sys.SysUserTokenCache;
import com.torritro.ishare.eip.admin.common.exception.EIPException;
import com.torritro.ishare.eip.admin.common.validator.Assert;
import com.torritro.ishare.eip.admin.common.validator.ValidatorUtils;
import com.torritro.ishare.eip.admin.common.validator.group.AddGroup;
import com.torritro.ishare.eip.admin.common.validator.group.UpdateGroup;
import com.torritro.ishare.eip.admin.controller.AbstractController;
import com.torritro.ishare.eip.admin.service.sys.annotation.SysLog;
import com.torritro.ishare.eip.admin.service.sys.entity.SysRoleEntity;
import com.torritro.ishare.eip.admin.service.sys.entity.SysUserEntity;
import com.torritro.ishare.eip.admin.service.sys.entity.vo.SysUserTemplate;
import com.torritro.ishare.eip.admin.service.sys.form.JsonResult;
import com.torritro.ishare.eip.admin.service.sys.form.PasswordForm;
import com.torritro.ishare.eip.admin.service.sys.form.SysRegForm;
import com.torritro.ishare.eip.admin.service.sys.form.TokenForm;
import com.torritro.ishare.eip.admin.service.sys.page.PageUtils;
import com.torritro.ishare.eip.admin.service.sys.service.SysCaptchaService;
import com.torritro.ishare.eip.admin.service.sys.service.SysRoleService;
import com.torritro.ishare.eip.admin.service.sys.service.SysUserRoleService;
import com.torritro.ishare.eip.admin.service.sys.service.SysUserService;
import com.torritro.ishare.eip.admin.service.sys.service.SysUserTokenService;
import com.torritro.ishare.eip.admin.service.sys.utils.ExcelUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

import springfox.documentation.annotations.ApiIgnore;

/**
 * 系统用户
 */
@RestController
@RequestMapping("/sys/user")
@Api(tags = "管理员管理")
public class SysUserController extends AbstractController {
    @Autowired
    private SysUserService sysUserService;

    @Autowired
    private SysUserRoleService sysUserRoleService;

    @Autowired
    private SysRoleService roleService;

    @Autowired
    private SysCaptchaService sysCaptchaService;

    @Autowired
    private SysUserTokenService sysUserTokenService;

    @Autowired
    private IAdminCache adminCache;

    /**
     * 在线用户列表
     */
    @GetMapping("/online/list")
    @RequiresPermissions("sys:user:list")
    public JsonResult<List<SysUserTokenCache>> onlineList() {
        // Returns every cached login token entry in one unpaged list, so this reflects the cache
        // contents rather than the user table.
        List<SysUserTokenCache> list = adminCache.getAll(SysUserTokenCache.class);
        return JsonResult.ok().put(list);
    }


    /**
     * 所有用户列表
     */
    @GetMapping("/list")
    @RequiresPermissions("sys:user:list")
    @ApiOperation(value = "列表", notes = "分页查询管理员列表",produces = MediaType.APPLICATION_JSON_VALUE)
    @ApiImplicitParams({
            @ApiImplicitParam(name = "page", value="页码",paramType = "query",required=true, dataType = "int"),
            @ApiImplicitParam(name = "limit", value="每页条数",paramType = "query",required=true, dataType = "int"),
            @ApiImplicitParam(name = "sidx", value="排序字段",paramType = "query", dataType = "string"),
            @ApiImplicitParam(name = "order", value="排序方式，如：asc、desc",paramType = "query", dataType = "string"),
            @ApiImplicitParam(name = "searchKey", value="查询条件(多个之间使用空格隔开)",paramType = "query", dataType = "string"),
    })
    public JsonResult<PageUtils<SysUserEntity>> list(@ApiIgnore @RequestParam Map<String, Object> params) {
        logger.info("查询用户");
        // The raw query map (page, limit, sidx, order, searchKey) is handed to the service
        // unchanged; this method only decorates the returned rows.
        PageUtils<SysUserEntity> page = sysUserService.queryPage(params);

        List<SysUserEntity> list = page.getList();
        if (list != null) {
            for (SysUserEntity user : list) {
                // One role query per user on the page, so a page of 10 users costs 10 extra
                // lookups.
                List<SysRoleEntity> roleList = roleService.queryRoleList(user.getUserId());

                if (roleList != null) {  //设置角色名字
                    List<String> nameList = Lists.newArrayList();
                    for (SysRoleEntity role : roleList) {
                        // Blank role names are skipped, so roles "A", "", "B" give "A,B". A
                        // non-null empty role list yields an empty string, while a null list
                        // leaves roleName as loaded.
                        if (StringUtils.isNotBlank(role.getRoleName())) {
                            nameList.add(role.getRoleName());
                        }
                    }
                    user.setRoleName(Joiner.on(",").join(nameList));
                }
            }
        }
        return JsonResult.ok().put(page);
    }

    /**
     * 获取登录的用户信息
     */
    @ApiOperation(value = "当前登录用户",notes = "获取当前用户信息",produces = MediaType.APPLICATION_JSON_VALUE)
    @GetMapping("/info")
    public JsonResult<SysUserEntity> info() {
        // The user comes from AbstractController, i.e. the session of the caller, so no permission
        // check is needed here.
        return JsonResult.ok().put(getUser());
    }

    /**
     * 修改登录用户密码
     */
    @PostMapping("/password")
    @ApiOperation(value = "修改密码",notes = "用户密码修改",produces = MediaType.APPLICATION_JSON_VALUE)
    public JsonResult<Void> password(@ApiParam(name = "修改密码对象",value = "传入json格式",required = true) @RequestBody PasswordForm form) {
        // A blank new password is rejected before the service is called, with the message as the
        // error text.
        Assert.isBlank(form.getNewPassword(), "新密码不为能空");
        // 更新密码
        boolean flag = sysUserService.updatePassword(getUserId(), form.getPassword(), form.getNewPassword());
        // A false result from updatePassword is reported to the caller as a wrong old password.
        if (!flag) {
            return JsonResult.error("原密码不正确");
        }
        return JsonResult.ok();
    }

    /**
     * 用户信息
     */
    @GetMapping("/info/{userId}")
    @RequiresPermissions("sys:user:info")
    @ApiOperation(value = "用户详情", notes = "获取指定用户详细信息",produces = MediaType.APPLICATION_JSON_VALUE)
    public JsonResult<SysUserEntity> info(@PathVariable("userId") String userId) {
        // The user row does not carry its roles; the role IDs are read from the user-role relation
        // and attached before returning.
        SysUserEntity user = sysUserService.getById(userId);

        //获取用户所属的角色列表
        List<String> roleIdList = sysUserRoleService.queryRoleIdList(userId);
        user.setRoleIdList(roleIdList);
        return JsonResult.ok().put(user);
    }

    /**
     * 保存用户
     */
    @PostMapping("/save")
    @RequiresPermissions("sys:user:save")
    @ApiOperation(value = "添加",notes = "添加用户",produces = MediaType.APPLICATION_JSON_VALUE)
    public JsonResult<Void> save(@ApiParam(name = "添加用户对象",value = "传入json格式",required = true) @RequestBody SysUserEntity user) {
        //校验
        validate(user, AddGroup.class);
        // Reached only after validate has accepted the entity and confirmed a non-empty role ID
        // list.
        sysUserService.add(user);
        return JsonResult.ok();
    }


    /**
     * 修改用户
     */
    @SysLog("修改用户")
    @PostMapping("/update")
    @RequiresPermissions("sys:user:update")
    @ApiOperation(value = "修改",notes = "修改用户",produces = MediaType.APPLICATION_JSON_VALUE)
    public JsonResult<Void> update(@ApiParam(name = "修改用户对象",value = "传入json格式",required = true)  @RequestBody SysUserEntity user) {

        //校验
        validate(user, UpdateGroup.class);
        // Same role requirement as save, but field rules come from the update group.
        sysUserService.update(user);
        return JsonResult.ok();
    }

    /**
     * 删除用户
     */
    @SysLog("删除用户")
    @PostMapping("/delete")
    @RequiresPermissions("sys:user:delete")
    @ApiOperation(value = "删除",notes = "删除用户",produces = MediaType.APPLICATION_JSON_VALUE)
    @ApiImplicitParam(name = "userIds", value="用户ID",paramType = "body",required=true, dataType = "array")
    public JsonResult<Void> delete(@RequestBody String[] userIds) {
        // Any protected ID rejects the whole batch, so ["1","5"] deletes nothing. User "1" is
        // checked first, so it gets the administrator message even if it is also the caller.
        if (ArrayUtils.contains(userIds, "1")) {
            return JsonResult.error("系统管理员不能删除");
        }
        // The caller's ID is compared as a string against the requested IDs, so users cannot
        // delete themselves.
        if (ArrayUtils.contains(userIds, getUserId())) {
            return JsonResult.error("当前用户不能删除");
        }
        sysUserService.deleteBatch(userIds);
        return JsonResult.ok();
    }

    /**
     * 禁用用户
     */
    @SysLog("禁用用户")
    @PostMapping("/lock")
    @RequiresPermissions("sys:user:lock")
    @ApiOperation(value = "禁用",notes = "禁用用户",produces = MediaType.APPLICATION_JSON_VALUE)
    @ApiImplicitParam(name = "userIds", value="用户ID",paramType = "body",required=true, dataType = "array")
    public JsonResult<Void> lock(@RequestBody String[] userIds) {
        // Same two guards as delete, so user "1" and the caller are never locked through this
        // endpoint.
        if (ArrayUtils.contains(userIds, "1")) {
            return JsonResult.error("系统管理员不能禁用");
        }
        if (ArrayUtils.contains(userIds, getUserId())) {
            return JsonResult.error("当前用户不能禁用");
        }
        sysUserService.locks(userIds);
        return JsonResult.ok();
    }

    /**
     * 激活用户
     */
    @SysLog("解锁用户")
    @PostMapping("/unlock")
    @RequiresPermissions("sys:user:unlock")
    @ApiOperation(value = "解锁",notes = "解锁用户",produces = MediaType.APPLICATION_JSON_VALUE)
    @ApiImplicitParam(name = "userIds", value="用户ID",paramType = "body",required=true, dataType = "array")
    public JsonResult<Void> unlock(@RequestBody String[] userIds) {
        // Unlike lock, no IDs are excluded; any listed user is unlocked.
        sysUserService.unlocks(userIds);
        return JsonResult.ok();
    }

    /**
     * 注册用户
     */
    @PostMapping("/reg")
    @ApiOperation(value = "注册",notes = "注册用户",produces = MediaType.APPLICATION_JSON_VALUE)
    public JsonResult<TokenForm> reg(@ApiParam(name = "注册用户对象",value = "传入json格式",required = true) @RequestBody SysRegForm regForm) {
        // Captcha is checked against the UUID it was issued under; on failure no user is created.
        boolean captcha = sysCaptchaService.validate(regForm.getUuid(), regForm.getCaptcha());
        if (!captcha) {
            return JsonResult.error("验证码不正确");
        }
        // Client-supplied status and roles are overwritten: every registered user starts in NORMAL
        // status with only role "25".
        regForm.setStatus(SysUserEntity.NORMAL);
        regForm.setRoleIdList(Lists.newArrayList("25"));
        // The token is built from the form's user ID and username after add, so registration also
        // logs the new user in.
        sysUserService.add(regForm);
        //用户登录
        return sysUserTokenService.createToken(regForm.getUserId(), regForm.getUsername());
    }



    /**
     * 导出模板
     */
    @SysLog("导出用户模板")
    @RequestMapping("/export/template")
    @ApiOperation(value = "导出模板", notes = "导出模板",produces = MediaType.APPLICATION_JSON_VALUE)
    public void exportTemplate(HttpServletResponse response, HttpServletRequest request, ModelMap map) throws IOException, InterruptedException {
        // A single sample row shows the expected columns; its comma-separated role names use the
        // same format that importUser splits on.
        List<SysUserTemplate> userList = Lists.newArrayList();
        SysUserTemplate user = new SysUserTemplate();
        user.setUsername("test");
        user.setEmail("10000000000@mail.example");
        user.setMobile("10000000000");
        user.setPassword("000000");
        user.setStatus(SysUserEntity.NORMAL);
        user.setRoleName("普通用户1,普通用户2");
        userList.add(user);

        // The timestamp suffix gives each download a distinct file name.
        ExcelUtils.exportData(response, request, map, "用户信息模板" + System.currentTimeMillis(),
                "用户信息", userList, SysUserTemplate.class);
    }

    /**
     * 导出用户
     */
    @RequestMapping("/export")
    @RequiresPermissions("sys:user:save")
    @ApiOperation(value = "导出", notes = "导出用户",produces = MediaType.APPLICATION_JSON_VALUE)
    public void export(HttpServletResponse response, HttpServletRequest request, ModelMap map) throws IOException, InterruptedException {
        logger.info("导出");
        // Passing null fetches all users with no paging, so export size grows with the user table.
        List<SysUserEntity> userList = sysUserService.list(null);


        for (SysUserEntity user : userList) {
            //设置角色名字
            List<SysRoleEntity> roList = roleService.queryRoleList(user.getUserId());
            List<String> roleNameList = Lists.newArrayList();
            // Unlike list, blank role names are kept here, so roles "A", "", "B" give "A,,B" in
            // the sheet.
            for (SysRoleEntity role : roList) {
                roleNameList.add(role.getRoleName());
            }
            user.setRoleName(Joiner.on(",").join(roleNameList));
        }

        // Columns come from SysUserEntity, so export and import (SysUserTemplate) may not share
        // the same layout.
        ExcelUtils.exportData(response, request, map, "用户信息" + System.currentTimeMillis(),
                "用户信息", userList, SysUserEntity.class);
    }

    /**
     * 导入用户
     */
    @RequestMapping("/import")
    @RequiresPermissions("sys:user:save")
    @ApiOperation(value = "导入", notes = "导入用户",produces = MediaType.APPLICATION_JSON_VALUE)
    public JsonResult<String> importUser(@RequestParam("file") MultipartFile file) throws Exception {
        // Each spreadsheet row is mapped onto a SysUserTemplate by ExcelUtils.
        List<SysUserTemplate> templateUserList = ExcelUtils.importData(file, SysUserTemplate.class);

        // A null or empty result aborts the import with an exception before any roles or users are
        // touched.
        if (templateUserList == null || templateUserList.size() == 0) {
            throw new EIPException("导入失败,导出数据为空");
        }

        // 获取所有角色

        List<SysRoleEntity> roleList = roleService.list();
        // Role names are the lookup keys; if two roles share a name, the one listed later wins.
        Map<String, SysRoleEntity> roleMap = Maps.newHashMap();
        for (SysRoleEntity role : roleList) {
            roleMap.put(role.getRoleName(), role);
        }

        List<SysUserEntity> userList = Lists.newArrayList();
        for (SysUserTemplate userTemplate : templateUserList) {
            SysUserEntity user = new SysUserEntity();
            // Commons BeanUtils takes the destination first, so template fields are copied into
            // the new entity.
            BeanUtils.copyProperties(user,userTemplate);

            // A fresh mutable list is set so the role IDs found below can be appended.
            user.setRoleIdList(Lists.newArrayList());
            // Any bad row throws before importExcel runs, so this method never passes a partial
            // batch to the service.
            if (StringUtils.isEmpty(userTemplate.getUsername())) {
                throw new EIPException("导入失败,用户名不能为空");
            }
            if (StringUtils.isEmpty(userTemplate.getRoleName())) {
                throw new EIPException("角色不能为空");
            }

            // Names are split on commas without trimming: "A, B" yields " B", which must match a
            // role name exactly or the import fails.
            Iterable<String> roleNameList = Splitter.on(",").split(userTemplate.getRoleName());
            for (String name : roleNameList) {
                if (roleMap.get(name) == null) {
                    throw new EIPException("不存在" + name + "角色");
                }
                SysRoleEntity role = roleMap.get(name);
                user.getRoleIdList().add(role.getRoleId());
            }
            // Rows with no password get "000000", the same value shown in the template.
            if (StringUtils.isEmpty(user.getPassword())) {
                user.setPassword("000000");
            }
            userList.add(user);
        }
        // All users are handed over in one call only after every row has passed the checks above.
        sysUserService.importExcel(userList);
        return JsonResult.ok();
    }

    /**
     * 验证参数是否正确
     */
    private void validate(SysUserEntity user, Class<?>... groups) {
        // Field rules for the given groups are checked first, then the role list must be non-null
        // and non-empty; otherwise an EIPException asks for at least one role.
        ValidatorUtils.validateEntity(user, groups);

        List<String> roleIdList = user.getRoleIdList();
        if (roleIdList != null && roleIdList.size() != 0) {
            return;
        }
        throw new EIPException("请至少选择一个角色");
    }
}
