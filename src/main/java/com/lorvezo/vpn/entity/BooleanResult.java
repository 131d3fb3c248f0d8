/*
 * A success flag with an optional payload; result stays null until setResult is called, whatever
 * succeed says.
 */
package com.lorvezo.vpn.entity;

public class BooleanResult<T> {
    public boolean succeed;
    public T result;

    public BooleanResult(boolean succeed) {
        this.succeed = succeed;
    }

    public boolean isSucceed() {
        return succeed;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
