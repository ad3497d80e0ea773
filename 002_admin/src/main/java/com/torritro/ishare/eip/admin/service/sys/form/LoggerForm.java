/*
 * Carries a package name prefix and a log level as two strings, serializable and documented for
 * Swagger.
 */
package com.torritro.ishare.eip.admin.service.sys.form;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 日志表单
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@ApiModel
public class LoggerForm implements Serializable {
    private static final long serialVersionUID = 1L;
    @ApiModelProperty(notes = "包名前缀")
    private String packagePreffix;

    /**
     * Held as plain text; nothing here limits it to known level names.
     */
    @ApiModelProperty(notes = "日志级别")
    private String level;
}
