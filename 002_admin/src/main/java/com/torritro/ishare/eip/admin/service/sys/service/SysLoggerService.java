package com.torritro.ishare.eip.admin.service.sys.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.torritro.ishare.eip.admin.service.sys.entity.SysDictEntity;
import com.torritro.ishare.eip.admin.service.sys.form.LoggerForm;

import java.util.List;

/**
 * 系统日志级别
 */
public interface SysLoggerService extends IService<SysDictEntity> {

    /**
     * 获取全部日志级别
     */
    List<LoggerForm> queryList();

    /**
     * 初始化日志级别设置
     */
    void init();

    /**
     * 日志级别批量修改
     */
    void update(List<LoggerForm> list);
}
