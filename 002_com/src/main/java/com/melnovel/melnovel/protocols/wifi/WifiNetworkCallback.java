/*
 * Handles the outcome of WifiConnector's Q-and-later network request: it binds the process to the
 * granted network and reports true, or it reports false.
 */
package com.melnovel.melnovel.protocols.wifi;

import android.net.ConnectivityManager;
import android.net.Network;

import com.melnovel.melnovel.core.interfaces.BooleanCallback;

public final class WifiNetworkCallback extends ConnectivityManager.NetworkCallback {

    public final WifiConnector connector;

    public WifiNetworkCallback(final WifiConnector connector) {
        this.connector = connector;
    }

    @Override
    public void onAvailable(final Network network) {
        super.onAvailable(network);

        // to make sure our application traffic only goes through this pipe.
        connector.connectivityManager.bindProcessToNetwork(network);

        // The callback is read at delivery time, so it goes to whichever caller connected last,
        // and a null callback is skipped.
        BooleanCallback callback = connector.callback;
        if (callback != null) {
            callback.onResult(Boolean.TRUE);
        }
    }

    @Override
    public void onUnavailable() {
        super.onUnavailable();
        BooleanCallback callback = connector.callback;
        if (callback != null) {
            callback.onResult(Boolean.FALSE);
        }
    }
}
