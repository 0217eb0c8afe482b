/*
 * Stand-in for the scale SDK (cn.icomon.icdevicemanager), which no reachable registry serves.
 */
package cn.icomon.icdevicemanager.model.other;

import android.content.Context;

public class ICDeviceManagerConfig {
    public Context context;
}
