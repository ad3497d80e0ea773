/*
 * System log service on the MyBatis-Plus generic service, with one paged query.
 */
package com.torritro.ishare.eip.admin.service.sys.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.torritro.ishare.eip.admin.service.sys.entity.SysLogEntity;
import com.torritro.ishare.eip.admin.service.sys.page.PageUtils;

import java.util.Map;

/**
 * 系统日志
 */
public interface SysLogService extends IService<SysLogEntity> {

    /**
     * Returns a raw PageUtils built from a loose map of parameters.
     */
    PageUtils queryPage(Map<String, Object> params);

}
