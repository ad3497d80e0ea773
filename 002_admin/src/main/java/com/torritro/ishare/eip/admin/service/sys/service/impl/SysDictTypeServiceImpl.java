/*
 * Manages dictionary types. add and update turn duplicate keys into EIPException, queryByType and
 * queryIdByType look a type up by its string, and deleteBatch also removes every entry of each
 * deleted type through SysDictService. The two services reference each other: the entry service
 * resolves type strings here, and this one cascades deletes there.
 */
package com.torritro.ishare.eip.admin.service.sys.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.torritro.ishare.eip.admin.common.exception.EIPException;
import com.torritro.ishare.eip.admin.service.sys.entity.SysDictTypeEntity;
import com.torritro.ishare.eip.admin.service.sys.mapper.SysDictTypeMapper;
import com.torritro.ishare.eip.admin.service.sys.service.SysDictService;
import com.torritro.ishare.eip.admin.service.sys.service.SysDictTypeService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Service;

/**
 * 数据字典服务实现类
 *
 */
@Service
public class SysDictTypeServiceImpl extends ServiceImpl<SysDictTypeMapper, SysDictTypeEntity> implements SysDictTypeService {
    protected Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Needed only by deleteBatch, to remove the entries of each deleted type.
     */
    @Autowired
    private SysDictService dictService;

    @Override
    public void add(SysDictTypeEntity dictType) {
        try {
            this.save(dictType);
        } catch (DuplicateKeyException e) {
            logger.error("业务字典类型已存在", e);
            throw new EIPException("业务字典类型已存在");
        }
    }

    /**
     * getOne with false returns the first match without throwing when several rows share the type
     * string, and null when none does.
     */
    @Override
    public SysDictTypeEntity queryByType(String type) {
        LambdaQueryWrapper<SysDictTypeEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysDictTypeEntity::getType, type);
        return getOne(queryWrapper, false);
    }

    /**
     * Gives null when no type has this string, which the entry service treats as "no entries".
     */
    @Override
    public String queryIdByType(String type) {
        SysDictTypeEntity dictTypeEntity = queryByType(type);
        return dictTypeEntity == null ? null : dictTypeEntity.getId();
    }

    @Override
    public void update(SysDictTypeEntity dictType) {
        try {
            this.updateById(dictType);
        } catch (DuplicateKeyException e) {
            // Unlike add, the duplicate is printed to standard error instead of going through the
            // logger.
            e.printStackTrace();
            throw new EIPException("业务字典类型已存在");
        }
    }

    /**
     * All types are removed first; only then are their entries removed, one call per id.
     */
    @Override
    public void deleteBatch(String[] ids) {
        for (String id : ids) {
            SysDictTypeEntity t = new SysDictTypeEntity();
            t.setId(id);
            baseMapper.removeByIdWithFillDelToken(t);
        }
        //删除字典值
        for (String dictTypeId : ids) {
            // Empty ids are ignored by deleteByDictTypeId, so they remove no entries.
            dictService.deleteByDictTypeId(dictTypeId);
        }
    }
}
