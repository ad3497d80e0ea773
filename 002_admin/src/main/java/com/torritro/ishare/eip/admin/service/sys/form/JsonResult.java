/*
 * Wraps a JSON response as a code, a message and data; the factory methods set code and message,
 * and put attaches the payload.
 */
package com.torritro.ishare.eip.admin.service.sys.form;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * 返回数据:code 为0表示成功
 */
@Data
@ApiModel
public class JsonResult<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    @ApiModelProperty(notes = "返回码(0:成功)")
    private int code;

    @ApiModelProperty(notes = "返回消息")
    private String msg;

    @ApiModelProperty(notes = "返回数据")
    private T data;

    /**
     * code keeps the int default 0, which marks success.
     */
    public static <T> JsonResult<T> ok() {
        JsonResult<T> r = new JsonResult<>();
        r.setMsg("success");
        return r;
    }

    /**
     * Errors use code 500 unless the caller overwrites it, as OAuth2Filter does with 401.
     */
    public static <T> JsonResult<T> error(String msg) {
        JsonResult<T> r = new JsonResult<>();
        r.setCode(500);
        r.setMsg(msg);
        return r;
    }

    @SuppressWarnings("unchecked")
    public <E> JsonResult<E> put(E data) {
        // The unchecked cast changes only the compile-time type, since generics are erased, so put
        // changes and returns this same object and earlier references see the new data too.
        JsonResult<E> r = (JsonResult<E>) this;
        r.setData(data);
        return r;
    }
}
