/*
 * Service for dictionary types, extending the MyBatis-Plus generic service with writes, batch
 * deletion by IDs, and lookups keyed by the type string.
 */
package com.torritro.ishare.eip.admin.service.sys.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.torritro.ishare.eip.admin.service.sys.entity.SysDictTypeEntity;

/**
 * 数据字典类型
 */
public interface SysDictTypeService extends IService<SysDictTypeEntity> {

    void add(SysDictTypeEntity sysDictTypeEntity);

    SysDictTypeEntity queryByType(String type);

    String queryIdByType(String type);

    void update(SysDictTypeEntity sysDictTypeEntity);

    void deleteBatch(String[] ids);
}
