/*
 * Implements j for BleDevice with both methods left empty; Devices passes it when connecting every
 * bound device.
 */
package com.melnovel.melnovel;

import com.melnovel.melnovel.core.tools.j;
import com.melnovel.melnovel.protocols.ble.BleDevice;

public final class ConnectCallback implements j<BleDevice> {
    @Override
    public void alpha(BleDevice item) {
    }

    @Override
    public void amount(BleDevice item) {
    }
}
