/*
 * Carries a login request: a username that may also be an email or mobile number, the password,
 * and a captcha answer with the uuid of its challenge.
 */
package com.torritro.ishare.eip.admin.service.sys.form;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

/**
 * 登录表单
 */
@Data
@ApiModel
public class SysLoginForm {
    @ApiModelProperty(notes = "用户名、邮箱或手机号")
    private String username;

    @ApiModelProperty(notes = "密码")
    private String password;

    @ApiModelProperty(notes = "验证码")
    private String captcha;

    @ApiModelProperty(notes = "验证码uuid")
    private String uuid;
}
