package com.melnovel.melnovel.core.configs;

/**
 * 全局常量
 */
public final class Constants {
    /**
     * 日志级别
     */
    public static int logLevel = 0;
}
