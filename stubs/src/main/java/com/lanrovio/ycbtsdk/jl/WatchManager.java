/*
 * Stand-in for the band SDK (com.lanrovio.ycbtsdk) that the vendored YCBTSupport calls, which no
 * reachable registry serves.
 * The JieLi watch manager: no watch is attached.
 */
package com.lanrovio.ycbtsdk.jl;

import com.jieli.jl_rcsp.impl.WatchOpImpl;

public class WatchManager extends WatchOpImpl {
    private static final WatchManager instance = new WatchManager();

    public static WatchManager getInstance() {
        return instance;
    }
}
