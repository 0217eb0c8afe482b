/*
 * Stand-in for the band SDK (com.lanrovio.ycbtsdk) that the vendored YCBTSupport calls, which no
 * reachable registry serves.
 * The AI diagnosis tools: nothing to prepare here.
 */
package com.lanrovio.ycbtsdk;

public class AITools {
    private static final AITools instance = new AITools();

    public static AITools getInstance() {
        return instance;
    }

    public void init() {
    }
}
