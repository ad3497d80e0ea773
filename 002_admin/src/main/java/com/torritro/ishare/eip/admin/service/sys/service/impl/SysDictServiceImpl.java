/*
 * Maintains dictionary entries, which are key/value rows grouped under a dictionary type, on top
 * of MyBatis-Plus ServiceImpl. add and update first create a type on the fly when the form names a
 * type but carries no type id, then save and turn duplicate keys into EIPException. Reads by type
 * string resolve it to an id through SysDictTypeService and then query entries by that id. The
 * generic overloads parse paramValue as JSON with Gson into the requested class. Deletes go
 * through the mapper's removeByIdWithFillDelToken one id at a time, or through a bulk remove by
 * type id.
 */
package com.torritro.ishare.eip.admin.service.sys.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torritro.ishare.eip.admin.common.exception.EIPException;
import com.torritro.ishare.eip.admin.common.utils.MapUtils;
import com.torritro.ishare.eip.admin.service.sys.entity.SysDictEntity;
import com.torritro.ishare.eip.admin.service.sys.entity.SysDictTypeEntity;
import com.torritro.ishare.eip.admin.service.sys.form.SysDictForm;
import com.torritro.ishare.eip.admin.service.sys.mapper.SysDictMapper;
import com.torritro.ishare.eip.admin.service.sys.page.PageUtils;
import com.torritro.ishare.eip.admin.service.sys.page.Query;
import com.torritro.ishare.eip.admin.service.sys.service.SysDictService;
import com.torritro.ishare.eip.admin.service.sys.service.SysDictTypeService;
import com.torritro.ishare.eip.admin.service.sys.utils.QueryWrapperUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Service;

/**
 * 数据字典
 *
 */

@Service
public class SysDictServiceImpl extends ServiceImpl<SysDictMapper, SysDictEntity> implements SysDictService {

    protected Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Used to create types on the fly and to map type strings to ids; SysDictTypeServiceImpl holds
     * this service in return, to cascade its deletes.
     */
    @Autowired
    private SysDictTypeService dictTypeService;


    /**
     * Builds one wrapper from the request map and pages over it, using the same map for the page
     * number and size.
     */
    @Override
    public PageUtils<SysDictEntity> queryPage(MapUtils params) {
        String searchKey = params.getString("searchKey");
        // searchKey and the columns param_key, param_value and remark are handed to
        // QueryWrapperUtils.wrapperLike to build the search part.
        QueryWrapper<SysDictEntity> qw = QueryWrapperUtils
                .wrapperLike(new QueryWrapper<>(), searchKey, "param_key", "param_value", "remark");
        
        String dictTypeId = params.getString("dictTypeId");

        // The boolean argument drops the type filter entirely when dictTypeId is empty, so an
        // empty id lists entries of every type.
        qw.lambda().and(StringUtils.isNotEmpty(dictTypeId), wrapper ->
                wrapper.eq(SysDictEntity::getDictTypeId, params.getString("dictTypeId")));
        // Highest id first.
        qw.orderByDesc("id");
        IPage<SysDictEntity> page = this.page(
                new Query<SysDictEntity>(params).getPage(), qw);

        return new PageUtils<>(page);
    }

    /**
     * Lets a form name its type by string alone: a type is created only when dictTypeId is empty
     * and dictType is not blank, and a form that already has an id is left unchanged.
     */
    private void autoCreateDictType(SysDictForm dict) {
        String dictTypeId = dict.getDictTypeId();
        if (StringUtils.isEmpty(dictTypeId) && StringUtils.isNotBlank(dict.getDictType())) {
            SysDictTypeEntity dictTypeEntity = new SysDictTypeEntity(dict.getDictType());
            dictTypeService.save(dictTypeEntity);
            // The id of the just-saved type is copied into the form, so the save in add or update
            // links the entry to it.
            dict.setDictTypeId(dictTypeEntity.getId());
        }
    }

    /**
     * The type creation runs before the try, so only the entry insert is mapped to the "already
     * exists" EIPException.
     */
    @Override
    public void add(SysDictForm dict) {
        autoCreateDictType(dict);
        // A DuplicateKeyException is logged with its cause and then replaced by EIPException
        // carrying the same message.
        try {
            this.save(dict);
        } catch (DuplicateKeyException e) {
            logger.error("该参数名已存在", e);
            throw new EIPException("该参数名已存在");
        }
    }

    @Override
    public void update(SysDictForm dict) {
        autoCreateDictType(dict);
        try {
            this.updateById(dict);
        } catch (DuplicateKeyException e) {
            logger.error("该参数名已存在", e);
            throw new EIPException("该参数名已存在");
        }
    }

