/*
 * Stand-in for the band SDK (com.lanrovio.ycbtsdk) that the vendored YCBTSupport calls, which no
 * reachable registry serves.
 * Which functions the band says it supports: none are known until it reports them.
 */
package com.lanrovio.ycbtsdk.utils;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class DeviceSupportFunctionUtil {
    private static final Set<String> functions = new CopyOnWriteArraySet<>();

    public static boolean isHasSupportFunction(String function) {
        return functions.contains(function);
    }
}
