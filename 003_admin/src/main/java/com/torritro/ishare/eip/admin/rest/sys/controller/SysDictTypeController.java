/*
 * Serves the dictionary-type endpoints under /sys/dict/type: an unpaged list of all types, lookup
 * by id, add, update and batch delete, each behind its own sys:dict_type permission. Each handler
 * makes one call to SysDictTypeService and wraps the result in JsonResult. Add and update check
 * the entity only with ValidatorUtils and apply no extra rule beyond it.
 */
package com.torritro.ishare.eip.admin.rest.sys.controller;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.torritro.ishare.eip.admin.common.validator.ValidatorUtils;
import com.torritro.ishare.eip.admin.controller.AbstractController;
import com.torritro.ishare.eip.admin.service.sys.annotation.SysLog;
import com.torritro.ishare.eip.admin.service.sys.entity.SysDictTypeEntity;
import com.torritro.ishare.eip.admin.service.sys.form.JsonResult;
import com.torritro.ishare.eip.admin.service.sys.service.SysDictTypeService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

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
 * 业务字典类型
 */
@RestController
@RequestMapping("/sys/dict/type")
@Api(tags = "业务字典类型")
public class SysDictTypeController extends AbstractController {
    /**
     * The only collaborator; all reads and writes go through it.
     */
    @Autowired
    private SysDictTypeService dictTypeService;

    /**
     * 列表
     */
    @GetMapping("/select")
    @RequiresPermissions("sys:dict_type:select")
    @ApiOperation(value = "选择业务字典类型", notes = "展示所有的业务字典类型", produces = MediaType.APPLICATION_JSON_VALUE)
    public JsonResult<List<SysDictTypeEntity>> select() {
        // A QueryWrapper with no condition plus orderByAsc returns every row sorted by the type
        // column, with no paging, e.g. types B, A, C come back as A, B, C.
        List<SysDictTypeEntity> list = dictTypeService.list(new QueryWrapper<SysDictTypeEntity>().orderByAsc("type"));
        return JsonResult.ok().put(list);
    }

    /**
     * 信息
     */
    @GetMapping("/info/{id}")
    @RequiresPermissions("sys:dict_type:info")
    @ApiOperation(value = "详情", notes = "获取指定类型的详细信息", produces = MediaType.APPLICATION_JSON_VALUE)
    public JsonResult<SysDictTypeEntity> info(@PathVariable("id") String id) {
        // The path id is passed on as a string without conversion.
        SysDictTypeEntity dictTypeEntity = dictTypeService.getById(id);
        return JsonResult.ok().put(dictTypeEntity);
    }

    /**
     * 保存
     */
    @SysLog("保存业务字典类型")
    @PostMapping("/save")
    @RequiresPermissions("sys:dict_type:save")
    @ApiOperation(value = "添加", notes = "添加业务字典类型信息", produces = MediaType.APPLICATION_JSON_VALUE)
    public JsonResult<Void> save(@ApiParam(name = "添加业务字典类型对象", value = "传入json格式", required = true) @RequestBody SysDictTypeEntity dictType) {
        // The entity itself is the request body, so bean-validation on its fields is the only
        // check before add.
        ValidatorUtils.validateEntity(dictType);
        dictTypeService.add(dictType);
        return JsonResult.ok();
    }

    /**
     * 修改
     */
    @SysLog("修改业务字典类型")
    @PostMapping("/update")
    @RequiresPermissions("sys:dict_type:update")
    @ApiOperation(value = "修改", notes = "修改业务字典类型信息", produces = MediaType.APPLICATION_JSON_VALUE)
    public JsonResult<Void> update(@ApiParam(name = "修改业务字典类型对象", value = "传入json格式", required = true) @RequestBody SysDictTypeEntity dictType) {
        // Same validation as save before update is called.
        ValidatorUtils.validateEntity(dictType);
        dictTypeService.update(dictType);
        return JsonResult.ok();
    }

    /**
     * 删除
     */
    @SysLog("删除业务字典类型")
    @PostMapping("/delete")
    @RequiresPermissions("sys:dict_type:delete")
    @ApiOperation(value = "删除", notes = "删除业务字典类型对象", produces = MediaType.APPLICATION_JSON_VALUE)
    public JsonResult<Void> delete(@RequestBody String[] ids) {
        // Expects a JSON array of id strings and deletes them all in one batch call.
        dictTypeService.deleteBatch(ids);
        return JsonResult.ok();
    }

}
