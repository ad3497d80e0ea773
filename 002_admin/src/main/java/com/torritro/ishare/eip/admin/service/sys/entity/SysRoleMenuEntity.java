/*
 * Maps one row of sys_role_menu, linking one role to one menu, with its own generated string key
 * and a flag for full or half selection.
 */
package com.torritro.ishare.eip.admin.service.sys.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 角色与菜单对应关系
 */
@TableName("sys_role_menu")
@Data
public class SysRoleMenuEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	@TableId(type = IdType.ID_WORKER_STR)
	private String id;

	private String roleId;

	private String menuId;

	/** 1:选中,0:半选中 */
	private Integer checked;
}
