/*
 * Pairs a code string with a value string; PlatformKyReceiver looks constants up by code to get
 * the value.
 */
package com.melnovel.melnovel.platforms.ky;

enum PlatformKyEnum {
    Ub("u01", "3"),
    PROCESSING("cfr", "9"),
    DONE("2", "已完成");

    public final String code;
    public final String value;

    PlatformKyEnum(String code, String value) {
        this.code = code;
        this.value = value;
    }
}
