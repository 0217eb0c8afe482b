/*
 * Wraps an Android BluetoothDevice for BLE and drives its GATT link and outgoing writes. getGatt
 * opens the GATT lazily, and every connect and disconnect path goes through it. connect and
 * disConnect post their work onto the shared AppState handler. A failed connect closes the GATT
 * and schedules a new connect one second later. Outgoing data is split into chunkSize pieces, and
 * each piece is queued on sendQueue as a writeBytes task. The characteristic field must be set
 * before any chunk runs, because writeBytes dereferences it.
 */
package com.melnovel.melnovel.protocols.ble;

import com.melnovel.melnovel.core.configs.AppState;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;
import android.os.Handler;

import com.melnovel.melnovel.core.abstracts.Device;
import com.melnovel.gson.annotations.JsonAdapter;
import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.Melnovel;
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
import com.melnovel.melnovel.core.tools.TaskQueue;
import com.melnovel.melnovel.core.tools.ThreadHandlers;

import com.melnovel.melnovel.core.interfaces.MessageSender;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

@JsonAdapter(BleDeviceTypeAdapter.class)
public class BleDevice extends Device {
    public static BleDevice current;
    public final BluetoothDevice device;
    public final AdvertisementData advertisementData;
    public String localName;
    public BluetoothGatt gatt;
    /**
     * One callback per device, holding a back-reference to it; getGatt passes it to connectGatt.
     */
    public final GattCallback gattCallback = new GattCallback(this);
    public BluetoothGattCharacteristic characteristic;

    // 分包写入任务队列
    public final TaskQueue sendQueue = new TaskQueue();
    /**
     * connect sets this to false, and disConnect sets it to the runHandler argument.
     */
    public boolean manualDisconnect = false;
    /**
     * Used as the piece length passed to ByteTool.splitWithLength in send(byte[], boolean).
     */
    public int chunkSize = 20;

