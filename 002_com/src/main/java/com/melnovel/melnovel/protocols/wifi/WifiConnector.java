/*
 * Joins a Wi-Fi network chosen by SSID substring and password, and reports the outcome through a
 * BooleanCallback. connect first tears down any earlier connection, then scans, filters the
 * results and uses the first match. On Q and later it files a NetworkRequest whose outcome arrives
 * later in WifiNetworkCallback, which reads the callback back from this object. Earlier versions
 * add and enable a WifiConfiguration, and that branch makes no success call. All state lives on
 * the shared INSTANCE, so a new connect replaces the callback of a pending one.
 */
package com.melnovel.melnovel.protocols.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;

import com.melnovel.melnovel.Melnovel;
import com.melnovel.melnovel.core.models.YWifi;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import com.melnovel.melnovel.core.interfaces.BooleanCallback;

public final class WifiConnector {

    /**
     * Shared instance whose fields carry state between connect calls and the network callback.
     */
    public final static WifiConnector INSTANCE = new WifiConnector();

    /**
     * Filtered results from the latest connect; each call replaces this with a new list.
     */
    public List<ScanResult> matchingResults = new ArrayList<>();
    public final ConnectivityManager connectivityManager = (ConnectivityManager) Melnovel.getSingle()
            .getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * Made once and reused, so disconnect unregisters the same object that requestNetwork
     * registered.
     */
    public final WifiNetworkCallback networkCallback = new WifiNetworkCallback(this);
    public WifiNetworkSpecifier networkSpecifier;
    public WifiManager wifiManager;

    public BooleanCallback callback;

    public void connect(YWifi model, BooleanCallback callback) {
        // Stored before anything else, so both early failures and the later WifiNetworkCallback
        // report to this caller.
        this.callback = callback;
        disconnect();

        // If the scan request is refused, fail at once without reading any results.
        boolean started = getWifiManager().startScan();

        if (!started) {
            this.callback.onResult(Boolean.FALSE);
            return;
        }

        List<ScanResult> results = getWifiManager().getScanResults();

        // keep only the networks whose SSID contains the requested one
        matchingResults = new ArrayList<>();
        // Matching is case-sensitive: a requested ssid "Cam" keeps "Cam-01" and "MyCam" but drops
        // "cam-02".
        if (results.size() != 0) {
            matchingResults = results.stream()
                    .filter(scanResult -> scanResult.SSID.contains(model.ssid))
                    .collect(Collectors.toList());
        }

        if (matchingResults.size() == 0) {
            // no results found
            this.callback.onResult(Boolean.FALSE);
            return;
        }

        // With several matches, scan-result order decides which one is used.
        final ScanResult scanResult = matchingResults.get(0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            networkSpecifier = new WifiNetworkSpecifier.Builder()
                    .setSsid(scanResult.SSID)
                    .setWpa2Passphrase(model.password)
                    .build();

            // Removing NET_CAPABILITY_INTERNET lets the request match a Wi-Fi network that has no
            // internet access.
            NetworkRequest networkRequest =
                    new NetworkRequest.Builder()
                            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                            .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            .setNetworkSpecifier(networkSpecifier)
                            .build();

            // The result arrives later in networkCallback: onAvailable reports true and
            // onUnavailable reports false.
            connectivityManager.requestNetwork(networkRequest, networkCallback);

        } else {
            final WifiConfiguration configuration = new WifiConfiguration();
            configuration.SSID = scanResult.SSID;
            configuration.preSharedKey = model.password;

            int networkId = getWifiManager().addNetwork(configuration);
            // Passing true disables the other configured networks, so the device tries this one.
            getWifiManager().enableNetwork(networkId, true);
            getWifiManager().reconnect();
        }
    }

    /**
     * On Q and later this drops the request and process binding; earlier versions leave the
     * current network, with Wi-Fi still on for the next scan.
     * All exceptions are ignored.
     */
    public void disconnect() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (connectivityManager == null) {
                    return;
                }
                connectivityManager.unregisterNetworkCallback(networkCallback);
                // Passing null clears the binding that WifiNetworkCallback.onAvailable set.
                connectivityManager.bindProcessToNetwork(null);
            } else {
                if (getWifiManager() != null) {
                    getWifiManager().disconnect();
                }
            }
        } catch (Exception ex) {
            // failures while disconnecting are ignored
            ex.getLocalizedMessage();
        }
    }

    public WifiManager getWifiManager() {

        // Looked up from the Melnovel context on first use and then cached.
        if (wifiManager == null) {
            wifiManager = (WifiManager) Melnovel.getSingle()
                    .getContext().getSystemService(Context.WIFI_SERVICE);

        }
        return wifiManager;
    }
}
