/*
 * Represents one BLE peripheral and owns its GATT handle, its connection calls and its outgoing
 * writes. A device comes either from a scan result or from a MAC address, and reuses an already
 * known BluetoothDevice when the Devices registry has one. getGatt opens the connection lazily and
 * caches the handle until closeGatt clears it, so connect, disconnect and writes all act on the
 * same handle. Outgoing bytes are optionally signed, split by mtuSize and added to writeQueue as
 * runnables. writeAll also waits on a latch for every piece and reports overall success to a
 * callback.
 */
package com.melnovel.melnovel.protocols.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothStatusCodes;
import android.os.Build;

import com.melnovel.gson.annotations.JsonAdapter;
import com.melnovel.melnovel.Devices;
import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.Melnovel;
import com.melnovel.melnovel.core.abstracts.Device;
import com.melnovel.melnovel.core.configs.AppState;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.enums.ProtocolType;
import com.melnovel.melnovel.core.models.AdvertisementData;
import com.melnovel.melnovel.core.models.Check;
import com.melnovel.melnovel.core.models.Cmd;
import com.melnovel.melnovel.core.models.ErrorObj;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.models.ParmsModel;
import com.melnovel.melnovel.core.tools.BleDeviceTypeAdapter;
import com.melnovel.melnovel.core.tools.ByteTool;
import com.melnovel.melnovel.core.tools.i;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import open.d;

@JsonAdapter(BleDeviceTypeAdapter.class)
public class BleDevice extends Device {
    public final AdvertisementData advertisementData;
    public BluetoothDevice device;
    public String localName;
    /**
     * Every write path adds runnables to its alpha list and calls amount() while holding this
     * object's lock.
     */
    public final i writeQueue;
    public BluetoothGatt gatt;
    public static BleDevice current;
    public BluetoothGattCharacteristic writeCharacteristic;
    /**
     * The piece length passed to ByteTool.splitWithLength; both constructors start it at 20.
     */
    public int mtuSize;
    public boolean manualDisconnect;
    public final c gattCallback = new c(this);
    public BleDevice(BluetoothDevice device, AdvertisementData advertisementData) {
        super();
        writeQueue = new i();
        manualDisconnect = false;
        mtuSize = 20;
        this.device = device;
        this.advertisementData = advertisementData;
        this.localName = advertisementData.getkCBAdvDataLocalName();
        this.protocolType = ProtocolType.ble;
    }

    /**
     * Rebuilds a device from a stored address. The advertised name wins, and the localName
     * argument is used only when the advertised name is empty.
     */
    public BleDevice(String address, String localName, AdvertisementData advertisementData) {
        writeQueue = new i();
        manualDisconnect = false;
        mtuSize = 20;
        protocolType = ProtocolType.ble;
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
        }

        this.advertisementData = advertisementData;
        this.localName = advertisementData.getkCBAdvDataLocalName();
        if (this.localName.isEmpty()) {
            this.localName = localName;
        }

        // A registered device with the same MAC supplies its BluetoothDevice, which skips a new
        // adapter lookup.
        BleDevice local = Devices.getSingle().getDeviceWithMac(address);
        if (local != null && local.device != null) {
            this.device = local.device;
            return;
        }

