package com.pellelix.mall.base;

/**
 * Envelope shared by every response bean: {"ret": code, "msg": text, "data": ...}.
 * Subclasses declare their own {@code data} field.
 */
public class BaseBean {

    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
