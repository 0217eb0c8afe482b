/*
 * Two values for the adapter; BleStateTest sees off already at STATE_TURNING_OFF.
 */
package com.melnovel.melnovel.core.enums;

/**
 * 蓝牙开关状态
 */
public enum BleState {
    on,
    off
}
