/*
 * Holds one build version string constant; the private constructor blocks any instances.
 */
package com.melnovel.gson.internal;

/**
 * 构建相关的常量。
 */
public final class GsonBuildConfig {
    private GsonBuildConfig() {}

    public static final String VERSION = "2.12.1";
}
