/*
 * Holds system display settings from a client: the tab switch, the browser title, and the names
 * and description shown on the home and login pages.
 */
package com.torritro.ishare.eip.admin.service.sys.form;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

/**
 * 设置系统表单
 */
@Data
@ApiModel
public class SysInfoForm {
    /**
     * A Boolean wrapper, so it can be null as well as true or false.
     */
    @ApiModelProperty(notes = "Tab多标签开关(true打开，false关闭)")
    private Boolean tabOpen;

    @ApiModelProperty(notes = "浏览器title")
    private String browserTitle;

    @ApiModelProperty(notes = "系统首页显示的名称")
    private String sysName;

    @ApiModelProperty(notes = "系统登录页显示的名称")
    private String sysLoginName;

    @ApiModelProperty(notes = "系统登录页显示的描述")
    private String sysLoginDesc;
}
