/*
 * Extends the user entity with the captcha uuid and answer for registration. exist = false keeps
 * these two fields out of SQL if the form is saved as a user, and Lombok equality also compares
 * the inherited fields.
 */
package com.torritro.ishare.eip.admin.service.sys.form;

import com.baomidou.mybatisplus.annotation.TableField;
import com.torritro.ishare.eip.admin.service.sys.entity.SysUserEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 注册表单
 */
@SuppressWarnings("serial")
@Data
@EqualsAndHashCode(callSuper = true)
@ApiModel
public class SysRegForm extends SysUserEntity {
    @TableField(exist = false)
    @ApiModelProperty(notes = "验证码uuid")
    private String uuid;

    @TableField(exist = false)
    @ApiModelProperty(notes = "验证码")
    private String captcha;
}
