/*
 * Filters LE scan results by advertised device name against the configured pattern and passes each
 * match to Devices, which drops repeat MACs.
 */
package com.melnovel.melnovel.protocols.ble;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.melnovel.melnovel.Melnovel;

import java.util.List;
import java.util.stream.Collectors;

public final class BleScanCallback extends ScanCallback {
    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);
        String name;
        // Results whose scan record carries no device name are dropped before pattern matching.
        if ((name = result.getScanRecord().getDeviceName()) == null)
            return;
        // matches() requires the whole name to fit the pattern, not just a substring.
        if (!(Melnovel.getSingle().bleConfig.getPattern().matcher(name).matches())) {
            return;
        }
        Devices.getSingle().addSearchDevice(result.getDevice(), result);
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        super.onBatchScanResults(results);
        String s = results.stream().map(item -> "\n" + item.getDevice().getName() + "-" + item.getDevice().getAddress()).collect(Collectors.joining());
    }

    @Override
    public void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);
        String.format("错误信息为:%d", errorCode);
    }
}
