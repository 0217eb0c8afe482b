/*
 * Exercises the body-scale path on the welland platform. It sets the current user, binds the scale
 * so its notify characteristic is switched on, turns notified weight bytes into countDown and
 * result notifications, and recalculates the last weighing for a new user. The steps share state
 * in the SDK singletons and PlatformWl.INSTANCE, so their order matters: recalculating before any
 * weighing publishes nothing, and the later recalculation reuses the weighing stored here.
 */
package com.melnovel.melnovel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.melnovel.gson.JsonElement;
import com.melnovel.melnovel.core.configs.User;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.models.ParmsModel;
import com.melnovel.melnovel.platforms.welland.PlatformWl;
import com.melnovel.melnovel.protocols.ble.BleDevice;
import com.melnovel.melnovel.protocols.ble.Devices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;


/**
 * The scale: its SDK drives the link through ICBleBridge and turns the scale's bytes into weighings.
 */
@RunWith(RobolectricTestRunner.class)
public class ScaleTest {
    static final UUID SERVICE = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000ffb1-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");
    /**
     * Equal to Host.id(0), the first command in check 32's list.
     */
    static final UUID RECALCULATE = UUID.fromString("550e8400-e29b-41d4-a716-446655440000");

    static double number(Map<String, Object> map, String key) {
        // Values arrive as gson JsonElement, not Number, so they are read with getAsDouble; a
        // missing key gives a NullPointerException.
        return ((JsonElement) map.get(key)).getAsDouble();
    }

    @Test
    public void userWeighingsAndRecalculation() throws Exception {
        Host.start();
        List<NotifyResp> data = Host.listen(NotifyType.deviceData);

        // The current user reaches the platform (and the SDK, which computes with it below).
        Melnovel.getSingle().setCurrentUser(new User(1, 40, 0, 180, 81));
        assertEquals(40, PlatformWl.INSTANCE.userInfo.age);
        assertEquals(180, PlatformWl.INSTANCE.userInfo.height);
        assertEquals(81, PlatformWl.INSTANCE.userInfo.weight);

        BleDevice scale = Host.device("00:11:22:33:44:55", "E263-0055");
        Host.peripheral(scale, Host.service(SERVICE,
                WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE,
                NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY));

        // Nothing to recalculate before a weighing.
        scale.send(32, RECALCULATE, new ParmsModel());
        Host.run();
        assertTrue(data.isEmpty());

        // Bound, the scale is added to the SDK, which has its notifications switched on.
        Devices.getSingle().initDevices(new ArrayList<>(List.of(scale)));
        Host.run(scale);
        assertSame(scale, PlatformWl.INSTANCE.getBridge().scanDevice);
        // {1, 0} in the CCCD switches notifications on, and the SDK writes it while binding.
        assertArrayEquals(new byte[]{1, 0}, scale.gatt.getService(SERVICE).getCharacteristic(NOTIFY).getDescriptor(Host.CCCD).getValue());

        // 80.00 kg while the scale settles, then 81.00 kg stable.
        Host.notifyFrom(scale, SERVICE, NOTIFY, new byte[]{0x1F, 0x40, 0});
        Host.notifyFrom(scale, SERVICE, NOTIFY, new byte[]{0x1F, (byte) 0xA4, 1});
        Host.run(scale);
        assertEquals(2, data.size());
        Map<String, Object> settling = Host.values(data.get(0), CmdType.countDown);
        assertEquals("ICMeasureStepMeasureWeightData", settling.get("step"));
        assertEquals(80.0, number(settling, "weight_kg"), 0);
        Map<String, Object> stable = Host.values(data.get(1), CmdType.result);
        assertEquals("ICMeasureStepMeasureOver", stable.get("step"));
        assertEquals("32", stable.get("checkCode"));
        assertEquals("体脂", stable.get("check"));
        assertEquals(81.0, number(stable, "weight_kg"), 0);
        // BMI = 81 / 1.80² = 25.0.
        assertEquals(25.0, number(stable, "bmi"), 0);
        assertEquals(23.0, number(stable, "bodyFatPercent"), 0);

        // A read of the weight is handed to the SDK once.
        shadowOf(scale.gatt).getGattCallback().onCharacteristicRead(scale.gatt, scale.gatt.getService(SERVICE).getCharacteristic(NOTIFY), new byte[]{0x1F, (byte) 0xA4, 1}, BluetoothGatt.GATT_SUCCESS);
        Host.run(scale);
        assertEquals(3, data.size());

        // Another user, a woman: the last weighing recalculated for her.
        Melnovel.getSingle().setCurrentUser(new User(2, 40, 0, 160, 81));
        scale.send(32, RECALCULATE, new ParmsModel());
        Host.run(scale);
        // Index 3: the recalculation is the fourth notification, after two weighings and the read.
        Map<String, Object> again = Host.values(data.get(3), CmdType.result);
        assertEquals(81.0, number(again, "weight_kg"), 0);
        // BMI = 81 / 1.60² = 31.64, reported as 31.6.
        assertEquals(31.6, number(again, "bmi"), 0);
        assertEquals(41.7, number(again, "bodyFatPercent"), 0);
    }
}
