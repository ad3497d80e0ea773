/*
 * Maps rows of sys_dict to a MyBatis-Plus entity holding one key/value parameter with its type ID,
 * remark and sort order, plus the inherited logical-delete columns.
 */
package com.torritro.ishare.eip.admin.service.sys.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.torritro.ishare.eip.admin.service.sys.entity.base.AdminBaseEntityWithLogicDelToken;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 系统字典表
 *
 */
@TableName("sys_dict")
@ApiModel
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
  @AllArgsConstructor
public class SysDictEntity extends AdminBaseEntityWithLogicDelToken {

	/**
	 * When the ID is empty on insert, MyBatis-Plus generates a string ID with its worker-ID
	 * generator.
	 */
	@TableId(type = IdType.ID_WORKER_STR)
	@ApiModelProperty(notes = "ID")
	private String id;

	@ApiModelProperty(notes = "参数类型ID")
	private String dictTypeId;

	/**
	 * Blank keys and values are rejected only where this entity is bean-validated.
	 */
	@NotBlank(message = "参数名不能为空")
	@ApiModelProperty(notes = "参数Key")
	private String paramKey;

	@NotBlank(message = "参数值不能为空")
	@ApiModelProperty(notes = "参数Value")
	private String paramValue;

	/**
	 * Marked for filling by the MyBatis-Plus meta-object handler on both insert and update.
	 */
	@TableField(fill = FieldFill.INSERT_UPDATE)
	@ApiModelProperty(notes = "备注")
	private String remark;

	/**
	 * Starts at 0 with the no-argument constructor; the all-argument constructor stores whatever
	 * it is given, including null.
	 */
	@ApiModelProperty(notes = "排序")
	private Integer orderNum = 0;

}
