/*
 * Registers and unregisters broadcast receivers on the context held by the SDK's singleton, so
 * that context must be set before either call.
 */
package com.melnovel.melnovel.core.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.melnovel.melnovel.Melnovel;

/**
 * 在 SDK 的上下文上注册广播: 广播由设备所接入的系统发出
 */
public final class YLocalBroadcast {

    public static void receiver(String action, BroadcastReceiver receiver) {
        Context context = Melnovel.getSingle().getContext();
        // Context.RECEIVER_EXPORTED exists from API 33 on; with it, broadcasts from outside the
        // app reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, new IntentFilter(action));
        }
    }

    /**
     * Android throws IllegalArgumentException for a receiver that is not registered on this
     * context.
     */
    public static void unReceiver(BroadcastReceiver receiver) {
        Melnovel.getSingle().getContext().unregisterReceiver(receiver);
    }
}
