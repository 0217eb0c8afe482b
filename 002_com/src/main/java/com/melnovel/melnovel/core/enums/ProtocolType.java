/*
 * Names three transport kinds: ble, serial and wifi, in ordinal order.
 */
package com.melnovel.melnovel.core.enums;

/**
 * 协议
 */
public enum ProtocolType {

    ble,
    serial,
    wifi

}
