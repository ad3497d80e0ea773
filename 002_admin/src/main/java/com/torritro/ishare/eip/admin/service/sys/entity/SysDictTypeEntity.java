/*
 * Maps rows of sys_dict_type, holding a dictionary type and a remark, on top of the base entity
 * with its logical-delete fields; equals and hashCode include the base class fields.
 */
package com.torritro.ishare.eip.admin.service.sys.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.torritro.ishare.eip.admin.service.sys.entity.base.AdminBaseEntityWithLogicDelToken;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 系统字典类型表
 */
@TableName("sys_dict_type")
@ApiModel
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class SysDictTypeEntity extends AdminBaseEntityWithLogicDelToken {

	/**
	 * MyBatis-Plus generates a string id on insert when none is set.
	 */
	@TableId(type = IdType.ID_WORKER_STR)
	@ApiModelProperty(notes = "ID")
	private String id;

	/**
	 * Checked when ValidatorUtils runs the default group, which AddGroup and UpdateGroup both
	 * extend.
	 */
	@NotBlank(message = "字典类型不能为空")
	@ApiModelProperty(notes = "字典类型")
	private String type;

	@ApiModelProperty(notes = "备注")
	private String remark;

	/**
	 * Sets only the type; the no-argument constructor is still available.
	 */
	public SysDictTypeEntity(String type) {
		this.type = type;
	}
}