    /**
     * Each id becomes an entity holding only that id, removed by its own mapper call; an empty
     * array removes nothing.
     */
    @Override
    public void deleteBatch(String[] ids) {
        //调用mapper逐条删除
        for (String id : ids) {
            SysDictEntity t = new SysDictEntity();
            t.setId(id);
            baseMapper.removeByIdWithFillDelToken(t);
        }

    }

    /**
     * 根据字典类型id删除字典值
     *
     * @param dictTypeId
     */
    @Override
    public void deleteByDictTypeId(String dictTypeId) {
        // Returns early so an empty id is never used as a filter value, which would otherwise
        // remove rows whose type id is empty.
        if (StringUtils.isEmpty(dictTypeId)) {
            return;
        }

        LambdaQueryWrapper<SysDictEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysDictEntity::getDictTypeId, dictTypeId);
        remove(queryWrapper);
    }

    /**
     * Returns null rather than an empty list for an empty id, so callers must check for null.
     */
    @Override
    public List<SysDictEntity> queryByDictTypeId(String dictTypeId) {
        if (StringUtils.isEmpty(dictTypeId)) {
            return null;
        }
        LambdaQueryWrapper<SysDictEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysDictEntity::getDictTypeId, dictTypeId);
         //最后调用mapper方法查询
        return baseMapper.selectList(queryWrapper);
    }

    /**
     * Two steps can yield null: an empty type string, or a type string with no stored type.
     */
    @Override
    public List<SysDictEntity> queryByDictType(String dictType) {
        if (StringUtils.isEmpty(dictType)) {
            return null;
        }
        String dictTypeId = dictTypeService.queryIdByType(dictType);
        if (StringUtils.isEmpty(dictTypeId)) {
            return null;
        }

        return queryByDictTypeId(dictTypeId);
    }

    /**
     * Never returns null. Blank values are skipped, and values that fail to parse are logged and
     * skipped; for example, three entries with one blank and one bad JSON value give a list of
     * one.
     */
    @Override
    public <T> List<T> queryByDictType(String dictType, Class<T> clazz) {
        List<SysDictEntity> dictList = queryByDictType(dictType);

        List<T> list = Lists.newArrayList();
        if (dictList != null) {
            for (SysDictEntity dictEntity : dictList) {
                if (StringUtils.isNotBlank(dictEntity.getParamValue())) {
                    try {
                        list.add(new Gson().fromJson(dictEntity.getParamValue(), clazz));
                    } catch (Exception e) {
                        logger.error(ExceptionUtils.getStackTrace(e));
                    }
                }
            }
        }
        return list;
    }

    /**
     * The type string is not checked here; a missing type gives null.
     */
    @Override
    public SysDictEntity queryOneByDictType(String dictType) {
        String dictTypeId = dictTypeService.queryIdByType(dictType);
        if (StringUtils.isEmpty(dictTypeId)) {
            return null;
        }
        LambdaQueryWrapper<SysDictEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysDictEntity::getDictTypeId, dictTypeId);
        // getOne with a single argument throws when more than one entry matches, so this suits
        // types that hold exactly one entry.
        return getOne(queryWrapper);
    }

    /**
     * Returns null when there is no entry, the value is blank, or the JSON fails to parse, after
     * logging the failure.
     */
    @Override
    public <T> T queryOneByDictType(String dictType, Class<T> clazz) {
        SysDictEntity dictEntity = queryOneByDictType(dictType);
        if (dictEntity != null && StringUtils.isNotBlank(dictEntity.getParamValue())) {
            try {
                return new GsonBuilder().disableHtmlEscaping().create().fromJson(dictEntity.getParamValue(), clazz);
            } catch (Exception e) {
                logger.error(ExceptionUtils.getStackTrace(e));
                return null;
            }
        }
        return null;
    }

    /**
     * Filters on both the type id and the key; getOne throws if several rows match the pair.
     */
    @Override
    public SysDictEntity queryByKey(String dictTypeId, String paramKey) {
        LambdaQueryWrapper<SysDictEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysDictEntity::getDictTypeId, dictTypeId).eq(SysDictEntity::getParamKey, paramKey);
        return getOne(queryWrapper);
    }

    @Override
    public String queryValueByKey(String dictTypeId, String paramKey) {
        SysDictEntity dict = queryByKey(dictTypeId, paramKey);
        if (dict != null) {
            return dict.getParamValue();
        }
        return null;
    }

    /**
     * Unlike queryOneByDictType, a parse failure here is not caught and reaches the caller as an
     * exception.
     */
    @Override
    public <T> T queryByKey(String dictTypeId, String paramKey, Class<T> clazz) {
        String value = queryValueByKey(dictTypeId, paramKey);

        if (StringUtils.isNotBlank(value)) {
            return new GsonBuilder().disableHtmlEscaping().create().fromJson(value, clazz);
        }
        return null;
    }
}
