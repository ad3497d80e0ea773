/*
 * A MyBatis-Plus fill handler that sets the field named delToken to the string "0", through the
 * MetaObject, in both insert and update fills.
 */
package com.torritro.ishare.eip.admin.service.sys.mp.handlers;

import com.baomidou.mybatisplus.core.handlers.MetaObjectHandler;

import org.apache.ibatis.reflection.MetaObject;

public class AdminMetaObjectHandler implements MetaObjectHandler {

    public AdminMetaObjectHandler() {
        // Prints to standard output each time an instance is created.
        System.out.println("初始化AdminMetaObjectHandler进行字段填充");
    }

    @Override
    public void insertFill(MetaObject metaObject) {
        this.setFieldValByName("delToken", "0", metaObject);
    }

    @Override
    public void updateFill(MetaObject metaObject) {
        this.setFieldValByName("delToken", "0", metaObject);
    }
}
