/*
 * Drives the SDK's Bluetooth handling through application broadcasts. enableBle asks the system to
 * turn the adapter on only while it is off. Adapter state broadcasts become bleState notifications
 * and either connect or close every bound device.
 */
package com.melnovel.melnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.melnovel.melnovel.core.enums.BleState;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.protocols.ble.BleDevice;
import com.melnovel.melnovel.protocols.ble.Devices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Bluetooth on and off: the request to enable, and the adapter's state changes reaching the bound
 * devices.
 */
@RunWith(RobolectricTestRunner.class)
public class BleStateTest {

    @Test
    public void enableRequestAndStateChanges() throws Exception {
        Application app = Host.start();
        List<NotifyResp> states = Host.listen(NotifyType.bleState);

        // On: nothing is asked. Off: the system is asked to enable the adapter.
        Melnovel.getSingle().enableBle();
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Host.adapter()).setEnabled(false);
        Melnovel.getSingle().enableBle();
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());

        // A bound device that never connected: turning on connects it, turning off closes it by hand.
        BleDevice device = Host.device("00:11:22:33:44:66", "Y906-01");
        // Set directly rather than through initDevices, so nothing connects before the ON
        // broadcast; the list is mutable, as the SDK's bind and delete calls change it.
        Devices.getSingle().bindDevices = new ArrayList<>(List.of(device));
        // Cleared so that the notifications checked at the end come only from the two broadcasts.
        states.clear();

        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        Host.run(device);
        assertNotNull(device.gatt);
        assertTrue(shadowOf(device.gatt).isConnected());

        // TURNING_OFF, not OFF, is already enough to close the device and notify off.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        Host.run(device);
        // manualDisconnect true marks this close as the SDK's own, unlike the lost link with
        // reconnect off in GattTest, which leaves it false.
        assertTrue(device.manualDisconnect);
        assertNull(device.gatt);

        assertEquals(List.of(BleState.on, BleState.off), states.stream().map(resp -> resp.data).collect(Collectors.toList()));
    }
}
