/*
 * Adds a per-entity delete hook to the MyBatis-Plus base mapper, a batch version built on it, and
 * a list query that passes straight to selectList.
 */
package com.torritro.ishare.eip.admin.service.sys.mapper;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.util.List;

public interface AdminBaseMapper<T> extends BaseMapper<T> {

    int removeByIdWithFillDelToken(T t);
    /**
     * Calls removeByIdWithFillDelToken once per element, in list order, and discards each returned
     * count; an empty list does nothing.
     */
    default void removeByIdsWithFillDelToken(List<T> tList) {
        for(T t : tList) {
            this.removeByIdWithFillDelToken(t);
        }
    }

    default List<T> listSkipTenant(Wrapper<T> queryWrapper) {
        return this.selectList(queryWrapper);
    }
}