    /**
     * 初始化方法
     */
    public BleDevice(BluetoothDevice bluetoothDevice, AdvertisementData advertisementData) {
        this.protocolType = ProtocolType.ble;
        this.device = bluetoothDevice;
        this.advertisementData = advertisementData;
        this.localName = advertisementData.getkCBAdvDataLocalName();
    }
    /**
     * Builds a device from a MAC address. When the advertised local name is empty, the given name
     * is used instead.
     */
    public BleDevice(String mac, String name, AdvertisementData advertisementData) {
        this.protocolType = ProtocolType.ble;
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
        }
        this.advertisementData = advertisementData;
        localName = advertisementData.getkCBAdvDataLocalName();
        if (localName.isEmpty()) {
            localName = name;
        }
        // Reuses the BluetoothDevice of any bound or found entry with the same MAC, so both
        // entries refer to the same Android object.
        BleDevice device = Devices.getSingle().getDeviceWithMac(mac);
        if (device != null && device.device != null) {
            this.device = device.device;
            return;
        }
        // From API 33 on, the device is resolved as an LE device with a public address type. Older
        // versions use getRemoteDevice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.device = BleController.instance.getBluetoothManager().getAdapter().getRemoteLeDevice(mac, BluetoothDevice.ADDRESS_TYPE_PUBLIC);
        } else {
            this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        }
    }

    @SuppressLint("MissingPermission")
    public BluetoothGatt getGatt() {
        if (this.gatt == null) {
            this.gatt = this.device.connectGatt(Melnovel.getSingle().getContext(), false, this.gattCallback, BluetoothDevice.TRANSPORT_LE);
        }
        return this.gatt;
    }


    // -----------------------↓↓↓↓----------------------- 连接 ----------------------↓↓↓↓---------------------

    public final void connectGatt() {
        // If connect throws, the GATT is closed and a new attempt is posted a second later. There
        // is no retry limit.
        try {
            this.getGatt().connect();
        } catch (Exception e) {
            this.closeGatt();
            // The retry goes through connect, so it also resets manualDisconnect and is posted on
            // the handler again.
            AppState.handlerHolder.handler.postDelayed(this::connect, 1000);
            e.getLocalizedMessage();
        }
    }

    @SuppressLint("MissingPermission")
    public void connect() {
        this.manualDisconnect = false;
        //通过 Handler 执行连接
        ThreadHandlers holder = AppState.handlerHolder;
        Runnable task = this::connectGatt;
        Handler handler = holder.handler;
        if (handler != null) {
            handler.post(task);
        }
    }


    // -----------------------↓↓↓↓----------------------- 断开连接 ----------------------↓↓↓↓---------------------

    @SuppressLint("MissingPermission")
    public void disConnect(boolean runHandler) {
        // Returns at once when no GATT has been opened. Otherwise the flag and state are set now,
        // and the disconnect itself runs later on the handler.
        if (this.gatt == null) return;

        this.manualDisconnect = runHandler;
        this.state = 0;
        //通过 Handler 执行断开
        ThreadHandlers holder = AppState.handlerHolder;
        Runnable task = () -> this.getGatt().disconnect();
        Handler handler = holder.handler;
        if (handler != null) {
            handler.post(task);
        }
    }

    // -----------------------↓↓↓↓----------------------- 结束断开连接 ----------------------↓↓↓↓---------------------


    //---↓↓↓↓---写入，发送数据时

    /**
     * 分包发送数据
     *
     * @param bytes    待发送的数据
     * @param encrypt  传入命令是否加密
     */
    @SuppressLint("MissingPermission")
    public void send(byte[] bytes, boolean encrypt) {
        try {
            // Data goes through the platform packet handler only when encrypt is true and
            // needsResponse() returns true. Otherwise the raw bytes are split as they are.
            byte[] completeBytes = encrypt &&  this.getPlatform().packetHandler().needsResponse() ? this.getPlatform().packetHandler().handle(bytes) : bytes;
            List<byte[]> arr = ByteTool.splitWithLength(completeBytes, chunkSize);
            for (byte[] temBytes : arr) {
                Runnable task = () -> this.writeBytes(temBytes);
                // Adding a task and calling runNext happen under one lock on the queue, so callers
                // on other threads cannot interleave the two steps.
                synchronized (this.sendQueue) {
                    this.sendQueue.tasks.add(task);
                    this.sendQueue.runNext();
                }
            }
        } catch (Exception e) {
            // Any exception while preparing or queueing is reported as a writeFail deviceData
            // notification, which carries the original unprocessed bytes.
            Notify.getSingle().onNext(new NotifyResp<>(NotifyType.deviceData, new NotifyResp.BleNotifyData(this, bytes, CmdType.error, ErrorObj.writeFail)));
        }
    }

    public void send(Integer deviceCode, UUID cmdId, ParmsModel parm) {
        // Finds the command for this device code whose id string equals cmdId. An unknown id
        // returns without sending or notifying.
        Cmd ble_cmd = new Check("", deviceCode).getCmds().stream().filter(cmd -> cmd.id.toString().equals(cmdId.toString())).findFirst().orElse(null);
        if (ble_cmd == null) {
            return;
        }
        MessageSender customFun = ble_cmd.customAction;
        // A command's customAction takes precedence. Only when it is absent are the command's
        // unsign bytes sent through the chunked, packet-handled path.
        if (customFun != null) { customFun.send(this, parm); } else {
            this.send(ble_cmd.unsign, true);
        }
    }

    @SuppressLint("MissingPermission")
    public void send(UUID serviceId, UUID writeId, byte[] bytes) {
        ByteTool.bytesToHex(bytes);
        BluetoothGattCharacteristic characteristic = this.getGatt().getService(serviceId).getCharacteristic(writeId);
        characteristic.setValue(bytes);
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        this.getGatt().writeCharacteristic(characteristic);
    }

    /**
     * 写入单个分包数据
     */
    public final void writeBytes(byte[] bytes) {
        // The value is set on every API level. On API 33+ the write also passes the bytes
        // explicitly, along with the characteristic's own write type.
        this.characteristic.setValue(bytes);
        ByteTool.bytesToHex(this.characteristic.getValue());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.getGatt().writeCharacteristic(this.characteristic, bytes, this.characteristic.getWriteType());
        } else {
            this.getGatt().writeCharacteristic(this.characteristic);
            ByteTool.bytesToHex(this.characteristic.getValue());
        }
    }
    //---↑↑↑↑---写入就结束了

    //---↑↑↑↑---写入，发送数据时就结束了


    @SuppressLint("MissingPermission")
    @Override
    public String getModel() {
        // Prefers localName. Otherwise it returns the system name up to its first '-', so
        // "ABC-1234" gives "ABC"; when both are null, it returns an empty string.
        if (this.localName != null) {
            return this.localName;
        } else if (this.device.getName() != null) {
            return  this.device.getName().split("-")[0];
        }
        return "";
    }

    public String getMac() {
        return this.device.getAddress();
    }




    //通过反射调用隐藏的 refresh 方法刷新蓝牙缓存
    public final void refreshGatt() {
        Method refresh ;
        try {
            refresh = BluetoothGatt.class.getMethod("refresh");
            if(refresh!= null){
                refresh.invoke(this.getGatt());
            }
        } catch (Exception e) {
        }
    }

    public final void closeGatt(){
        // gatt is cleared on both the success and failure paths, so the next getGatt opens a fresh
        // connection. If gatt is already null, getGatt inside these calls opens one first, and
        // that one is then closed.
        try {
            this.refreshGatt();
            this.getGatt().close();
            this.gatt = null;
        } catch (Exception e) {
            this.gatt = null;
            e.toString();
        }
    }
}
