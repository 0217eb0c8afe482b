/*
 * Drives one BLE device's link from the Android GATT callbacks. A connect publishes a link notice,
 * updates the bound-device record and, if the platform's interface agrees, starts service
 * discovery. Discovery requests a larger MTU and, unless the interface takes raw service UUIDs
 * instead, walks the platform's configured services and queues steps on device.data for each
 * matched characteristic: notification enabling, descriptor writes, write setup and reads.
 * Incoming reads and notifications either go straight to the interface or through the platform's
 * decoder. Disconnects and error statuses choose between reconnecting and device.alpha() from
 * bleConfig.reconnect and device.delta, while the shared state field goes to 1 on connect and to 2
 * once the write path is ready.
 */
package com.melnovel.melnovel.protocols.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Build;

import com.melnovel.melnovel.Devices;
import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.Melnovel;
import com.melnovel.melnovel.core.enums.DeviceProcess;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.BleService;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.tools.ByteTool;
import com.melnovel.melnovel.core.tools.i;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import melnovel.d;
import melnovel.e;

/**
 * Each instance is bound to one BleDevice and writes that device's fields (state, cache, engine)
 * and BleDevice.current as callbacks arrive.
 */
public final class BleGattCallback extends BluetoothGattCallback {

    /**
     * The device every callback reports about; notification and descriptor setup use
     * device.getGatt(), while discovery, the MTU request and reads use the gatt passed to the
     * callback.
     */
    public final BleDevice device;

    public BleGattCallback(final BleDevice device) {
        super();
        this.device = device;
    }

    /**
     * Branches on newState first, so the status checks run only when newState is neither connected
     * nor disconnected; a disconnect carrying status 133 therefore takes the disconnected branch,
     * not the error branch.
     */
    @Override
    public final void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        // 连接状态
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            //device
            BleDevice.current = device;
            // State 1 marks the link as up; it reaches 2 only later, when the ready step queued by
            // alpha(c, chs) runs.
            device.state = 1;
            //notify
            final boolean isLinked = newState == BluetoothProfile.STATE_CONNECTED;
            // isLinked is always true in this branch, so listeners receive DeviceProcess.linked.
            Notify.getSingle().onNext(new NotifyResp<>(NotifyType.deviceLink,
                    new NotifyResp.BleLink(device, isLinked ? DeviceProcess.linked : DeviceProcess.unlink)));
            //db
            Devices.getSingle().updateBindDevice(device, true);
            //callback decides whether services are discovered
            if (!device.getPlatform().getBleInterface().alpha(device, newState == BluetoothProfile.STATE_CONNECTED)) {
                // A false answer leaves the link connected without discovery, so
                // onServicesDiscovered and everything it queues never run.
                return;
            }
            //find services
            gatt.discoverServices();

        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            //device
            device.state = 0;
            //notify
            final boolean isLinked = newState == BluetoothProfile.STATE_CONNECTED;
            Notify.getSingle().onNext(new NotifyResp<>(NotifyType.deviceLink,
                    new NotifyResp.BleLink(device, isLinked ? DeviceProcess.linked : DeviceProcess.unlink)));
            //db
            Devices.getSingle().updateBindDevice(device, false);
            //automatic reconnection
            if (Melnovel.getSingle().bleConfig.reconnect) {
                // With reconnect on, device.delta chooses between device.alpha() and a fresh
                // connect(); with it off, device.alpha() runs. The interface is then told about
                // the disconnect and its answer is ignored.
                if (device.delta) device.alpha();
                else device.connect();
            } else {
                device.alpha();
            }
            //callback
            device.getPlatform().getBleInterface().alpha(device, newState == BluetoothProfile.STATE_CONNECTED);

