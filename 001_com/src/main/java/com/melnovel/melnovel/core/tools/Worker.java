/*
 * Runs one unit of work; RetryExecutor calls execute once per attempt with the task object.
 */
package com.melnovel.melnovel.core.tools;

/**
 * 用于块处理单元
 */
public interface Worker {
    void execute(Object data);
}
