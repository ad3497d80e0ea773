/*
 * Stores the system theme as one dictionary entry: the request form is validated, serialized to
 * JSON with Gson, and saved under the dictionary type "THEME_INFO". The type and its entry are
 * created on first use and overwritten on later calls, so there is only one theme record to read
 * back.
 */
package com.torritro.ishare.eip.admin.rest.sys.controller;

import com.google.gson.Gson;
import com.torritro.ishare.eip.admin.common.validator.ValidatorUtils;
import com.torritro.ishare.eip.admin.common.validator.group.AddGroup;
import com.torritro.ishare.eip.admin.common.validator.group.UpdateGroup;
import com.torritro.ishare.eip.admin.controller.AbstractController;
import com.torritro.ishare.eip.admin.service.sys.entity.SysDictEntity;
import com.torritro.ishare.eip.admin.service.sys.entity.SysDictTypeEntity;
import com.torritro.ishare.eip.admin.service.sys.form.JsonResult;
import com.torritro.ishare.eip.admin.service.sys.form.SysDictForm;
import com.torritro.ishare.eip.admin.service.sys.form.ThemeForm;
import com.torritro.ishare.eip.admin.service.sys.service.SysDictService;
import com.torritro.ishare.eip.admin.service.sys.service.SysDictTypeService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 皮肤管理
 */
@RestController
@RequestMapping("/theme")
@Api(tags = "皮肤管理")
public class SysThemeController extends AbstractController{

    @Autowired
    private SysDictService dictService;
    @Autowired
    private SysDictTypeService dictTypeService;

    @PostMapping("/update")
    @ApiOperation(value = "更新系统皮肤",notes = "更新系统皮肤",produces=MediaType.APPLICATION_JSON_VALUE)
    public JsonResult<Void> update(@ApiParam(name = "系统皮肤对象",value = "传入json格式",required = true)@RequestBody ThemeForm info){
        // Validation runs against both the add and update groups because the same request may
        // create or overwrite the record.
        ValidatorUtils.validateEntity(info, AddGroup.class, UpdateGroup.class);
        // The whole form becomes the stored value, so any field added to ThemeForm is persisted
        // without changes here.
        String value = new Gson().toJson(info);
        String dictType = "THEME_INFO";
        SysDictTypeEntity dictTypeEntity = dictTypeService.queryByType(dictType);
        if(dictTypeEntity==null){
            dictTypeEntity = new SysDictTypeEntity(dictType);
            dictTypeService.save(dictTypeEntity);
        }
        // The entry is looked up by type only, so the first entry of this type is the one kept in
        // step with the theme.
        SysDictEntity config = dictService.queryOneByDictType(dictType);
        if(config==null){
            config = new SysDictEntity(null,dictTypeEntity.getId(),dictType,value,"系统主题配置",999);
            dictService.add(new SysDictForm(config));
        }
        // Control falls through after the add branch as well, so a brand-new entry is added and
        // then updated with the same JSON.
        config.setParamValue(value);
        dictService.update(new SysDictForm(config));
        return JsonResult.ok();
    }
}