            // GATT error handling
        } else if (status == 133 || status == 8 || status == 62) {
            // Neither this branch nor the next one publishes a link notice or updates the
            // bound-device record; they only decide whether to reconnect.
            final boolean reconnectable = Melnovel.getSingle().bleConfig.reconnect;
            if (reconnectable) {
                if (!device.delta) {
                    // cache() runs before connect() here, whereas the branch below calls
                    // disConnect(false) before connect().
                    device.cache();
                    device.connect();
                } else {
                    device.alpha();
                }
            } else {
                device.alpha();
            }
            
        } else if (status == 257) {
            // drop the link before reconnecting
            boolean reconnectable = Melnovel.getSingle().bleConfig.reconnect;
            if (reconnectable) {
                if (!device.delta) {
                    device.disConnect(false);
                    device.connect();
                } else {
                    device.alpha();
                }
            } else {
                device.alpha();
            }
            
        } else {
            // Any other status with an intermediate newState is handled as a drop: cache() runs,
            // state returns to 0 and an unlink notice goes out, because newState is not
            // STATE_CONNECTED.
            device.cache();
            device.state = 0;
            //notify
            final boolean isLinked = newState == BluetoothProfile.STATE_CONNECTED;
            Notify.getSingle().onNext(new NotifyResp<>(NotifyType.deviceLink,
                    new NotifyResp.BleLink(device, isLinked ? DeviceProcess.linked : DeviceProcess.unlink)));

            boolean reconnectable = Melnovel.getSingle().bleConfig.reconnect;
            if (reconnectable) {
                if (!device.delta) {
                    device.connect();
                } else {
                    device.alpha();
                }
            } else {
                device.alpha();
            }
        }
    }

    @Override
    public final void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
        super.onServicesDiscovered(gatt, status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Asks for a 512-byte MTU; the granted value comes back through onMtuChanged, which
            // sets device.engine.
            gatt.requestMtu(512);
            final List<BluetoothGattService> services = gatt.getServices();
            //ext callback
            if (device.getPlatform().getBleInterface().alpha()) {
                // When the interface's alpha() is true, the UUIDs of all discovered services are
                // handed over and none of the configured characteristics are set up here.
                final List<UUID> list = services.stream().map((service) -> service.getUuid())
                        .collect(Collectors.toList());
                //callback
                device.getPlatform().getBleInterface().alpha(device, list);

            } else {
                //services: read-write-notification
                final e uuid = device.getPlatform().getServiceUdid();
                // amount is the loop index and lives on the object returned by getServiceUdid(),
                // so it is reset before walking uuid.alpha(); each pass reads the element at
                // amount and advances it.
                uuid.amount = 0;
                while (uuid.amount < uuid.alpha().size()) {
                    final BleService s = uuid.amount < uuid.alpha().size()
                            ? (BleService) uuid.alpha().get(uuid.amount++) : null;
                    final BluetoothGattService service = gatt.getService(s.getUuid());
                    // Configured services the peripheral lacks are skipped; continue cannot loop
                    // forever because amount was already advanced.
                    if (service == null) continue;
                    for (BleService.BleCharacteristic c : s.getCharacteristics()) {
                        final BluetoothGattCharacteristic chs = service.getCharacteristic(c.getUuid());
                        if (chs == null) continue;
                        //initiative
                        final boolean r = (chs.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0;
                        final boolean n = (chs.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0 || r;
                        final boolean w = (chs.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0
                                || (chs.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0;
                        final boolean p = (chs.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0;
                        //notification
                        if (n) {
                            // For each characteristic the steps are added to device.data in a
                            // fixed order: notification enable, descriptor write, write setup,
                            // then read.
                            c.linkChar = chs;
                            final Runnable runnable = () -> enqueueNotify(chs);
                            final i queue = device.data;
                            // This first step is added by locking device.data, appending to its
                            // alpha list and then calling amount(), while the later steps go
                            // through device.data.alpha(...).
                            synchronized (queue) {
                                queue.alpha.add(runnable);
                                queue.amount();
                            }
                            //write descriptor for notification
                            device.data.alpha(() -> enqueueDescriptorWrite(chs, uuid, r));
                        }
                        //write
                        if (w) {
                            // Write-capable characteristics go through alpha(c, chs), which
                            // records a command characteristic and later publishes rwIsOk.
                            device.data.alpha(() -> alpha(c, chs));
                        }
                        //read
                        if (p) {
                            // linkChar is also set for readable characteristics, so one that can
                            // be read but does not notify still gets its link.
                            c.linkChar = chs;
                            Runnable runnable = () -> readCharacteristic(gatt, chs);
                            device.data.alpha(runnable);
                        }
                    }
                }
            }
        }
    }

    /**
     * This overload receives the value as a parameter. The framework calls it from API 33 on, and
     * the older overload below before that; both forward to the interface or decode.
     */
    @Override
    public final void onCharacteristicRead(final BluetoothGatt gatt,
                                           final BluetoothGattCharacteristic ch,
                                           final byte[] value,
                                           final int status) {
        // No super call: the framework's default hands the read on to the older overload below,
        // which would handle it a second time.
        //read
        if (status == BluetoothGatt.GATT_SUCCESS) {
            final String v = value.toString();
            final String message = String.format("读取信息:%s -- 状态:%d", v, status);
            //callback
            if (device.getPlatform().getBleInterface().alpha()) {
                device.getPlatform().getBleInterface().alpha(device, ch.getService().getUuid(), ch.getUuid(), value);

            } else {
                //decode command
                final d command = device.getPlatform().getDecodeCmd(device, ch, value);
                // When getDecodeCmd returns null, handling ends and nothing is reported for this
                // value.
                if (command == null) return;
                //exec decode
                command.alpha(new a(this, value, command));
            }
        }
    }

    /**
     * Pre-API-33 path: the value comes from ch.getValue() instead of a parameter; the interface
     * hand-off and decoding match the overload above.
     */
    @Override
    public final void onCharacteristicRead(final BluetoothGatt gatt,
                                           final BluetoothGattCharacteristic ch,
                                           final int status) {
        super.onCharacteristicRead(gatt, ch, status);
        //read
        if (status == BluetoothGatt.GATT_SUCCESS) {
            final String v = new String(ch.getValue());
            final String message = String.format("读取信息:%s -- 状态:%d", v, status);
            //callback
            if (device.getPlatform().getBleInterface().alpha()) {
                device.getPlatform().getBleInterface().alpha(device, ch.getService().getUuid(), ch.getUuid(), ch.getValue());
            } else {
                final d command = device.getPlatform().getDecodeCmd(device, ch, ch.getValue());
                if (command == null) return;
                command.alpha(new a(this, ch.getValue(), command));
            }
        }
    }

    /**
     * Reports only when the interface's alpha() is true, reduced to a success flag; in decode mode
     * a finished write produces no callback.
     */
    @Override
    public final void onCharacteristicWrite(final BluetoothGatt gatt,
                                            final BluetoothGattCharacteristic ch,
                                            final int status) {
        super.onCharacteristicWrite(gatt, ch, status);
        String str = gatt.toString();
        String hex = ByteTool.bytesToHex(ch.getValue());

        //callback
        if (device.getPlatform().getBleInterface().alpha()) {
            device.getPlatform().getBleInterface().alpha(device, ch.getService().getUuid(), ch.getUuid(), status == BluetoothGatt.GATT_SUCCESS);
        }
    }

    /**
     * Reports every descriptor write, whether it succeeded or not, keyed by characteristic UUID,
     * without checking the interface's alpha() first.
     */
    @Override
    public final void onDescriptorWrite(final BluetoothGatt gatt,
                                        final BluetoothGattDescriptor descriptor,
                                        final int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        final String address = gatt.getDevice().getAddress();
        //callback
        device.getPlatform().getBleInterface().alpha(device, descriptor.getCharacteristic().getUuid(), status == BluetoothGatt.GATT_SUCCESS);
    }

    /**
     * Notifications and indications arrive here and take the same forward-or-decode split as
     * reads, but decoding is run with b instead of a.
     */
    @Override
    public final void onCharacteristicChanged(final BluetoothGatt gatt,
                                              final BluetoothGattCharacteristic ch) {
        super.onCharacteristicChanged(gatt, ch);
        final byte[] value = ch.getValue();
        String hex = ByteTool.bytesToHex(value);
        //callback
        if (device.getPlatform().getBleInterface().alpha()) {
            device.getPlatform().getBleInterface().alpha(device, ch.getService().getUuid(), ch.getUuid(), value);

        } else {
            //decode command
            final d command = device.getPlatform().getDecodeCmd(device, ch, value);
            if (command == null) return;
            //exec decode
            command.alpha(new b(this, value, command));
        }
    }

    @Override
    public final void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        super.onReadRemoteRssi(gatt, rssi, status);
        // A failed RSSI read is still reported, with the value left at 0.
        int value = 0;
        //read
        if (status == BluetoothGatt.GATT_SUCCESS) {
            value = rssi;
        }
        device.getPlatform().getBleInterface().alpha(device, value);
    }

    @Override
    public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        // On failure engine keeps its earlier value, and that value is still reported with a false
        // flag.
        super.onMtuChanged(gatt, mtu, status);
        //payload size: MTU minus the 3-byte ATT header
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Example: a granted MTU of 512 gives an engine of 509.
            device.engine = mtu - 3;
        }
        //callback
        device.getPlatform().getBleInterface().alpha(device, device.engine, status == BluetoothGatt.GATT_SUCCESS);
    }

    //<editor-fold - Utils>

    /**
     * set cache
     */
    public final void alpha(final BleService.BleCharacteristic ch, final BluetoothGattCharacteristic chs) {
        //set cache
        if (ch.isCmd) {
            // Only command characteristics become device.cache; if several qualify, the last one
            // set up wins, and the runnable below reads device.cache when it runs, not when it is
            // created.
            device.cache = chs;
            ch.linkChar = chs;
        }
        //set write type and report the device ready for read/write
        final Runnable runnable = () -> {
            //set flag
            if (Build.VERSION.SDK_INT >= (Build.VERSION_CODES.TIRAMISU)) {
                // From API 33 the write type follows the configured pts: any write entry selects
                // WRITE_TYPE_DEFAULT, a list without write selects WRITE_TYPE_NO_RESPONSE; older
                // versions leave the characteristic's write type as it is.
                List<BleService.BleCharacteristicPt> pt = ch.getPts();
                pt = pt.stream().filter((o) -> o == BleService.BleCharacteristicPt.write).collect(Collectors.toList());
                boolean hasWrite = pt != null && pt.size() > 0;
                final BluetoothGattCharacteristic cache = device.cache;
                // With no command characteristic cached, the write type is skipped but rwIsOk is
                // still reported.
                if (cache != null)
                    cache.setWriteType(hasWrite
                            ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                            : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                // Both version branches end the same way: state 2 and an rwIsOk link notice.
                device.state = 2;
                Notify.getSingle().onNext(new NotifyResp<>(NotifyType.deviceLink,
                        new NotifyResp.BleLink(device, DeviceProcess.rwIsOk)));

            } else {
                //cache ok
                device.state = 2;
                Notify.getSingle().onNext(new NotifyResp<>(NotifyType.deviceLink,
                        new NotifyResp.BleLink(device, DeviceProcess.rwIsOk)));
            }
        };
        // The ready step is handed to com.melnovel.melnovel.core.tools.a.alpha rather than run inline.
        com.melnovel.melnovel.core.tools.a.alpha.alpha(runnable);
    }

    /**
     * open notification enqueue
     */
    public final void enqueueNotify(final BluetoothGattCharacteristic ch) {
        // Wraps setNotification in a runnable handed to com.melnovel.melnovel.core.tools.a.alpha,
        // so from onServicesDiscovered the call passes through device.data first and then this
        // hand-off.
        final Runnable runnable = () -> setNotification(ch);
        com.melnovel.melnovel.core.tools.a.alpha.alpha(runnable);
    }

    /**
     * set notification
     */
    public final void setNotification(BluetoothGattCharacteristic ch) {
        // Turns on local delivery of changes through the device's own GATT; the peripheral sends
        // nothing until writeDescriptor has set its descriptor.
        device.getGatt().setCharacteristicNotification(ch, true);
        final String label = device.alpha_2;
    }

    /**
     * write descriptor enqueue
     */
    public final void enqueueDescriptorWrite(final BluetoothGattCharacteristic ch,
                                             final e uuid,
                                             final boolean isIndicate) {
        // Same two-step hand-off as enqueueNotify, carrying the UUID holder and the indicate flag
        // on to writeDescriptor.
        final Runnable runnable = () -> writeDescriptor(ch, uuid, isIndicate);
        com.melnovel.melnovel.core.tools.a.alpha.alpha(runnable);
    }

    /**
     * write descriptor
     */
    public final void writeDescriptor(final BluetoothGattCharacteristic ch,
                                      final e uuid,
                                      final boolean isIndicate) {
        // The descriptor is looked up by the UUID in uuid.alpha, given the indication or
        // notification enable value, and written; its result arrives in onDescriptorWrite.
        final BluetoothGattDescriptor descriptor = ch.getDescriptor(uuid.alpha);
        byte[] types = isIndicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
        descriptor.setValue(types);
        device.getGatt().writeDescriptor(descriptor);
    }

    /**
     * read characteristic
     */
    public static void readCharacteristic(final BluetoothGatt gatt,
                                          final BluetoothGattCharacteristic ch) {
        // The boolean returned here is ignored; the value arrives in one of the
        // onCharacteristicRead overloads.
        gatt.readCharacteristic(ch);
    }
    //</editor-fold>
}
