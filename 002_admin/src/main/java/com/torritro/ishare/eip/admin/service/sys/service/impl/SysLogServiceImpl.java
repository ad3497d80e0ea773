/*
 * Pages through operation log records. searchKey is matched against five columns, users who are
 * not admins see only rows with their own user_id, optional startTime and endTime bound
 * create_time inclusively, and the newest rows come first. All filters are ANDed onto one wrapper,
 * which is paged with the page settings taken from the same request map.
 */
package com.torritro.ishare.eip.admin.service.sys.service.impl;

import cn.hutool.core.date.DateUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.torritro.ishare.eip.admin.service.sys.entity.SysLogEntity;
import com.torritro.ishare.eip.admin.service.sys.mapper.SysLogMapper;
import com.torritro.ishare.eip.admin.service.sys.page.PageUtils;
import com.torritro.ishare.eip.admin.service.sys.page.Query;
import com.torritro.ishare.eip.admin.service.sys.service.SysLogService;
import com.torritro.ishare.eip.admin.service.sys.utils.QueryWrapperUtils;
import com.torritro.ishare.eip.admin.service.sys.utils.UserUtils;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * Paging and querying come from ServiceImpl over SysLogMapper; only queryPage is added.
 */
@Service
public class SysLogServiceImpl extends ServiceImpl<SysLogMapper, SysLogEntity> implements SysLogService {
    

    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        // Missing keys default to an empty string, which disables that filter; values are cast, so
        // a non-String value throws ClassCastException.
        String searchKey = (String) params.getOrDefault("searchKey", "");


        QueryWrapper<SysLogEntity> ew = QueryWrapperUtils.wrapperLike(new QueryWrapper<>(),
                searchKey, "operation", "params", "ip", "request_uri", "username");

        //权限过滤-当前用户只能自己的操作日志
        if(UserUtils.isNotAdmin()){
            // Nested with and(...), so the user restriction is ANDed onto the search conditions
            // instead of becoming one more alternative.
            ew.and(wrapper -> wrapper.eq("user_id", UserUtils.getCurrentUserId()));
        }
        String startTime = (String) params.getOrDefault("startTime", "");
        if (StringUtils.isNotBlank(startTime)) {
            // The text must follow the "yyyy-MM-dd HH:mm:ss" pattern; ge makes the start bound
            // inclusive.
            ew.and(wrapper -> wrapper.ge("create_time", DateUtil.parse(startTime, "yyyy-MM-dd HH:mm:ss")));
        }

        String endTime = (String) params.getOrDefault("endTime", "");
        if (StringUtils.isNotBlank(endTime)) {
            // le makes the end bound inclusive, so a record stamped exactly at endTime is
            // included.
            ew.and(wrapper -> wrapper.le("create_time", DateUtil.parse(endTime, "yyyy-MM-dd HH:mm:ss")));
        }
        // Newest records come first.
        ew.orderByDesc("create_time");
        // The page number and size come from the same params map, through Query.
        IPage<SysLogEntity> page = this.page(
                new Query<SysLogEntity>(params).getPage(),
                ew
        );
        return new PageUtils(page);
    }
}
