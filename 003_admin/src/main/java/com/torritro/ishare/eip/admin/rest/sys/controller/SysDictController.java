/*
 * Serves the business-dictionary endpoints under /sys/dict: paged list, lookup by id, add, update
 * and batch delete, each gated by its own Shiro sys:dict permission. The handlers pass straight
 * through to SysDictService and wrap the outcome in JsonResult. Save and update first run
 * validate, which combines the bean-validation rules with a check that the form names its
 * dictionary type either by id or by type code. Save, update and delete are also tagged with
 * SysLog descriptions.
 */
package com.torritro.ishare.eip.admin.rest.sys.controller;

import com.torritro.ishare.eip.admin.common.exception.EIPException;
import com.torritro.ishare.eip.admin.common.utils.MapUtils;
import com.torritro.ishare.eip.admin.common.validator.ValidatorUtils;
import com.torritro.ishare.eip.admin.controller.AbstractController;
import com.torritro.ishare.eip.admin.service.sys.annotation.SysLog;
import com.torritro.ishare.eip.admin.service.sys.entity.SysDictEntity;
import com.torritro.ishare.eip.admin.service.sys.form.JsonResult;
import com.torritro.ishare.eip.admin.service.sys.form.SysDictForm;
import com.torritro.ishare.eip.admin.service.sys.page.PageUtils;
import com.torritro.ishare.eip.admin.service.sys.service.SysDictService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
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
 * 业务字典
 */
@RestController
@RequestMapping("/sys/dict")
@Api(tags = "业务字典")
public class SysDictController extends AbstractController {
    /**
     * Service that does all querying and writing; the controller keeps no state of its own.
     */
    @Autowired
    private SysDictService dictService;

    /**
     * 列表
     */
    @GetMapping("/list")
    @RequiresPermissions("sys:dict:list")
    @ApiOperation(value = "列表", notes = "分页查询业务字典列表", produces = MediaType.APPLICATION_JSON_VALUE)
    @ApiImplicitParams({ @ApiImplicitParam(name = "page", value = "页码", paramType = "query", required = true, dataType = "int"), //
            @ApiImplicitParam(name = "limit", value = "每页条数", paramType = "query", required = true, dataType = "int"), //
            @ApiImplicitParam(name = "sidx", value = "排序字段", paramType = "query", dataType = "string"), //
            @ApiImplicitParam(name = "order", value = "排序方式，如：asc、desc", paramType = "query", dataType = "string"), //
            @ApiImplicitParam(name = "dictTypeId", value = "业务字典ID", paramType = "query", dataType = "int"), //
            @ApiImplicitParam(name = "searchKey", value = "查询条件", paramType = "query", dataType = "string")})
    public JsonResult<PageUtils<SysDictEntity>> list(@ApiIgnore @RequestParam Map<String, Object> params) {
        // Query parameters arrive in one raw map, which MapUtils.getInstance wraps before it is
        // handed to queryPage. The documented keys are page and limit, which are required, and
        // sidx, order, dictTypeId and searchKey, which are optional.
        PageUtils<SysDictEntity> page = dictService.queryPage(MapUtils.getInstance(params));
        return JsonResult.ok().put(page);
    }

    /**
     * 信息
     */
    @GetMapping("/info/{id}")
    @RequiresPermissions("sys:dict:info")
    @ApiOperation(value = "详情", notes = "获取指定ID的详细信息", produces = MediaType.APPLICATION_JSON_VALUE)
    public JsonResult<SysDictEntity> info(@PathVariable("id") String id) {
        // The id stays a string exactly as given in the path and goes to getById unchanged.
        SysDictEntity dictEntity = dictService.getById(id);
        return JsonResult.ok().put(dictEntity);
    }

    /**
     * 保存
     */
    @SysLog("保存业务字典")
    @PostMapping("/save")
    @RequiresPermissions("sys:dict:save")
    @ApiOperation(value = "添加", notes = "添加业务字典信息", produces = MediaType.APPLICATION_JSON_VALUE)
    public JsonResult<Void> save(@ApiParam(name = "添加业务字典对象", value = "传入json格式", required = true) @RequestBody SysDictForm dict) {
        // Validation comes first, so an invalid form throws before add is reached and nothing is
        // written.
        validate(dict);
        dictService.add(dict);
        return JsonResult.ok();
    }

    /**
     * 修改
     */
    @SysLog("修改业务字典")
    @PostMapping("/update")
    @RequiresPermissions("sys:dict:update")
    @ApiOperation(value = "修改", notes = "修改业务字典信息", produces = MediaType.APPLICATION_JSON_VALUE)
    public JsonResult<Void> update(@ApiParam(name = "修改业务字典类型对象", value = "传入json格式", required = true) @RequestBody SysDictForm dict) {
        // Same check as save, so an update cannot leave both the type id and the type code blank.
        validate(dict);
        dictService.update(dict);
        return JsonResult.ok();
    }

    /**
     * 删除
     */
    @SysLog("删除业务字典")
    @PostMapping("/delete")
    @RequiresPermissions("sys:dict:delete")
    @ApiOperation(value = "删除", notes = "删除业务字典对象", produces = MediaType.APPLICATION_JSON_VALUE)
    public JsonResult<Void> delete(@RequestBody String[] ids) {
        // The body is a JSON array of ids, e.g. ["3","4"], and the whole array goes to deleteBatch
        // in one call.
        dictService.deleteBatch(ids);
        return JsonResult.ok();
    }

    /**
     * Throws rather than returning a flag; isBlank treats null, empty and whitespace-only strings
     * as blank. Example: dictTypeId null and dictType " " throws EIPException, while dictTypeId
     * null with dictType "SYS_INFO" passes, as does a filled dictTypeId with no dictType.
     */
    private void validate(SysDictForm dictEntity) {
        // Annotation-driven checks on the form run before the type rule below.
        ValidatorUtils.validateEntity(dictEntity);
        if (StringUtils.isBlank(dictEntity.getDictTypeId()) && StringUtils.isBlank(dictEntity.getDictType())) {
            throw new EIPException("字典类型不能为空");
        }
    }

}
