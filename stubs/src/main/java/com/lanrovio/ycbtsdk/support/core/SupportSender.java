/*
 * Stand-in for the band SDK (com.lanrovio.ycbtsdk) that the vendored YCBTSupport calls, which no
 * reachable registry serves.
 * The app side that writes framed commands to the band.
 */
package com.lanrovio.ycbtsdk.support.core;

import java.util.UUID;

public interface SupportSender {
    void sendData(UUID serviceUUID, UUID writeUUID, byte[] value);
}
