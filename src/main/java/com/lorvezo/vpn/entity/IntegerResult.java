package com.lorvezo.vpn.entity;

/**
 * A result with a code, 0 when done.
 */
public class IntegerResult<T> {
    public int code;
    /**
     * makeV2Ray and parseV2Ray leave this null whenever code is not 0.
     */
    public T result;
}
