package com.melnovel.gson;

import java.lang.reflect.Type;

/**
 * 此接口表示一个对象构造的方法；也就是说，它创建该类的一个新对象实例。{@link InstanceCreator} 通常被用于注册以处理一些无法直接构造的特殊类型。
 *
 * <p>例如，Guava 中的 <code>ImmutableList</code> 不是默认可用 {@code Gson} 的。你可以实现 {@code ImmutableListCreator} 如下：
 *
 * <pre>
 * public class ImmutableListCreator implements InstanceCreator&lt;ImmutableList&lt;?&gt;&gt; {
 *   public ImmutableList&lt;?&gt; createInstance(Type type) {
 *     return ImmutableList.of();
 *   }
 * }
 * </pre>
 *
 * <p>然后你可以使用此创建器创建 {@code Gson} 实例，例如：
 *
 * <pre>
 * Gson gson = new GsonBuilder()
 *     .registerTypeAdapter(ImmutableList.class, new ImmutableListCreator())
 *     .create();
 * </pre>
 *
 * @param <T> 实例创建器构造一个新的实例的类型。
 */
public interface InstanceCreator<T> {
    /**
     * 用于创建类型为 {@code type} 的实例。
     *
     * @param type 要返回的对象的类型。
     * @return 类型 {@code type} 的实例。
     */
    public T createInstance(Type type);
}
