package com.melnovel.gson;

import com.melnovel.gson.stream.JsonReader;

import java.io.IOException;

/**
 *  用于将 JSON 文本值转换为原始值的数字策略。
 */
public interface ToNumberStrategy {
    /**
     * 从 JSON 读取器中读取数字。
     * @param in 要从中读取数字的 JSON 读取器。它的第一个字符要么是数字，不带引号，要么是带引号的字符串。如果这是带引号的字符串，则此代码必须通过调用 {@link com.melnovel.gson.stream.JsonReader#nextString()} 消耗它。
     */
    Number readNumber(JsonReader in) throws IOException;
}
