package com.melnovel.gson;

import java.lang.reflect.Type;

/**
 * 为类型指定反序列化策略的接口。任意类型的反序列化器必须实现此接口。
 *
 * <p>{@code Gson} 调用 {@link #deserialize} 当它需要使用自定义的实现反序列化 Json 转换为一个对象的时候。
 *
 * <p>此接口的实现的实例可以与 {@link GsonBuilder#registerTypeAdapter(Type, Object)} 配合使用。
 *
 * @see TypeAdapter
 * @see TypeAdapterFactory
 * @param <T> 此反序列化器处理的类型。这必须能够正确地捕获泛型类型。
 */
public interface JsonDeserializer<T> {

    /**
     * 从 json 表示的实例创建类型为 {@code typeOfT} 的对象。实现可以使用 {@code context} 构造它将要返回的结果对象。
     *
     * @param json 要从中反序列化的对象的 Json 数据。
     *
     * @param typeOfT 返回对象的类型。
     *
     * @param context 反序列化上下文。
     *
     * @throws JsonParseException 如果 json 不是有效的此类型的表示。
     */
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException;

}
