package com.melnovel.gson;

/**
 * 被 {@code Gson} 用于在序列化或反序列化期间跳过特定类或类字段的策略。
 *
 * @see GsonBuilder#addSerializationExclusionStrategy(ExclusionStrategy)
 * @see GsonBuilder#addDeserializationExclusionStrategy(ExclusionStrategy)
 */
public interface ExclusionStrategy {
    /**
     * 如果该字段不应包含在此上下文中序列化或反序列化的对象中，则应返回 {@code true}。
     *
     * @param f 你想跳过的字段。
     * @return {@code true} 如果被审查的字段应该被忽略；否则 {@code false}。
     */
    public boolean shouldSkipField(FieldAttributes f);

    /**
     * 如果该类不应包含在此上下文中序列化或反序列化的对象中，则应返回 {@code true}。
     *
     * @param clazz 你想跳过的类。
     * @return {@code true} 如果被审查的类应该被忽略；否则 {@code false}。
     */
    public boolean shouldSkipClass(Class<?> clazz);
}