        try {
            // From API 33 the LE device is fetched with a public address type, and older versions
            // use getRemoteDevice. Any exception is swallowed, which leaves device null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.device = BleController.instance.getBluetoothManager().getAdapter().getRemoteLeDevice(address, BluetoothDevice.ADDRESS_TYPE_PUBLIC);
            } else {
                this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    @SuppressLint({"MissingPermission"})
    public BluetoothGatt getGatt() {
        // Created once with autoConnect false over LE transport and reused until closeGatt sets
        // gatt to null; connect, disconnect and every write go through this method.
        if (this.gatt == null) {
            this.gatt = this.device.connectGatt(Melnovel.getSingle().getContext(), false, this.gattCallback, BluetoothDevice.TRANSPORT_LE);
        }

        return this.gatt;
    }

    @SuppressLint({"MissingPermission"})
    public void connect() {
        // Resets the flag that disConnect sets, then hands reconnectIfNeeded on instead of calling
        // it inline.
        manualDisconnect = false;
        com.melnovel.melnovel.core.tools.a.alpha.alpha(this::reconnectIfNeeded);
    }

    @SuppressLint({"MissingPermission"})
    public void disConnect(boolean manual) {
        // Records whether the caller asked for the disconnect and sets state to 0 before the GATT
        // disconnect is handed on the same way as connect.
        this.manualDisconnect = manual;
        this.state = 0;
        com.melnovel.melnovel.core.tools.a.alpha.alpha(() -> {
            if (BleDevice.this.getGatt() != null) {
                BleDevice.this.getGatt().disconnect();
            }
        });
    }

    @Override
    @SuppressLint({"MissingPermission"})
    public void send(byte[] bytes, boolean sign) {
        try {
            byte[] message;
            // Signing applies only when sign is true and the platform's check-sign switch reports
            // true; otherwise the bytes go out unchanged.
            if (sign && this.getPlatform().getCheckSign().alpha()) {
                message = this.getPlatform().getCheckSign().alpha(bytes);
            } else {
                message = bytes;
            }

            // Each piece becomes one writeChunk runnable on writeQueue, in order; nothing here
            // waits for the writes or reports their result.
            List<byte[]> packets = ByteTool.splitWithLength(message, this.mtuSize);
            for (byte[] packet : packets) {
                Runnable runnable = () -> this.writeChunk(packet);
                // 线程队列添加任务
                synchronized (this.writeQueue) {
                    this.writeQueue.alpha.add(runnable);
                    this.writeQueue.amount();
                }
            }
        } catch (Exception e) {
            // Any failure while signing, splitting or queueing publishes a writeFail error that
            // carries the unsigned input bytes.
            Notify.getSingle().onNext(new NotifyResp(NotifyType.deviceData, new NotifyResp.BleNotifyData(this, bytes, CmdType.error, ErrorObj.writeFail)));
            e.getLocalizedMessage();
        }
    }

    @Override
    public void send(Check check, UUID cmdId, ParmsModel parms) {
        // Commands are matched by the string form of their UUID; the first match wins, and an
        // unknown id sends nothing.
        Cmd cmd = check.getCmds().stream().filter(v -> v.id.toString().equals(cmdId.toString())).findFirst().orElse(null);
        if (cmd == null) {
        } else {
            open.c customAction = cmd.customAction;
            // A custom action replaces the default path; otherwise the command's unsign bytes go
            // through the signing send.
            if (customAction != null) {
                customAction.send(this, parms);
            } else {
                this.send(cmd.unsign, true);
            }
        }
    }

    @SuppressLint({"MissingPermission"})
    public void send(UUID serviceUUID, UUID characterUUID, byte[] bytes, d callback) {
        ByteTool.bytesToHex(bytes);
        // The characteristic is looked up on the caller's thread. writeAll then runs on a fresh
        // single-thread executor so that its latch wait does not block the caller, and shutdown
        // lets that thread end once the task finishes.
        BluetoothGattCharacteristic pack = this.getGatt().getService(serviceUUID).getCharacteristic(characterUUID);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> this.writeAll(bytes, pack, callback));
        executor.shutdown();
    }

    @Override
    @SuppressLint({"MissingPermission"})
    public String getModel() {
        if (this.localName != null) {
            return this.localName;
        } else {
            // Without a local name, the device name up to its first hyphen is used, so "ABC-1234"
            // gives "ABC" and a null name gives an empty string; an empty but non-null localName
            // is still returned as is.
            return this.device.getName() != null ? this.device.getName().split("-")[0] : "";
        }
    }

    public String getMac() {
        return this.device.getAddress();
    }

    /**
     * Invokes BluetoothGatt's refresh method by reflection on the current handle.
     */
    public final void refreshGatt() {
        try {
            // 获取 refresh 方法，声明为 Method
            Method localMethod = BluetoothGatt.class.getMethod("refresh");
            // A missing refresh method surfaces as an exception, which the catch below ignores, as
            // it does any failure of invoke.
            if (localMethod == null) {
                return;
            }

            Object localBoolean = localMethod.invoke(this.getGatt());
        } catch (Exception e) {
        }
    }

