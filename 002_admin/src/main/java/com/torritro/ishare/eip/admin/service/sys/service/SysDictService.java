package com.torritro.ishare.eip.admin.service.sys.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.torritro.ishare.eip.admin.common.utils.MapUtils;
import com.torritro.ishare.eip.admin.service.sys.entity.SysDictEntity;
import com.torritro.ishare.eip.admin.service.sys.form.SysDictForm;
import com.torritro.ishare.eip.admin.service.sys.page.PageUtils;

import java.util.List;

/**
 * 数据字典
 */
public interface SysDictService extends IService<SysDictEntity> {

    /**
     * 分页排序
     */
    PageUtils<SysDictEntity> queryPage(MapUtils params);

    /**
     * 新增字典
     */
    void add(SysDictForm sysDictForm);

    /**
     * 修改字典
     */
    void update(SysDictForm sysDictForm);

    /**
     * 批量删除字典
     */
    void deleteBatch(String[] ids);

    /**
     * 根据dictTypeId删除字典
     */
    void deleteByDictTypeId(String dictTypeId);

    /**
     * 根据dictTypeId获取字典列表
     */
    List<SysDictEntity> queryByDictTypeId(String dictTypeId);

    /**
     * 根据type获取字典列表
     */
    List<SysDictEntity> queryByDictType(String type);
    <T> List<T> queryByDictType(String type, Class<T> clazz);

    /**
     * 根据type获取单个字典
     */
    SysDictEntity queryOneByDictType(String type);
    <T> T queryOneByDictType(String type, Class<T> clazz);

    /**
     * 根据key和type获取字典
     */
    SysDictEntity queryByKey(String type, String key);

    /**根据key和type获取value值*/
    String queryValueByKey(String type, String key);
    <T> T queryByKey(String type, String key, Class<T> clazz);
}
