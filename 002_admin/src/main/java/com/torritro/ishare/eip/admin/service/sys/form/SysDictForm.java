/*
 * Extends the dictionary entity with a dictType field and a constructor that builds a form from an
 * existing entity.
 */
package com.torritro.ishare.eip.admin.service.sys.form;

import com.baomidou.mybatisplus.annotation.TableField;
import com.torritro.ishare.eip.admin.service.sys.entity.SysDictEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.springframework.beans.BeanUtils;

/**
 * 字典表单
 */
@Data
@EqualsAndHashCode(callSuper = false)
@NoArgsConstructor
@ApiModel
public class SysDictForm extends SysDictEntity{

    /**
     * exist = false tells MyBatis-Plus that this field has no table column, so it is left out of
     * mapped SQL.
     */
    @TableField(exist = false)
    @ApiModelProperty(notes = "业务字典类型（存在时自动创建）")
    private String dictType;

    /**
     * Spring's BeanUtils copies each property with the same name and a compatible type from dict
     * onto this form.
     */
    public SysDictForm(SysDictEntity dict) {
        BeanUtils.copyProperties(dict, this);
    }

}
