/*
 * Returns the value of an entity class's MyBatis-Plus TableName annotation. A class without the
 * annotation raises NullPointerException.
 */
package com.torritro.ishare.eip.admin.service.sys.utils;

import com.baomidou.mybatisplus.annotation.TableName;

public class TableUtils {

    public static String getTableName(Class<?> entity){
        TableName annotation = entity.getAnnotation(TableName.class);
        return annotation.value();
    }

}
