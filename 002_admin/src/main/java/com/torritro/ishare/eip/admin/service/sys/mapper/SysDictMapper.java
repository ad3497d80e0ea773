package com.torritro.ishare.eip.admin.service.sys.mapper;

import com.torritro.ishare.eip.admin.service.sys.entity.SysDictEntity;

import org.apache.ibatis.annotations.Mapper;

/**
 * 数据字典
 */
@Mapper
public interface SysDictMapper extends AdminBaseMapper<SysDictEntity> {
	
}
