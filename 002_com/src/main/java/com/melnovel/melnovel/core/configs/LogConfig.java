/*
 * Holds four logging switches set by the constructor in parameter order: open, openSend,
 * openReceive, openRaw; all stay public and writable.
 */
package com.melnovel.melnovel.core.configs;

/**
 * 调试日志配置
 */
public class LogConfig {

    /**
     * 总开关
     */
    public boolean open;

    /**
     * 是否打开输出已下发的日志
     */
    public boolean openSend;

    /**
     * 是否打开接收数据包的日志
     */
    public boolean openReceive;

    /**
     * 是否打开原始数据的日志
     */
    public boolean openRaw;


    public LogConfig(boolean open, boolean openSend, boolean openReceive, boolean openRaw) {
        this.open = open;
        this.openSend = openSend;
        this.openReceive = openReceive;
        this.openRaw = openRaw;
    }
}
