/*
 * Stand-in for the ECG SDK's initialiser (com.telmevia.sdk.ecg), which no reachable registry
 * serves. It keeps the context it is given.
 */
package com.telmevia.sdk.ecg;

import android.content.Context;

public final class SDKInit {
    public static final SDKInit INSTANCE = new SDKInit();

    private Context context;

    public void init(Context context) {
        this.context = context;
    }
}
