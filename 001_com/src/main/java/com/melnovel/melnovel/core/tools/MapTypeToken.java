/*
 * Captures HashMap<String, Object> as a Gson type so that JSON can be read into that map type.
 */
package com.melnovel.melnovel.core.tools;

import com.melnovel.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * 类型共享，主要用于 gson转换为 hashmap 类
 */
class MapTypeToken extends TypeToken<HashMap<String, Object>> {
    public MapTypeToken() {}
}
