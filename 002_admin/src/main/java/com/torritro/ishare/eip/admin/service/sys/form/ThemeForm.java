/*
 * Carries the eight colour values of a system theme, for the navigation bar, the side menu and the
 * content area, each as a string.
 */
package com.torritro.ishare.eip.admin.service.sys.form;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * 系统主题
 */
@Data
@ApiModel
public class ThemeForm {
    @ApiModelProperty(notes = "导航栏背景色")
    @NotBlank(message = "导航栏背景色不能为空")
    private String navBgColor;

    @ApiModelProperty(notes = "导航栏文字色")
    @NotBlank(message = "导航栏文字色不能为空")
    private String navTextColor;

    @ApiModelProperty(notes = "导航栏hover背景色")
    @NotBlank(message = "导航栏hover背景色不能为空")
    private String navHoverBgColor;

    @ApiModelProperty(notes = "菜单背景色")
    @NotBlank(message = "菜单背景色不能为空")
    private String sideBgColor;

    @ApiModelProperty(notes = "菜单文字色")
    @NotBlank(message = "菜单文字色不能为空")
    private String sideTextColor;

    @ApiModelProperty(notes = "菜单激活文字色")
    @NotBlank(message = "菜单激活文字色不能为空")
    private String sideActiveTextColor;

    @ApiModelProperty(notes = "菜单hover背景色")
    @NotBlank(message = "菜单hover背景色不能为空")
    private String sideHoverBgColor;

    /**
     * Any non-blank string passes, so the colour syntax is not checked here.
     */
    @ApiModelProperty(notes = "内容主题色")
    @NotBlank(message = "内容主题色不能为空")
    private String contentColor;
}
