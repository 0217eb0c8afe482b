/*
 * Wraps the system Bluetooth adapter for LE scanning. startScan checks permissions on Android 10
 * and lower and schedules a timed stopScan. It then starts the scan with the shared
 * BleScanCallback, which feeds matching results into Devices. Adapter state changes go to a
 * BleStateReceiver registered at construction. A failure to start or stop a scan, and the initial
 * state check, are reported as bleState messages through Notify.
 */
package com.melnovel.melnovel.protocols.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.ActivityCompat;

import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.Melnovel;
import com.melnovel.melnovel.core.configs.AppState;
import com.melnovel.melnovel.core.enums.BleState;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.receivers.BleStateReceiver;
import com.melnovel.melnovel.core.tools.ThreadHandlers;

/**
 * Process-wide singleton. Building it registers a receiver on the Melnovel context, so the context
 * must be set before this class is first touched.
 */
public final class BleController {
    public static final BleController instance = new BleController();
    public BluetoothManager bluetoothManager;
    /**
     * stopScan must pass the same callback object that startScan used, so one instance is kept for
     * the controller's lifetime.
     */
    public final BleScanCallback scanCallback;

    public BleController() {
        this.scanCallback = new BleScanCallback();
        BleStateReceiver receiver = new BleStateReceiver();
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        Melnovel.getSingle().getContext().registerReceiver(receiver, filter);
        // report the current adapter state once, 3 s after setup
        ThreadHandlers scheduler = AppState.handlerHolder;
        Handler handler;
        // When AppState's handler is null, no initial state report is sent.
        if ((handler = scheduler.handler) != null)
            handler.postDelayed(() -> Notify.getSingle().onNext(new NotifyResp<>(NotifyType.bleState, getBluetoothManager().getAdapter().isEnabled() ? BleState.on : BleState.off)), 3000L);
    }

    public void requestEnable() {
        // An already enabled adapter returns without showing the system prompt.
        if (getBluetoothManager().getAdapter().isEnabled())
            return;
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        Melnovel.getSingle().getContext().startActivity(intent);
    }

    /**
     * Fetched on first use and cached. It needs the Melnovel context to be set already.
     */
    public BluetoothManager getBluetoothManager() {
        // Looked up once and cached; every later call reuses this instance.
        if (bluetoothManager == null)
            bluetoothManager = (BluetoothManager) Melnovel.getSingle().getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        return bluetoothManager;
    }

    public void startScan() {
        // On Android 10 and lower, missing fine location or BLUETOOTH permission makes this return
        // silently, with no notification; newer versions skip the check.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            if ((ActivityCompat.checkSelfPermission(Melnovel.getSingle().getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) != PackageManager.PERMISSION_GRANTED || (ActivityCompat.checkSelfPermission(Melnovel.getSingle().getContext(), Manifest.permission.BLUETOOTH)) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // stop scanning after the configured number of seconds
        AppState.handlerHolder.runOnWorker(() -> {
        }, Melnovel.getSingle().bleConfig.scanTimer * 1000, this::stopScan);
        // The stop is scheduled before the scan is started, whether or not starting succeeds; with
        // scanTimer 10 the delay is 10 * 1000 = 10000 ms.
        try {
            getBluetoothManager().getAdapter().getBluetoothLeScanner().startScan(scanCallback);
        } catch (Exception e) {
            e.getLocalizedMessage();
            Notify.getSingle().onNext(new NotifyResp<>(NotifyType.bleState, BleState.off));
        }
    }

    public void stopScan() {
        // Uses the same permission gate as startScan, so on Android 10 and lower, missing
        // permissions leave any running scan untouched.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            if ((ActivityCompat.checkSelfPermission(Melnovel.getSingle().getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) != PackageManager.PERMISSION_GRANTED || (ActivityCompat.checkSelfPermission(Melnovel.getSingle().getContext(), Manifest.permission.BLUETOOTH)) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        try {
            getBluetoothManager().getAdapter().getBluetoothLeScanner().stopScan(scanCallback);
        } catch (Exception e) {
            e.getLocalizedMessage();
            Notify.getSingle().onNext(new NotifyResp<>(NotifyType.bleState, BleState.off));
        }
    }
}
