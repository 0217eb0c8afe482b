package com.melnovel.gson;

import com.melnovel.gson.reflect.TypeToken;

/**
 * 创建可以为特定类型读取和写入 JSON 值的类型适配器。大多数 {@link TypeAdapter 类型适配器} 应该扩展 {@link TypeAdapter}，实现此接口则提供一种更高级的 API。
 *
 * <h2>不支持的类型</h2>
 * 此工厂无法创建类型适配器时，应返回 {@code null} 以委托到其他工厂。
 * <pre>   {@code
 *
 *   public final TypeAdapter<Widget> widgetAdapter = new TypeAdapter<Widget>() {
 *     ...
 *   };
 *
 *   public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
 *     if (type.getRawType() != Widget.class) {
 *       return null; // 此工厂仅创建小部件的适配器
 *     }
 *     return widgetAdapter;
 *   }
 * }</pre>
 * <p>
 * 在某些情况下，您可能希望创建一个类型适配器，它也委托到一个或多个其他适配器。为此，您需要检索这些适配器的类型适配器。然后可以调用这些其他适配器。例如，下面的类型适配器为每个序列化和反序列化调用两次，使用两个委托适配器。
 * <pre>   {@code
 *
 *   @Override public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
 *     final TypeAdapter<T> delegate1 = gson.getDelegateAdapter(this, type);
 *     final TypeAdapter<T> delegate2 = gson.getAdapter(type);
 *     return new TypeAdapter<T>() {
 *       @Override public void write(JsonWriter out, T value) throws IOException {
 *         delegate1.write(out, value);
 *         delegate2.write(out, value);
 *       }
 *
 *       @Override public T read(JsonReader in) throws IOException {
 *         delegate1.read(in);
 *         return delegate2.read(in);
 *       }
 *     }.nullSafe();
 *   }
 * }</pre>
 */
public interface TypeAdapterFactory {
    /**
     * 如果能够将 {@code type} 的对象转换为 JSON 和/或从 JSON 转换，则返回类型适配器，否则返回 null。
     */
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type);
}
