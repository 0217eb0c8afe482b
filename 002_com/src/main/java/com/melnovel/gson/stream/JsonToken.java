package com.melnovel.gson.stream;

/**
 * 由 JsonReader 生成的令牌。
 *
 */
public enum JsonToken {
    /** 一个开放的方括号字符。*/
    BEGIN_ARRAY,

    /** 右方括号： {@code ']'}。*/
    END_ARRAY,

    /** 花括号开头的字符。*/
    BEGIN_OBJECT,

    /** A close curly bracket: {@code '}'}. */
    END_OBJECT,

    /** 对象的属性名。*/
    NAME,

    /** 带引号的字符串。*/
    STRING,

    /** 整数或浮点数。*/
    NUMBER,

    /** true 或 false.*/
    BOOLEAN,

    /** null；*/
    NULL,

    /** 输入文件或流的结束。*/
    END_DOCUMENT,
}
