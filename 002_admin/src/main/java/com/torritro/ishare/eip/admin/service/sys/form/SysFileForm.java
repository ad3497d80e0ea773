/*
 * Names one file in a request; StaticResourceUtils reduces the name to its last path part.
 */
package com.torritro.ishare.eip.admin.service.sys.form;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

/**
 * 系统文件
 */
@Data
@ApiModel
public class SysFileForm {
    @ApiModelProperty(notes = "文件名")
    private String name;
}
