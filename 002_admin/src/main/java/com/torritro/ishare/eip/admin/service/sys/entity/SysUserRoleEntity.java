/*
 * Maps one row of sys_user_role, linking one user to one role, keyed by its own generated string
 * id rather than by the pair.
 */
package com.torritro.ishare.eip.admin.service.sys.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 用户与角色对应关系
 */
@TableName("sys_user_role")
@Data
public class SysUserRoleEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	@TableId(type = IdType.ID_WORKER_STR)
	private String id;

	private String userId;

	private String roleId;
}
