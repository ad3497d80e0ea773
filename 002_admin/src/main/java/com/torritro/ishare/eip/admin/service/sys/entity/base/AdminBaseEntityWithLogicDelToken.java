/*
 * Holds logical-delete columns shared by admin entities.
 */
package com.torritro.ishare.eip.admin.service.sys.entity.base;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableLogic;

import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

@Data
public class AdminBaseEntityWithLogicDelToken {

	/**
	 * 数据删除的token
	 */
	@TableField(fill = FieldFill.INSERT_UPDATE)
	@ApiModelProperty(notes = "删除的token,删除后将自动填充为该实体的主键值", hidden = true)
	private String delToken;

	/**
	 * MyBatis-Plus turns deletes into updates of this flag and hides flagged rows; 0 is the
	 * documented normal value.
	 */
	@TableLogic
	@ApiModelProperty(notes = "删除标识(0：正常，1：删除)", hidden = true)
	private Integer delFlag = 0;

}
