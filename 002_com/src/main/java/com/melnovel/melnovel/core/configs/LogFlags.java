package com.melnovel.melnovel.core.configs;

/**
 * 串口日志开关
 */
public final class LogFlags {
}
