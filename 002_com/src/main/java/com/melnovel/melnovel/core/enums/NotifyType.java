/*
 * Kinds of notification; each listener receives only the kind it names.
 */
package com.melnovel.melnovel.core.enums;

/**
 * 通知类型
 */
public enum NotifyType {
    bleState,// 蓝牙开关状态
    searchDevices,// 搜索到的设备
    bindDevices,// 已绑定的设备
    deviceLink,// 设备连接状态
    deviceData,// 设备数据
    testHistory// 历史记录
}
