/*
 * One-method result callback; the Boolean is boxed, so it can be null.
 */
package com.melnovel.melnovel.core.interfaces;

/**
 * 结果为成功或失败的回调
 */
public interface BooleanCallback {
    void onResult(Boolean result);
}
