package com.melnovel.melnovel.core.enums;

/**
 * 指令类型
 */
public enum CmdType {
    battery,
    wakeup,// 唤醒
    start,
    countDown,
    result,// 结果
    error,// 错误
    message,
    join,// 插入
    pullOut,// 移出
    pwd,
    standard,         //标定
    setUser,       //用户信息写入

    thp_result,
    points_result,
    end,

    unknown,
    callData,
    timing,// 校时
    history,// 历史记录

    /**
     * SerialTool sends these two serial events with empty raw bytes and a fixed check map.
     */
    serial_join,// 串口-插入
    serial_out// 串口-移出
}
