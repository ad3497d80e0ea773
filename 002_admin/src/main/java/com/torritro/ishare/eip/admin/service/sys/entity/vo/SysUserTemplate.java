/*
 * Describes the columns of the user import and export sheet for easypoi, including a password
 * column and the status words that replace maps to 0 and 1; it has no database mapping.
 */
package com.torritro.ishare.eip.admin.service.sys.entity.vo;

import cn.afterturn.easypoi.excel.annotation.Excel;

import java.io.Serializable;

import lombok.Data;

/**
 * 用户导入导出模板
 */
@Data
public class SysUserTemplate implements Serializable {
	private static final long serialVersionUID = 1L;

	@Excel(name = "用户名")
	private String username;

	@Excel(name = "密码")
	private String password;

	@Excel(name = "邮箱")
	private String email;

	@Excel(name = "手机号")
	private String mobile;

	@Excel(name = "状态", replace = {"锁定_0", "正常_1"})
	private Integer status;

	@Excel(name = "角色")
	private String roleName;
}
