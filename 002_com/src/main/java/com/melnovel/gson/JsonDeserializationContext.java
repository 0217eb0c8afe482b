package com.melnovel.gson;

import java.lang.reflect.Type;

/**
 * 负责在调用 {@link JsonDeserializer#deserialize(JsonElement, Type, JsonDeserializationContext)} 期间提供功能，在将 Json 树转换为其相应的期望类型对象，以便 {@code Gson} 可以反序列化图中的下一个对象。
 *
 */
public interface JsonDeserializationContext {
    /**
     * 调用以反序列化由提供的 {@code json} 参数表示的对象。
     *
     * @param json 要反序列化的对象
     * @param typeOfT 返回对象的类型
     *
     * @throws JsonParseException 如果 json 不是有效的此类型的表示
     */
    public <T> T deserialize(JsonElement json, Type typeOfT) throws JsonParseException;
}
