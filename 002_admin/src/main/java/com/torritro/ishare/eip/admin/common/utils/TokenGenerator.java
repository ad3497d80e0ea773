/*
 * Returns 32 lowercase hex characters, the MD5 of a random UUID string.
 */
package com.torritro.ishare.eip.admin.common.utils;

import java.util.UUID;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 生成token
 */
public class TokenGenerator {

    public static String generateValue() {
        return DigestUtils.md5Hex(UUID.randomUUID().toString());
    }
}
