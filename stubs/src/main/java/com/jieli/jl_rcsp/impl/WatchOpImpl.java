/*
 * Stand-in for the JieLi watch libraries (com.jieli), which no reachable registry serves. No job of
 * the program reaches the watch dial, contact or file transfer: compile-level only.
 */
package com.jieli.jl_rcsp.impl;

import android.bluetooth.BluetoothDevice;

import com.jieli.jl_fatfs.interfaces.OnFatFileProgressListener;
import com.jieli.jl_fatfs.model.FatFile;
import com.jieli.jl_rcsp.interfaces.watch.OnWatchOpCallback;
import com.jieli.jl_rcsp.model.base.BaseError;

/**
 * No watch is attached: every operation ends at once as failed.
 */
public class WatchOpImpl {
    public static class DeviceInfo {
        public int getSdkType() {
            return 0;
        }
    }

    public BluetoothDevice getConnectedDevice() {
        return null;
    }

    public DeviceInfo getDeviceInfo(BluetoothDevice device) {
        return new DeviceInfo();
    }

    public void createWatchFile(String path, boolean isFirst, OnFatFileProgressListener listener) {
        listener.onStop(-1);
    }

    public void deleteWatchFile(String fileName, OnFatFileProgressListener listener) {
        listener.onStop(-1);
    }

    public void setCurrentWatchInfo(String fileName, OnWatchOpCallback<FatFile> callback) {
        callback.onFailed(new BaseError(-1, "no watch"));
    }
}
