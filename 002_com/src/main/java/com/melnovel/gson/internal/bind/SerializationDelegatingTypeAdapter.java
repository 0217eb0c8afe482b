package com.melnovel.gson.internal.bind;

import com.melnovel.gson.TypeAdapter;

/**
 * 在序列化期间提供用于委派的 {@link TypeAdapter} 的 {@code TypeAdapter}。
 * 
 */
public abstract class SerializationDelegatingTypeAdapter<T> extends TypeAdapter<T> {
    /**
     * Returns the adapter that this adapter hands writing to during serialization.
     */
    public abstract TypeAdapter<T> getSerializationDelegate();
}
