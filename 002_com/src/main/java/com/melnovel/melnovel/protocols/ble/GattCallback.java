/*
 * Handles Android GATT events for one BleDevice, turning them into device state changes,
 * deviceLink messages on the Notify stream, reconnect attempts and calls on the device platform's
 * callback. On connect it marks the device current and, if the platform agrees, starts service
 * discovery. Discovery either hands the service UUIDs to a custom platform or walks the platform's
 * configured services, queuing notify-enable, descriptor-write and write-setup tasks on the
 * device's send queue; each task posts its real work to the shared AppState handler. Incoming
 * notifications go raw to a custom platform or become a BleCommand built by the platform.
 */
package com.melnovel.melnovel.protocols.ble;

import com.melnovel.melnovel.core.configs.AppState;
import com.melnovel.melnovel.core.tools.ThreadHandlers;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.os.Handler;

import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.Melnovel;
import com.melnovel.melnovel.core.enums.DeviceProcess;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.BleService;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.tools.ByteTool;
import com.melnovel.melnovel.core.tools.TaskQueue;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import com.melnovel.melnovel.core.abstracts.BleCommand;
import com.melnovel.melnovel.core.abstracts.BleDescriptorWriter;

public final class GattCallback extends BluetoothGattCallback {
    /**
     * The single device whose events this callback handles; every handler reads its platform and
     * updates its fields.
     */
    public final BleDevice device;


    public GattCallback(final BleDevice device) {
        this.device = device;
    }

