/*
 * Maps one row of the sys_log table to a Lombok data object that MyBatis-Plus reads and writes and
 * Swagger documents. Each object records one user operation: who did it, which method ran with
 * which parameters, how long it took, and from which address and URI.
 */
package com.torritro.ishare.eip.admin.service.sys.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 系统操作日志
 */
@TableName("sys_log")
@ApiModel
@Data
public class SysLogEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The key is a string that MyBatis-Plus generates on insert when the field is still empty.
	 */
	@TableId(type = IdType.ID_WORKER_STR)
	private String id;

	@ApiModelProperty(notes = "用户ID")
	private String userId;

	@ApiModelProperty(notes = "用户名")
	private String username;

	@ApiModelProperty(notes = "用户操作")
	private String operation;

	@ApiModelProperty(notes = "日志类型")
	private Integer type;

	@ApiModelProperty(notes = "请求方法")
	private String method;

	@ApiModelProperty(notes = "请求参数")
	private String params;

	@ApiModelProperty(notes = "执行时长(毫秒)")
	private Long time;

	@ApiModelProperty(notes = "IP地址")
	private String ip;

	@ApiModelProperty(notes = "请求URI")
	private String requestUri;

	@ApiModelProperty(notes = "创建时间")
	private Date createTime;
}
