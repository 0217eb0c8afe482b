/*
 * Predicate matching a BleDevice by MAC, ignoring case; each match is disconnected as a side
 * effect of test.
 */
package com.melnovel.melnovel.protocols.ble;

import java.util.function.Predicate;

public final class MacMatchFilter implements Predicate {
    public final String mac;

    public MacMatchFilter(String mac) {
        this.mac = mac;
    }

    @Override
    public final boolean test(Object o) {
        BleDevice bleDevice = (BleDevice) o;
        // Both sides are uppercased, so "aa:bb" matches "AA:BB".
        boolean isTrue = (bleDevice.getMac().toUpperCase()).equals(mac.toUpperCase());
        if (isTrue) {
            bleDevice.disConnect(true);
        }
        return isTrue;
    }
}
