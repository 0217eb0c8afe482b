package com.melnovel.gson;

import java.lang.reflect.Type;

/**
 * 对于类型 {@code T} 的对象，指定自定义序列化的接口。任何类型的序列化器都必须实现此接口。
 *
 *  <p>{@code Gson} 在它需要使用自定义序列化将对象序列化为 json 时调用 {@link #serialize}。
 *
 *  <p>此接口的实现的实例可以通过 {@link GsonBuilder#registerTypeAdapter(Type, Object)} 注册到 {@link GsonBuilder}.
 *
 * @see JsonDeserializer
 * @see TypeAdapterFactory
 * @see TypeAdapter
 *
 * @param <T> 此策略操作的类型。
 */
public interface JsonSerializer<T> {
    /**
     * 给定一个类型为 {@code typeOfSrc} 的对象，返回表示对象的 Json 元素。
     *
     * @param src 要转换为 Json 的对象。
     *
     * @param typeOfSrc 源对象的实际类型，是 {@code src} 的有效超类型。
     *
     * @param context 序列化上下文。
     *
     * @return 表示 src 对象的 Json 元素。
     */
    public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context);
}
