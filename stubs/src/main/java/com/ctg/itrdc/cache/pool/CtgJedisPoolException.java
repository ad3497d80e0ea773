/*
 * Stand-in for the CTG cache client's com.ctg.itrdc.cache.pool.CtgJedisPoolException: the stand-in
 * pool throws it when it cannot hand out a connection.
 */
package com.ctg.itrdc.cache.pool;

public class CtgJedisPoolException extends Exception {

    public CtgJedisPoolException(Throwable cause) {
        super(cause);
    }
}
