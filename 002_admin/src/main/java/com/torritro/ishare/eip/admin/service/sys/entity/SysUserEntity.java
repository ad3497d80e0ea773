/*
 * Maps a row of sys_user and serves three uses at once: MyBatis-Plus persistence, bean validation
 * of request bodies, and easypoi Excel export through the @Excel columns. roleIdList and roleName
 * are not columns; roleName appears in the sheet as comma-separated role names. The LOCKED and
 * NORMAL constants are the two status values that OAuth2Realm and the sheet mapping rely on.
 */
package com.torritro.ishare.eip.admin.service.sys.entity;

import cn.afterturn.easypoi.excel.annotation.Excel;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.torritro.ishare.eip.admin.common.validator.group.AddGroup;
import com.torritro.ishare.eip.admin.service.sys.entity.base.AdminBaseEntityWithLogicDelToken;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.validation.constraints.Email;
import javax.validation.constraints.NotBlank;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 系统用户
 */
@TableName("sys_user")
@ApiModel
@Data
@EqualsAndHashCode(callSuper = true)
public class SysUserEntity extends AdminBaseEntityWithLogicDelToken implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 锁定 */
	public static final Integer LOCKED = 0;
	/** 正常 */
	public static final Integer NORMAL = 1;

	@TableId(type = IdType.ID_WORKER_STR)
	@ApiModelProperty(notes = "用户ID")
	private String userId;

	@NotBlank(message = "用户名不能为空")
	@Excel(name = "用户名")
	@ApiModelProperty(notes = "用户名")
	private String username;

	/**
	 * The password is checked only when validation runs with AddGroup, so a default-group
	 * validation, such as on update, accepts a blank password.
	 */
	@NotBlank(message = "密码不能为空", groups = AddGroup.class)
	@ApiModelProperty(notes = "密码")
	private String password;

	@Email(message = "邮箱格式不正确")
	@Excel(name = "邮箱")
	@ApiModelProperty(notes = "邮箱")
	private String email;

	@Excel(name = "手机号")
	@ApiModelProperty(notes = "手机号")
	private String mobile;

	/**
	 * replace shows the stored values 0 and 1 as the Chinese words for locked and normal in the
	 * sheet and maps them back on import, matching LOCKED and NORMAL.
	 */
	@Excel(name = "状态", replace = {"锁定_0", "正常_1"})
	@ApiModelProperty(notes = "状态(0:锁定,1:正常)")
	private Integer status;

	@Excel(name = "创建时间", format = "yyyy-MM-dd HH:mm:ss")
	@ApiModelProperty(notes = "创建时间")
	private Date createTime;

	@TableField(exist = false)
	@ApiModelProperty(notes = "角色ID列表")
	private List<String> roleIdList;

	@TableField(exist = false)
	@Excel(name = "角色")
	@ApiModelProperty(notes = "角色名称,多个以逗号分隔")
	private String roleName;
}
