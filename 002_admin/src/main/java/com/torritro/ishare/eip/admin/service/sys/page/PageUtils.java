/*
 * Copies a MyBatis-Plus page result into a serialisable response object holding the total, the
 * page size, the page count, the current page and the records.
 */
package com.torritro.ishare.eip.admin.service.sys.page;

import com.baomidou.mybatisplus.core.metadata.IPage;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 分页结果
 */
@Data
@ApiModel
public class PageUtils<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	@ApiModelProperty(notes = "总记录数")
	private long totalCount;
	@ApiModelProperty(notes = "每页记录数")
	private long pageSize;
	@ApiModelProperty(notes = "总页数")
	private long totalPage;
	@ApiModelProperty(notes = "当前页数")
	private long currPage;
	@ApiModelProperty(notes = "列表数据")
	private List<T> list;

	/**
	 * Values are copied once at construction; totalPage comes from getPages, so 21 records at size
	 * 10 give 3.
	 */
	public PageUtils(IPage<T> page) {
		this.list = page.getRecords();
		this.totalCount = page.getTotal();
		this.pageSize = page.getSize();
		this.currPage = page.getCurrent();
		this.totalPage = page.getPages();
	}
}
