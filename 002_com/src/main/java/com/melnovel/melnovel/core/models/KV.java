/*
 * Immutable triple of text: a value, its unit and a description.
 */
package com.melnovel.melnovel.core.models;

public final class KV {
    public final String value;
    public final String unit;
    public final String desc;

    public KV(String value, String unit, String desc) {
        this.value = value;
        this.unit = unit;
        this.desc = desc;
    }
}
