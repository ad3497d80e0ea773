/*
 * Stores the whole SysInfoForm as a single JSON string in one dictionary entry under the SYS_INFO
 * type, using the same dictionary services. The save handler first makes sure the SYS_INFO type
 * exists. It then adds the entry if none is found, or overwrites its value if one is.
 */
package com.torritro.ishare.eip.admin.rest.sys.controller;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torritro.ishare.eip.admin.controller.AbstractController;
import com.torritro.ishare.eip.admin.service.sys.entity.SysDictEntity;
import com.torritro.ishare.eip.admin.service.sys.entity.SysDictTypeEntity;
import com.torritro.ishare.eip.admin.service.sys.form.JsonResult;
import com.torritro.ishare.eip.admin.service.sys.form.SysDictForm;
import com.torritro.ishare.eip.admin.service.sys.form.SysInfoForm;
import com.torritro.ishare.eip.admin.service.sys.service.SysDictService;
import com.torritro.ishare.eip.admin.service.sys.service.SysDictTypeService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/sys/info")
@Api(tags = "系统信息")
public class SysInfoController extends AbstractController {
    @Autowired
    private SysDictService dictService;
    @Autowired
    private SysDictTypeService dictTypeService;

    @PostMapping("/save")
    @RequiresPermissions("sys:info:edit")
    @ApiOperation(value = "保存", notes = "保存系统信息", produces = MediaType.APPLICATION_JSON_VALUE)
    public JsonResult<Void> sysInfoSave(@ApiParam(name = "系统配置对象", value = "传入json格式", required = true) @RequestBody SysInfoForm info) throws Exception {
        // The type lookup comes first, since a new entry needs the type's id.
        SysDictTypeEntity dictTypeEntity = dictTypeService.queryByType("SYS_INFO");
        if (dictTypeEntity == null) {
            dictTypeEntity = new SysDictTypeEntity("SYS_INFO");
            // Saved here, before the entry is built, because the new entry takes
            // dictTypeEntity.getId().
            dictTypeService.save(dictTypeEntity);
        }

        SysDictEntity dictEntity = dictService.queryOneByDictType("SYS_INFO");
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String value = gson.toJson(info);
        if (dictEntity == null) {
            // First save: the entry is built with a null first argument, the type id, the code
            // SYS_INFO, the JSON value, a description and 998, and the method returns right after
            // adding it.
            dictEntity = new SysDictEntity(null, dictTypeEntity.getId(), "SYS_INFO", value, "系统基础信息配置", 998);
            dictService.add(new SysDictForm(dictEntity));
            return JsonResult.ok();
        }

        // Later saves replace only paramValue; the other fields of the found entry are kept and
        // sent back through update.
        dictEntity.setParamValue(value);
        dictService.update(new SysDictForm(dictEntity));

        return JsonResult.ok();
    }

}
