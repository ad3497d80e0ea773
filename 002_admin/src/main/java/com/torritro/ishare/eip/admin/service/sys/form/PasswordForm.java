/*
 * Carries the current and the new password of a password change request, as two plain strings with
 * no validation rules.
 */
package com.torritro.ishare.eip.admin.service.sys.form;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

/**
 * 修改密码表单
 */
@Data
@ApiModel
public class PasswordForm {
    @ApiModelProperty(notes = "原密码")
    private String password;

    @ApiModelProperty(notes = "新密码")
    private String newPassword;
}
