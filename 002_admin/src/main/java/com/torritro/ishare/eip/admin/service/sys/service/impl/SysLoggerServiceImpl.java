/*
 * Keeps logback logger levels in the dictionary under the type "LOGGER_INFO", one entry per
 * package prefix, with the whole LoggerForm stored as JSON. At startup init reads the stored forms
 * and sets each level on the LoggerContext. update works inside one transaction: it makes sure the
 * type exists, resets the old non-root loggers, deletes their entries, saves the new list and then
 * calls init. A rollback callback reruns init, so the live levels follow the stored rows again.
 */
package com.torritro.ishare.eip.admin.service.sys.service.impl;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.google.gson.Gson;
import com.torritro.ishare.eip.admin.common.exception.EIPException;
import com.torritro.ishare.eip.admin.service.sys.entity.SysDictEntity;
import com.torritro.ishare.eip.admin.service.sys.entity.SysDictTypeEntity;
import com.torritro.ishare.eip.admin.service.sys.form.LoggerForm;
import com.torritro.ishare.eip.admin.service.sys.mapper.SysDictMapper;
import com.torritro.ishare.eip.admin.service.sys.service.SysDictService;
import com.torritro.ishare.eip.admin.service.sys.service.SysDictTypeService;
import com.torritro.ishare.eip.admin.service.sys.service.SysLoggerService;

import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.sql.init.dependency.DependsOnDatabaseInitialization;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Creation waits for database initialization, so the query in init finds the dictionary tables.
 */
@Service
@DependsOnDatabaseInitialization
public class SysLoggerServiceImpl extends ServiceImpl<SysDictMapper, SysDictEntity> implements SysLoggerService {

    protected Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Used to find or create the LOGGER_INFO type.
     */
    @Autowired
    private SysDictTypeService dictTypeService;

    @Autowired
    private SysDictService dictService;

    /**
     * Reads through the dictionary service's typed lookup, so the result is never null and entries
     * that fail to parse are left out.
     */
    @Override
    public List<LoggerForm> queryList() {
        return dictService.queryByDictType("LOGGER_INFO", LoggerForm.class);
    }

    /**
     * Runs once after injection and again after every update, also one that is rolled back,
     * reapplying the stored levels.
     */
    @PostConstruct
    @Override
    public void init() {
        logger.info("初始化日志级别");
        List<LoggerForm> list = queryList();
        updateServerLogger(list);
    }

    /**
     * Undoes the current configuration before a replacement: it resets the levels of stored
     * loggers and then deletes their entries; it does nothing when the type holds no entries or
     * does not exist.
     */
    private void deleteAll() {
        List<SysDictEntity> list = dictService.queryByDictType("LOGGER_INFO");
        if (list == null) {
            return;
        }

        //logger恢复默认值
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();

        // Levels are reset from the parsed forms, while the deletion below works on the raw
        // entries read above.
        List<LoggerForm> loggerFormList=queryList();

        for (LoggerForm loggerForm : loggerFormList) {
            // root keeps its current level; every other logger gets a null level and so inherits
            // its parent's level again.
            if("root".equalsIgnoreCase(loggerForm.getPackagePreffix())){
                continue;
            }else {
                loggerContext.getLogger(loggerForm.getPackagePreffix()).setLevel(null);
            }
        }
        //删除dict记录
        for (SysDictEntity dict : list) {
            // baseMapper here is SysDictMapper, because this class extends ServiceImpl over the
            // dictionary mapper.
            baseMapper.removeByIdWithFillDelToken(dict);
        }
    }

    /**
     * Must run through the transactional proxy: registerSynchronization throws
     * IllegalStateException when no transaction synchronization is active.
     */
    @Override
    @Transactional
    public void update(List<LoggerForm> loggerList) {
        SysDictTypeEntity dictTypeEntity = dictTypeService.queryByType("LOGGER_INFO");

        // On first use the type is created with save, so the new entries below have a type id to
        // reference.
        if (dictTypeEntity == null) {
            dictTypeEntity = new SysDictTypeEntity("LOGGER_INFO");
            dictTypeService.save(dictTypeEntity);
        }

        // A failed update is rolled back; the levels stored before it are then applied again.
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
            @Override
            public void afterCompletion(int status) {
                // Only a rollback reruns init; on commit the init call at the end of update has
                // already applied the new levels.
                if (status == STATUS_ROLLED_BACK) {
                    init();
                }
            }
        });

        // The old entries are cleared before the inserts, so the new list replaces the stored one
        // instead of merging with it.
        deleteAll();

        for (LoggerForm loggerForm : loggerList) {
            String val = new Gson().toJson(loggerForm);

            // The package prefix is the entry key and the full form as JSON is its value, which
            // queryList later parses back into a LoggerForm.
            SysDictEntity dict = new SysDictEntity(null, dictTypeEntity.getId(), loggerForm.getPackagePreffix(), val, null, 999);
            // A duplicate prefix aborts the update with EIPException naming that prefix.
            try {
                dictService.save(dict);
            } catch (DuplicateKeyException e) {
                logger.error("该包前缀已经存在," + loggerForm.getPackagePreffix(), e);
                throw new EIPException(loggerForm.getPackagePreffix() + "已存在");
            }
        }

        //重新初始化
        init();
    }

    /**
     * getLogger creates the logger if it does not exist yet, so a stored prefix takes effect even
     * before its classes have logged anything.
     */
    private void updateServerLogger(List<LoggerForm> loggerList) {
        if (loggerList == null) {
            return;
        }

        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();

        for (LoggerForm loggerForm : loggerList) {
            // Level.toLevel ignores case and falls back to DEBUG for unknown text, so "warn" gives
            // WARN and "verbose" gives DEBUG.
            loggerContext.getLogger(loggerForm.getPackagePreffix()).setLevel(Level.toLevel(loggerForm.getLevel()));
        }
    }
}
