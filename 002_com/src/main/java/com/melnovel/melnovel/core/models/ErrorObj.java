/*
 * Immutable error record of code, description and suggestion, with three preset instances; toMap
 * turns one into a string-keyed map.
 */
package com.melnovel.melnovel.core.models;

import java.util.HashMap;
import java.util.Map;

public final class ErrorObj {

    public ErrorObj(Integer code, String description, String suggestion) {
        this.code = code;
        this.description = description;
        this.suggestion = suggestion;
    }

    public final Integer code;
    public final String description;
    public final String suggestion;

    /**
     * Map.of rejects nulls, so any null field throws NullPointerException here. The code is stored
     * as text, so 224 becomes "224", and copying into a HashMap makes the result mutable.
     */
    public HashMap<String, Object> toMap() {
        return new HashMap(Map.of("code", this.code.toString(), "desc", this.description, "suggestion", this.suggestion));
    }

    /**
     * noFound and noWay both use code 224, so the code alone cannot tell them apart.
     */
    public static ErrorObj noFound = new ErrorObj(224, "", "");
    public static ErrorObj noWay = new ErrorObj(224, "", "");
    public static ErrorObj writeFail = new ErrorObj(240, "", "");
}
