/*
 * Throws EIPException with the caller's message when the string is null, empty or only whitespace.
 */
package com.torritro.ishare.eip.admin.common.validator;

import com.torritro.ishare.eip.admin.common.exception.EIPException;

import org.apache.commons.lang3.StringUtils;

/**
 * 数据校验
 */
public class Assert {

    public static void isBlank(String str, String message) {
        if (StringUtils.isBlank(str)) {
            throw new EIPException(message);
        }
    }
}
