/*
 * Link stages in order; GattTest sees linked then rwIsOk on every connect.
 */
package com.melnovel.melnovel.core.enums;

/**
 * A dropped link goes back to unlink; there is no separate disconnected state.
 */
public enum DeviceProcess {
    unlink,// 未连接(包括已断开连接)
    linked,// 已连接
    rwIsOk// 已就绪(如:可进行读写操作)
}
