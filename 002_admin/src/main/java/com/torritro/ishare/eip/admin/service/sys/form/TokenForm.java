/*
 * Returns the login token with its lifetime in seconds; the all-arguments constructor takes the
 * token first, then expire.
 */
package com.torritro.ishare.eip.admin.service.sys.form;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 登录后返回的token
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@ApiModel
public class TokenForm {
    @ApiModelProperty(notes = "token")
    private String token;

    @ApiModelProperty(notes = "过期时间(秒)")
    private int expire;
}