    public final void closeGatt() {
        try {
            // close runs before refresh, and gatt is nulled on both success and failure, so the
            // next getGatt opens a new connection.
            this.getGatt().close();
            this.refreshGatt();
            this.gatt = null;
        } catch (Exception e) {
            this.gatt = null;
            e.toString();
        }
    }

    /**
     * Blocks its thread until every piece has been written. One runnable per piece goes on
     * writeQueue, and each one records its write result and counts the latch down once.
     */
    public final void writeAll(byte[] bytes, final BluetoothGattCharacteristic characteristic, d callback) {

        // 按最大包长拆分消息
        List<byte[]> packets = ByteTool.splitWithLength(bytes, this.mtuSize);
        // 每个分包写入完成后计数一次
        CountDownLatch group = new CountDownLatch(packets.size());
        List<Boolean> result = Collections.synchronizedList(new ArrayList<>());
        try {
            for (byte[] it : packets) {
                Runnable runnable = () -> {
                    this.writeWithLatch(characteristic, it, result, group);
                };
                synchronized (this.writeQueue) {
                    this.writeQueue.alpha.add(runnable);
                    this.writeQueue.amount();
                }
            }
            // If splitting yields no pieces, the latch starts at zero, await returns at once, and
            // allMatch over the empty list gives true.
            group.await();
            // Success needs every recorded write to be true; a single failed piece makes the
            // callback receive false.
            boolean allSuccess = result.stream().allMatch(Boolean::booleanValue);

            // The result is handed on through a.alpha.alpha, and a null callback is skipped.
            com.melnovel.melnovel.core.tools.a.alpha.alpha(() -> {
                if (callback != null) {
                    callback.alpha(allSuccess);
                }
            });
        } catch (Exception e) {
            // An interruption or any other failure while queueing or waiting publishes writeFail,
            // and the callback is not invoked.
            Notify.getSingle().onNext(new NotifyResp(NotifyType.deviceData, new NotifyResp.BleNotifyData(this, bytes, CmdType.error, ErrorObj.writeFail)));
        }

    }

    /**
     * Runs as one queued task for writeAll. It appends a result to messages before countDown, so
     * by the time await returns every piece has its entry.
     */
    public final void writeWithLatch(BluetoothGattCharacteristic characteristic, byte[] it, List messages, CountDownLatch group) {
        characteristic.setValue(it);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The characteristic's own write type: no response (1) or default (2).
            int state = this.getGatt().writeCharacteristic(characteristic, it, characteristic.getWriteType());
            ByteTool.bytesToHex(it);
            // API 33 and later return a status code, which counts as success only when it equals
            // BluetoothStatusCodes.SUCCESS; older versions return a boolean.
            messages.add(state == BluetoothStatusCodes.SUCCESS);
        } else {
            boolean state = this.getGatt().writeCharacteristic(characteristic);
            ByteTool.bytesToHex(characteristic.getValue());
            messages.add(state);
        }

        group.countDown();
    }

    /**
     * Writes one piece for the plain send path and keeps no result, unlike writeWithLatch.
     * writeCharacteristic must already be set, since no service lookup happens here.
     */
    public final void writeChunk(byte[] it) {
        this.writeCharacteristic.setValue(it);
        ByteTool.bytesToHex(this.writeCharacteristic.getValue());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.getGatt().writeCharacteristic(this.writeCharacteristic, it, this.writeCharacteristic.getWriteType());
            ByteTool.bytesToHex(this.writeCharacteristic.getValue());
        } else {
            this.getGatt().writeCharacteristic(this.writeCharacteristic);
            ByteTool.bytesToHex(this.writeCharacteristic.getValue());
        }

    }

    public final void reconnectIfNeeded() {
        try {
            // connect() reuses the cached handle, or creates one through getGatt.
            boolean connected = this.getGatt().connect();
            if (!connected) {
                this.getModel();
                this.getGatt().toString();
            }
        } catch (Exception e) {
            // Drops the broken handle so the connect() retried a second later builds a new one.
            this.closeGatt();
            AppState.handlerHolder.handler.postDelayed(this::connect, 1000);
            e.getLocalizedMessage();
        }

    }
}
