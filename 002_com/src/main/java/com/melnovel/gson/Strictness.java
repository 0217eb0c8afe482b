package com.melnovel.gson;

/**
 * 指定 {@link com.melnovel.gson.stream.JsonReader} 和 {@link com.melnovel.gson.stream.JsonWriter} 可用的严格程度。
 */
public enum Strictness {
    /**
     * Declaration order fixes ordinal() and values(); reordering these constants changes both.
     */
    LENIENT,
    LEGACY_STRICT,
    STRICT
}
