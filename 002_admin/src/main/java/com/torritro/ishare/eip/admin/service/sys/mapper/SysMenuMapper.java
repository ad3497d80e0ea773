package com.torritro.ishare.eip.admin.service.sys.mapper;

import com.torritro.ishare.eip.admin.service.sys.entity.SysMenuEntity;

import org.apache.ibatis.annotations.Mapper;

/**
 * 菜单管理
 */
@Mapper
public interface SysMenuMapper extends AdminBaseMapper<SysMenuEntity> {
	
}
