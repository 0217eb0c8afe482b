/*
 * Drives the serial path end to end. A SerialPeer plays the device, the SDK is pointed at its
 * pseudo-terminal through SerialConfig, and frames are sent whole, split across reads and after
 * noise. The test then checks the deviceData notifications and the bytes the SDK wrote back, and
 * finally that setSerialConfig(false, ...) frees the port so later writes are dropped.
 */
package com.melnovel.melnovel;

import static com.melnovel.melnovel.Host.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.melnovel.melnovel.core.configs.SerialConfig;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.protocols.serial.SerialDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import com.melnovel.melnovel.protocols.serial.SerialManager;

/**
 * The serial port: open, frames read and decoded, close.
 */
@RunWith(RobolectricTestRunner.class)
public class SerialTest {
    static final byte[] BP = bytes(0xAA, 0x55, 0x09, 0x88, 0x0F, 0x78, 0x00, 0x50, 0x48, 0x00, 0x01, 0x4F);
    static final byte[] SPO2 = bytes(0xAA, 0x55, 0x09, 0x88, 0x06, 0x00, 0x0C, 0x00, 0x48, 0x62, 0x01, 0x84);

    /**
     * Joins the arrays in argument order; ByteArrayOutputStream.writeBytes needs Java 11 or later.
     */
    static byte[] concat(byte[]... parts) {
        java.io.ByteArrayOutputStream all = new java.io.ByteArrayOutputStream();
        for (byte[] part : parts) all.writeBytes(part);
        return all.toByteArray();
    }

    static Map<String, Object> values(NotifyResp resp) {
        // The casts fail the test unless the notification came from a SerialDevice, and the model
        // must be M10, so every decoded frame is tied to the serial port.
        assertEquals("M10", ((SerialDevice) ((NotifyResp.BleNotifyData) resp.data).device).getModel());
        return Host.values(resp, CmdType.result);
    }

    @Test
    public void framesAreReadDecodedAndAnswered() throws Exception {
        Host.start();
        List<NotifyResp> data = Host.listen(NotifyType.deviceData);
        try (SerialPeer device = new SerialPeer()) {
            SerialConfig config = new SerialConfig();
            config.nodeFile = device.node;
            // Enabling with the peer's node opens the port; the peer has to be running first,
            // since its node is known only once the script has printed it.
            Melnovel.getSingle().setSerialConfig(true, config);

            // Two frames of two test types in one read: both decoded.
            byte[] both = concat(BP, SPO2);
            device.send(both);
            Host.await(() -> data.size() == 2);
            assertEquals("120", values(data.get(0)).get("systolic"));
            assertEquals("98", values(data.get(1)).get("spoz"));

            // A frame split across two reads.
            device.send(java.util.Arrays.copyOf(BP, 4));
            // The pause lets the first four bytes arrive as a read of their own, so the decoder
            // has to hold them until the rest comes.
            Thread.sleep(200);
            device.send(java.util.Arrays.copyOfRange(BP, 4, BP.length));
            Host.await(() -> data.size() == 3);
            assertEquals("72", values(data.get(2)).get("pulse"));

            // Noise that does not start a frame is dropped; the frame after it is read.
            device.send(bytes(0x12, 0x55, 0x02));
            Thread.sleep(200);
            device.send(SPO2);
            Host.await(() -> data.size() == 4);
            assertEquals("98", values(data.get(3)).get("spoz"));

            // Every frame but an acknowledgement is answered with itself; the noise is not.
            byte[] answers = concat(both, BP, SPO2);
            device.awaitReceived(answers);

            // A 0x80 frame is acknowledged.
            device.send(bytes(0xAA, 0x55, 0x04, 0x80, 0x0F, 0x01, 0x80));
            answers = concat(answers, bytes(0xAA, 0x55, 0x04, 0x81, 0xFF, 0x01, 0x80));
            device.awaitReceived(answers);

            // Closed: the port is freed and nothing more is written.
            Melnovel.getSingle().setSerialConfig(false, config);
            assertFalse(SerialManager.INSTANCE.running);
            assertNull(SerialManager.INSTANCE.port);
            // With running false and port null, this write must not reach the peer; the pause
            // gives a stray write time to arrive before the history is compared.
            SerialManager.INSTANCE.write(bytes(1, 2, 3));
            Thread.sleep(100);
            assertArrayEquals(answers, device.received());
        }
    }
}
