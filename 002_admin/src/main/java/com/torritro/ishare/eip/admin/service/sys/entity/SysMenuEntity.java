/*
 * Maps a row of sys_menu on top of a shared base entity, and adds fields that exist only in memory
 * for building menu trees. parentId links rows into a tree. parentName, list and children are
 * marked as not being columns, so MyBatis-Plus leaves them out of SQL and code must set them after
 * a query.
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
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 菜单
 */
@TableName("sys_menu")
@ApiModel
@Data
@EqualsAndHashCode(callSuper = true)
public class SysMenuEntity extends AdminBaseEntityWithLogicDelToken implements Serializable {
	private static final long serialVersionUID = 1L;

	@TableId(type = IdType.ID_WORKER_STR)
	@ApiModelProperty(notes = "菜单ID")
	private String menuId;

	@ApiModelProperty(notes = "父菜单ID,一级菜单为0")
	private String parentId;

	@TableField(exist = false)
	@ApiModelProperty(notes = "父菜单名称")
	private String parentName;

	@ApiModelProperty(notes = "菜单名称")
	private String name;

	@ApiModelProperty(notes = "菜单URL")
	private String url;

	/**
	 * One row may hold several permissions separated by commas; ShiroServiceImpl splits and trims
	 * them into single permissions.
	 */
	@ApiModelProperty(notes = "授权(多个用逗号分隔,如:user:list,user:create)")
	private String perms;

	@ApiModelProperty(notes = "类型(0:目录,1:菜单,2:按钮)")
	private Integer type;

	@ApiModelProperty(notes = "菜单图标")
	private String icon;

	@ApiModelProperty(notes = "排序")
	private Integer orderNum;

	/**
	 * New objects start with status 0, the normal state, so an insert that sets no status stores 0
	 * rather than leaving the column empty.
	 */
	@ApiModelProperty(notes = "状态(-1:隐藏,0:正常)")
	private Integer status = 0;

	/**
	 * list and children both hold child menus; since exist = false keeps them out of queries, a
	 * freshly loaded menu has both as null.
	 */
	@TableField(exist = false)
	@ApiModelProperty(notes = "子菜单(导航)")
	private List<SysMenuEntity> list;

	@TableField(exist = false)
	@ApiModelProperty(notes = "子菜单(树)")
	private List<SysMenuEntity> children;
}
