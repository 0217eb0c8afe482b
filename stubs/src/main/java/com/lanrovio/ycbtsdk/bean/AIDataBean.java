/*
 * Stand-in for the band SDK (com.lanrovio.ycbtsdk) that the vendored YCBTSupport calls, which no
 * reachable registry serves.
 */
package com.lanrovio.ycbtsdk.bean;

public class AIDataBean {
}
