package com.torritro.ishare.eip.admin.service.sys.mapper;

import com.torritro.ishare.eip.admin.service.sys.entity.SysDictTypeEntity;

import org.apache.ibatis.annotations.Mapper;

/**
 * 数据字典类型
 */
@Mapper
public interface SysDictTypeMapper extends AdminBaseMapper<SysDictTypeEntity> {
	
}
