/*
 * Maps a row of sys_role and carries, outside the table, the menu selections used when a role is
 * saved or shown. Besides the inherited fields, only roleId, roleName, remark and createTime are
 * columns here; exist = false excludes the three lists from SQL.
 */
package com.torritro.ishare.eip.admin.service.sys.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.torritro.ishare.eip.admin.service.sys.entity.base.AdminBaseEntityWithLogicDelToken;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.validation.constraints.NotBlank;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 角色
 */
@TableName("sys_role")
@ApiModel
@Data
@EqualsAndHashCode(callSuper = true)
public class SysRoleEntity extends AdminBaseEntityWithLogicDelToken implements Serializable {
	private static final long serialVersionUID = 1L;

	@TableId(type = IdType.ID_WORKER_STR)
	@ApiModelProperty(notes = "角色ID")
	private String roleId;

	/**
	 * Bean validation rejects a role whose name is null, empty or only whitespace.
	 */
	@NotBlank(message = "角色名称不能为空")
	@ApiModelProperty(notes = "角色名称")
	private String roleName;

	@ApiModelProperty(notes = "备注")
	private String remark;

	@ApiModelProperty(notes = "创建时间")
	private Date createTime;

	@TableField(exist = false)
	@ApiModelProperty(notes = "菜单ID列表")
	private List<String> menuIdList;

	/**
	 * Half-checked menus are listed apart from menuIdList, in line with the two checked values 1
	 * and 0 of SysRoleMenuEntity.
	 */
	@TableField(exist = false)
	@ApiModelProperty(notes = "半选中的菜单ID列表")
	private List<String> halfCheckedMenuIdList;

	@TableField(exist = false)
	@ApiModelProperty(notes = "角色菜单关系")
	private List<SysRoleMenuEntity> roleMenuList;
}
