/*
 * Registers an extra MyBatis-Plus mapper method, removeByIdWithFillDelToken, whose SQL logically
 * deletes one row and copies its key into del_token in the same update.
 */
package com.torritro.ishare.eip.admin.service.sys.mp.injector.methods;

import com.baomidou.mybatisplus.core.injector.AbstractMethod;
import com.baomidou.mybatisplus.core.metadata.TableInfo;

import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlSource;

/**
 * 逻辑删除并把 del_token 填为该行的主键值,使包含 del_token 的唯一键在删除后可以再次使用
 */
public class RemoveByIdWithFillDelToken extends AbstractMethod {

    @Override
    public MappedStatement injectMappedStatement(Class<?> mapperClass, Class<?> modelClass, TableInfo tableInfo) {
        // For sys_user keyed by user_id, this reads roughly UPDATE sys_user SET <delete flag>,
        // del_token=user_id WHERE user_id=#{userId} AND <not deleted>. The del_token %s receives a
        // column name, not a parameter, so each row gets its own key.
        String sql = String.format("<script>UPDATE %s %s, del_token=%s WHERE %s=#{%s} %s</script>",
                tableInfo.getTableName(), sqlLogicSet(tableInfo), tableInfo.getKeyColumn(),
                tableInfo.getKeyColumn(), tableInfo.getKeyProperty(), tableInfo.getLogicDeleteSql(true, false));
        SqlSource sqlSource = languageDriver.createSqlSource(configuration, sql, modelClass);
        return addUpdateMappedStatement(mapperClass, modelClass, "removeByIdWithFillDelToken", sqlSource);
    }
}
