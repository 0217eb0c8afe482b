package com.melnovel.gson;

import java.lang.reflect.Type;

/**
 * 负责在调用 {@link JsonSerializer#serialize(Object, Type, JsonSerializationContext)} 期间提供功能，将给定对象转换为其相应的 Json 树部分，以便 {@code Gson} 可以序列化图形中该对象引用的任何其他对象。
 *
 */
public interface JsonSerializationContext {
    /**
     * 调用以将此对象的表示序列化为相应的 Json 树。
     * <p>
     * 注意： 此方法适用于序列化参数化类型的对象。
     *
     * @param src 为其构建 Json 表示的对象。
     * @param typeOfSrc src 对象的具体类型。
     *
     * @return 表示此对象的 Json 树。
     */
    public JsonElement serialize(Object src, Type typeOfSrc);

    /**
     * 调用以将此对象的表示序列化为相应的 Json 树。
     * <p>
     * 注意： 此方法适用于序列化非泛型类型的对象。
     *
     * @param src 为其构建 Json 表示的对象。
     *
     * @return 表示此对象的 Json 树。
     */
    public JsonElement serialize(Object src);
}
