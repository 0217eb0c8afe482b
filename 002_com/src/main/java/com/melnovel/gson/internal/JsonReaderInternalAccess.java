package com.melnovel.gson.internal;

import com.melnovel.gson.stream.JsonReader;

import java.io.IOException;

public abstract class JsonReaderInternalAccess {
    /**
     * Starts as null until assigned. Volatile makes an assignment from one thread visible to
     * readers on others.
     */
    public static volatile JsonReaderInternalAccess INSTANCE;

    /**
     * 将 {@code reader} 的下一个令牌由 {@link com.melnovel.gson.stream.JsonToken#NAME 名称} 转为 {@link com.melnovel.gson.stream.JsonToken#STRING 字符串}
     *
     * 前提：reader 的下一个令牌必须是 {@link com.melnovel.gson.stream.JsonToken#NAME}
     */
    public abstract void promoteNameToValue(JsonReader reader) throws IOException;
}
