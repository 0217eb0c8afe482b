/*
 * Callback pair that RetryExecutor posts to the main looper, passing the task object as result.
 */
package com.melnovel.melnovel.core.tools;

/**
 * 任务执行结果的回调
 */
public interface ResultCallback {
    void onSuccess(Object result);
    void onFailure(Object result);
}
