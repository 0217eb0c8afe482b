/*
 * Checks the serial path with SerialPeer standing in for the device node. Enabling the serial
 * config and sending serial_join makes the link ready, and a second later a greeting frame is
 * written. A check 15 command frame follows the greeting, and serial_out reports an unlink. The
 * peer closes through try-with-resources, and the config is switched off at the end.
 */
package com.melnovel.melnovel;

import static com.melnovel.melnovel.Host.bytes;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.melnovel.melnovel.core.configs.SerialConfig;
import com.melnovel.melnovel.core.enums.DeviceProcess;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.models.ParmsModel;
import com.melnovel.melnovel.protocols.serial.SerialDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.UUID;

/**
 * A serial device plugged in and out, and commands sent to it.
 */
@RunWith(RobolectricTestRunner.class)
public class SerialLinkTest {

    @Test
    public void plugInSendAndPlugOut() throws Exception {
        Application app = Host.start();
        List<NotifyResp> links = Host.listen(NotifyType.deviceLink);
        try (SerialPeer device = new SerialPeer()) {
            SerialConfig config = new SerialConfig();
            // The SDK is pointed at the node file the peer exposes.
            config.nodeFile = device.node;
            Melnovel.getSingle().setSerialConfig(true, config);

            // The system the device is plugged into says so: ready, and 1 s later the device is greeted.
            app.sendBroadcast(new Intent("serial_join"));
            // 900 ms falls just short of the one-second greeting delay: the link is already
            // reported ready but nothing has been written. The next 100 ms crosses the delay.
            Host.run(Duration.ofMillis(900));
            assertEquals(DeviceProcess.rwIsOk, ((NotifyResp.BleLink) links.get(0).data).process);
            assertEquals(0, device.received().length);
            Host.run(Duration.ofMillis(100));
            device.awaitReceived(bytes(0xAA, 0x55, 0x04, 0x81, 0xFF, 0x01, 0x80));

            // A command (check 15, start) goes out signed by the TMD platform.
            new SerialDevice("M10").send(15, UUID.fromString("550e8400-e29b-41d4-a716-446655440000"), new ParmsModel());
            byte[] expected = bytes(0xAA, 0x55, 0x04, 0x81, 0xFF, 0x01, 0x80,
                    0xAA, 0x55, 0x0A, 0x85, 0x0F, 0, 0, 0, 0, 0, 0, 0x00, 0x94);
            device.awaitReceived(expected);

            app.sendBroadcast(new Intent("serial_out"));
            Host.run();
            assertEquals(DeviceProcess.unlink, ((NotifyResp.BleLink) links.get(1).data).process);
            Melnovel.getSingle().setSerialConfig(false, config);
        }
    }
}
