package com.melnovel.gson;

import java.lang.reflect.Field;

/**
 * 一个定义{@link Field} 名称格式化逻辑契约的机制。可以在 {@link GsonBuilder#setFieldNamingStrategy} 中指定机制。
 *
 * @see FieldNamingPolicy
 */
public interface FieldNamingStrategy {
    /**
     * 在序列化或反序列化期间解析 Gson 的字段名称。
     *
     * @param f 正在考虑的字段。返回的格式名称将基于此字段。
     * @return 要使用的 JSON 字段的名称。
     */
    public String translateName(Field f);
}
