package com.melnovel.melnovel;

import com.melnovel.melnovel.protocols.ble.BleDevice;

import java.util.function.Predicate;

// matches devices by MAC and disconnects each match before it is removed
public final class MacMatchPredicate implements Predicate<BleDevice> {
    public final String mac;

    public MacMatchPredicate(String mac) {
        this.mac = mac;
    }

    @Override
    public boolean test(BleDevice item) {
        // The comparison ignores case. Because the disconnect is a side effect of testing, use
        // this only where a match means removal.
        boolean r = item.getMac().toUpperCase().equals(mac.toUpperCase());
        if (r) {
            item.disConnect(true);
        }
        return r;
    }
}
