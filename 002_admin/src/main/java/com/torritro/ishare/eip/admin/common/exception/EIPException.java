/*
 * Unchecked, so it passes through service methods without throws clauses until EIPExceptionHandler
 * turns it into a response.
 */
package com.torritro.ishare.eip.admin.common.exception;

/**
 * 业务异常,消息返回给客户端
 */
public class EIPException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public EIPException(String msg) {
        super(msg);
    }
}
