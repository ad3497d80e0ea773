/*
 * Builds MyBatis-Plus fuzzy-search conditions by splitting the search text on spaces. Each
 * non-blank word becomes its own AND group of OR'ed LIKE conditions over the given columns, so
 * every word must match at least one column. like takes lambda field references and wrapperLike
 * takes column names. Both add to the passed wrapper and return it.
 */
package com.torritro.ishare.eip.admin.service.sys.utils;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;

import org.apache.commons.lang3.StringUtils;

public class QueryWrapperUtils {

    public static <T> LambdaQueryWrapper<T> like(LambdaQueryWrapper<T> queryWrapper,String searchKey, SFunction<T, ?>... fieldNames){
        if (fieldNames == null || fieldNames.length == 0 || StringUtils.isBlank(searchKey)){
            return queryWrapper;
        }

        // "ab  cd" splits into "ab", "", and "cd". The empty piece is skipped, giving (f1 LIKE ab
        // OR f2 LIKE ab) AND (f1 LIKE cd OR f2 LIKE cd).
        String[] searchKeyArr = searchKey.split(" ");
        for (final String key : searchKeyArr){
            //like查询 参数为空会跳过
            if(!StringUtils.isBlank(key)){
                queryWrapper.and(wrapper -> {
                    for (int i = 0; i < fieldNames.length; i++) {
                        if(!StringUtils.isBlank(key)){
                            wrapper.or().like(fieldNames[i],key);
                        }
                    }
                    return wrapper;
                });
            }
        }
        return queryWrapper;
    }

    /**
     * Returns ew unchanged when no columns are given or searchKey is blank. Blank pieces left by
     * repeated spaces add no group.
     */
    public static <T> QueryWrapper<T> wrapperLike(QueryWrapper<T> ew, String searchKey, String... columnNames){
        if (columnNames == null || columnNames.length == 0) {
            return ew;
        }
        if(StringUtils.isNotBlank(searchKey)){
            String[] searchKeyArr = searchKey.split(" ");
            for (final String key : searchKeyArr){
                if(!StringUtils.isBlank(key)){
                    ew.and(wrapper -> {
                        for (int i = 0; i < columnNames.length; i++) {
                            String column = columnNames[i];
                            wrapper.or().like(StringUtils.isNotBlank(key),column, key);
                        }
                        return wrapper;

                    });
                }
            }
        }
        return ew;
    }
}
