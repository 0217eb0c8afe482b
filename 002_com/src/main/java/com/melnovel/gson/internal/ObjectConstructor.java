package com.melnovel.gson.internal;

/**
 * 构建一些无法使用 Java 反射 API 构建的对象。这样的对象通常是核心类型，如Collection和Map。
 */
public interface ObjectConstructor<T> {
    /**
     * 返回新实例，以便设置字段并将其传递给 Gson。如果无法创建实例，则抛出异常。
     */
    T construct();
}
