/*
 * Listens for Bluetooth adapter state broadcasts. When the adapter starts turning off or comes
 * back on, it tells the shared Devices registry to act on all devices. It then publishes a
 * bleState notification through the shared Notify stream.
 */
package com.melnovel.melnovel.core.receivers;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.core.enums.BleState;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.protocols.ble.Devices;

public class BleStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(!BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
            return;
        }
        // ERROR is the default when the extra is missing, so a missing state matches neither case
        // below and is reported as off.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        switch (state) {
            case BluetoothAdapter.STATE_TURNING_OFF:
                //蓝牙正在关闭
                Devices.getSingle().allAction(false);
                break;
            case BluetoothAdapter.STATE_ON:
                //恢复所有设备的连接状态
                Devices.getSingle().allAction(true);
                break;
        }

        // Every state other than STATE_ON, including STATE_TURNING_ON and STATE_OFF, is reported
        // as BleState.off, so listeners get one notification per state-change broadcast.
        NotifyResp<BleState> notifyResp = new NotifyResp<BleState>(NotifyType.bleState,(state == BluetoothAdapter.STATE_ON?BleState.on:BleState.off));
        Notify.getSingle().onNext(notifyResp);
    }
}
