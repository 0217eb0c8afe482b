/*
 * Holds one static, reassignable regex string shared by communication code.
 */
package com.melnovel.melnovel.core.configs;

/**
 * 通讯基本设置
 */
public class CommConfig {

    public static String SPLITSTR = "[ _-]|.{9}\\x00";

}