    /**
     * newState is checked before status, so a connect or disconnect is handled even with an error
     * status; only other states reach the 133 and GATT_FAILURE branches.
     */
    @Override
    public final void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // BleDevice.current is static, so the most recently connected device replaces any
            // earlier one.
            BleDevice.current = device;
            device.state = 1;
            Notify.getSingle().onNext(new NotifyResp<>(NotifyType.deviceLink, new NotifyResp.BleLink(device, DeviceProcess.linked)));
            Devices.getSingle().updateBindDevice(device, true);
            // Discovery is skipped when the platform's onLinkState returns false; the linked
            // message and bind update above are sent either way.
            if (!device.getPlatform().callback().onLinkState(device, newState == BluetoothProfile.STATE_CONNECTED)) return;
                gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            device.state = 0;
            Notify.getSingle().onNext(new NotifyResp<>(NotifyType.deviceLink, new NotifyResp.BleLink(device, DeviceProcess.unlink)));
            Devices.getSingle().updateBindDevice(device, false);
            // Reconnect only when the config allows it and manualDisconnect is not set; otherwise
            // the gatt is closed.
            if (Melnovel.getSingle().bleConfig.reconnect && !device.manualDisconnect) {
                device.connect();
            } else {
                device.closeGatt();
            }
            // Here the onLinkState result is ignored, and it runs after the reconnect or close has
            // been started.
            device.getPlatform().callback().onLinkState(device, newState == BluetoothProfile.STATE_CONNECTED);
        } else if (status == 133) {
            if (Melnovel.getSingle().bleConfig.reconnect && !device.manualDisconnect) {
                device.refreshGatt();
                device.connect();
            } else {
                device.closeGatt();
            }
        } else if (status == BluetoothGatt.GATT_FAILURE) {
            // For GATT_FAILURE, disConnect(false) runs before reconnecting instead of a refresh.
            if (Melnovel.getSingle().bleConfig.reconnect && !device.manualDisconnect) {
                device.disConnect(false);
                device.connect();
            } else {
                device.closeGatt();
            }
        } else {
            // Unlike the disconnected branch, this path does not update the bind list or call
            // onLinkState.
            device.refreshGatt();
            device.state = 0;
            Notify.getSingle().onNext(new NotifyResp<>(NotifyType.deviceLink, new NotifyResp.BleLink(device, DeviceProcess.unlink)));
            if (Melnovel.getSingle().bleConfig.reconnect && !device.manualDisconnect) {
                device.connect();
            } else {
                device.closeGatt();
            }
        }
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        //发现新服务
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // The MTU request is not awaited; its result arrives later in onMtuChanged.
            gatt.requestMtu(512);
            List<BluetoothGattService> serviceList = gatt.getServices();
            //运行自定义传输
            if (device.getPlatform().callback().isCustom()) {
                List<UUID> uuids = serviceList.stream().map(BluetoothGattService::getUuid).collect(Collectors.toList());
                device.getPlatform().callback().onServices(device, uuids);
                return;
            }

            BleDescriptorWriter descriptorWriter = device.getPlatform().descriptorWriter();
            // index lives on the writer, so it must be reset here or a second discovery would
            // start past the end of the list.
            descriptorWriter.index = 0;
            // 依次取出配置的服务
            while (descriptorWriter.index < descriptorWriter.getServices().size()) {
                BleService service;
                if (descriptorWriter.index < descriptorWriter.getServices().size()) {
                    List services = descriptorWriter.getServices();
                    service = (BleService) services.get(descriptorWriter.index++);
                } else {
                    service = null;
                }
                //获取到的服务与配置不匹配
                BluetoothGattService gattService = gatt.getService(service.getUuid());
                if (gattService == null)
                    continue;
                // A characteristic that can both notify and be written gets three tasks in order:
                // enable notification, write the descriptor, set up writing.
                for (BleService.BleCharacteristic bt : service.getCharacteristics()) {
                    BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(bt.getUuid());
                    if (gattCharacteristic == null) {
                        continue;
                    }
                    // When both the indicate and notify bits are set, indicate wins for the
                    // descriptor value.
                    boolean indicate = (gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0;
                    if ((gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0 || indicate) {
                        TaskQueue queue = device.sendQueue;
                        Runnable notifyTask = () -> enableNotify(gattCharacteristic);
                        // Holding the queue's monitor around add and runNext keeps other code
                        // synchronized on the same queue from running between them.
                        synchronized (queue) {
                            queue.tasks.add(notifyTask);
                            queue.runNext();
                        }
                        device.sendQueue.enqueue(() -> enableDescriptor(gattCharacteristic, descriptorWriter, indicate));
                    }
                    if ((gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0 || (gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
                        device.sendQueue.enqueue(() -> writeCommand(bt, gattCharacteristic));
                    }
                }
            }
        }
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
        // No super call: the framework's default hands the read on to the older overload below,
        // which would report it a second time.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            String.format("读取信息:%s -- 状态:%d", value.toString(), status);
            // Non-custom platforms ignore read results.
            if (!device.getPlatform().callback().isCustom()) {
                return;
            }
            device.getPlatform().callback().onRead(device, characteristic.getService().getUuid(), characteristic.getUuid(), value);
        }
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // The legacy overload reads the value from the characteristic instead of a parameter.
            String.format("读取信息:%s -- 状态:%d", new String(characteristic.getValue()), status);
            if (!device.getPlatform().callback().isCustom()) {
                return;
            }
            device.getPlatform().callback().onRead(device, characteristic.getService().getUuid(), characteristic.getUuid(), characteristic.getValue());
        }
    }


    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        gatt.toString();
        ByteTool.bytesToHex(characteristic.getValue());
        // Only custom platforms hear about writes; success is derived from status.
        if (!device.getPlatform().callback().isCustom()) {
            return;
        }
        device.getPlatform().callback().onWrite(device, characteristic.getService().getUuid(), characteristic.getUuid(), (status == BluetoothGatt.GATT_SUCCESS));
    }

    @Override
    public final void onDescriptorWrite(BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        gatt.getDevice().getAddress();
        // Reported to every platform, custom or not, keyed by the characteristic UUID.
        device.getPlatform().callback().onDescriptorWrite(device, descriptor.getCharacteristic().getUuid(), status == BluetoothGatt.GATT_SUCCESS);
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        byte[] value = characteristic.getValue();
        Arrays.toString(value);
        //运行自定义传输
        if (device.getPlatform().callback().isCustom()) {
            device.getPlatform().callback().onRead(device, characteristic.getService().getUuid(), characteristic.getUuid(), value);
            return;
        }
        // A null command means the platform did not turn these bytes into a command, and the
        // notification is dropped.
        BleCommand command = device.getPlatform().createCommand(device, characteristic, value);
        if (command == null) {
            return;
        }
        // The callback gets this GattCallback, the raw bytes and the command.
        command.execute(new DeviceDataCallback(this, value, command));

    }

    @Override
    public final void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        super.onReadRemoteRssi(gatt, rssi, status);
        // A failed RSSI read is reported as 0.
        device.getPlatform().callback().onRssi(device, status != BluetoothGatt.GATT_SUCCESS ? 0 : rssi);
    }

    @Override
    public final void onMtuChanged(BluetoothGatt gatt, final int mtu, int status) {
        super.onMtuChanged(gatt, mtu, status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Three bytes of each ATT packet are header, so an MTU of 512 gives chunks of 509
            // bytes.
            device.chunkSize = mtu - 3;
        }
        // On failure chunkSize keeps its previous value and is reported with false.
        device.getPlatform().callback().onMtu(device, device.chunkSize, status == BluetoothGatt.GATT_SUCCESS);
    }

    /**
     * If the handler is null nothing runs, so state never reaches 2 and rwIsOk is not sent.
     */
    public final void writeCommand(final BleService.BleCharacteristic bt, final BluetoothGattCharacteristic gattCharacteristic) {
        ThreadHandlers holder = AppState.handlerHolder;
        Runnable runnable = () -> {
            // Only characteristics marked isCmd are stored; with several, the last task run wins.
            if (bt.isCmd) {
                device.characteristic = gattCharacteristic;
            }

            // On API 33 and up, any write pt selects WRITE_TYPE_DEFAULT (acknowledged writes),
            // otherwise WRITE_TYPE_NO_RESPONSE; on older versions the characteristic's own write
            // type is left as is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                List<BleService.BleCharacteristicPt> collect = bt.getPts().stream().filter(it -> it == BleService.BleCharacteristicPt.write).collect(Collectors.toList());
                boolean isNotify = collect != null && collect.size() > 0;
                gattCharacteristic.setWriteType(isNotify ?
                        BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            }
            // Every writable characteristic sets state 2 and sends rwIsOk, isCmd or not.
            device.state = 2;
            Notify.getSingle().onNext(new NotifyResp<>(NotifyType.deviceLink, new NotifyResp.BleLink(device, DeviceProcess.rwIsOk)));
        };
        Handler handler = holder.handler;
        if (handler != null) {
            handler.post(runnable);
        }
    }

    /**
     * Posts the descriptor write; does nothing when the handler is null.
     */
    public final void enableDescriptor(BluetoothGattCharacteristic gattCharacteristic, final BleDescriptorWriter descriptorWriter, boolean indicate) {
        ThreadHandlers holder = AppState.handlerHolder;
        Runnable runnable = () -> setDescriptor(gattCharacteristic, descriptorWriter, indicate);
        Handler handler = holder.handler;
        if (handler != null) {
            handler.post(runnable);
        }
    }

    public final void setDescriptor(BluetoothGattCharacteristic gattCharacteristic, final BleDescriptorWriter descriptorWriter, final boolean indicate) {
        // The descriptor UUID comes from the platform's writer; a characteristic without it is
        // skipped silently, and a write result arrives in onDescriptorWrite.
        BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(descriptorWriter.descriptorUuid);
        if (descriptor == null) return;
        descriptor.setValue(indicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        device.getGatt().writeDescriptor(descriptor);
    }


    /**
     * Posts setNotify; does nothing when the handler is null.
     */
    public final void enableNotify(BluetoothGattCharacteristic gattCharacteristic) {
        ThreadHandlers holder = AppState.handlerHolder;
        Runnable runnable = () -> setNotify(gattCharacteristic);
        Handler handler = holder.handler;
        if (handler != null) {
            handler.post(runnable);
        }
    }

    public final void setNotify(BluetoothGattCharacteristic gattCharacteristic) {
        // This only enables local delivery; the peer starts sending after the descriptor write
        // queued behind this task.
        device.getGatt().setCharacteristicNotification(gattCharacteristic, true);
    }
}
