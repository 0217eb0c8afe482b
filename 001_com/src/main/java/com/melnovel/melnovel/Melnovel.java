/*
 * Holds the process-wide SDK state: the Android context, the BLE, serial and log configs, the
 * current user and a verified flag. setContext must run first, because it touches BleController
 * and the platform singletons, and BleController's setup uses the stored context. The verified
 * flag gates scan, enableBle and, in Devices and Notify, device setup and listener registration.
 * In the shown code the flag is only ever set to true. Raw data decoding is delegated to a native
 * method.
 */
package com.melnovel.melnovel;

import android.content.Context;

import com.melnovel.melnovel.core.configs.BleConfig;
import com.melnovel.melnovel.core.configs.LogConfig;
import com.melnovel.melnovel.core.configs.SerialConfig;
import com.melnovel.melnovel.core.configs.User;
import com.melnovel.melnovel.core.interfaces.DecodeInterface;
import com.melnovel.melnovel.platforms.hlw.PlatformHlw;
import com.melnovel.melnovel.platforms.ky.PlatformKy;
import com.melnovel.melnovel.platforms.tmd.PlatformTmd;
import com.melnovel.melnovel.platforms.welland.PlatformWl;
import com.melnovel.melnovel.platforms.lanrovio.PlatformYc;

import com.melnovel.melnovel.protocols.ble.BleController;
import com.melnovel.melnovel.protocols.serial.SerialManager;

/**
 * Singleton. Loading this class also loads the native library "melnovel".
 */
public final class Melnovel {
    public Context context;
    public BleConfig bleConfig;
    public SerialConfig serialConfig;
    public LogConfig logConfig;
    /**
     * Checked through verifyOk by Devices and Notify, and directly by scan and enableBle.
     */
    public boolean verified;
    public static Melnovel getSingle() {
        return instance;
    }

    public static final Melnovel instance = new Melnovel();

    public Melnovel() {
        this.verified = true;
        bleConfig = new BleConfig(10);
        serialConfig = new SerialConfig();
        logConfig = new LogConfig(true, false, false, false);
        User defaultUser = new User(0, 65, 0, 170, 70);
        currentUser = defaultUser;
    }

    public  Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        // Assigned before the singletons below are touched, because BleController's constructor
        // calls getContext().registerReceiver and would throw on a null context.
        this.context = context;
        this.verified = true;
        // touching the singletons initializes the BLE controller and the platforms
        BleController controller = BleController.instance;
        PlatformTmd tmd = PlatformTmd.INSTANCE;
        PlatformWl wl = PlatformWl.INSTANCE;
        PlatformHlw hlw = PlatformHlw.INSTANCE;
        PlatformYc yc = PlatformYc.INSTANCE;
        PlatformKy ky= PlatformKy.instance;
    }

    public void setSerialConfig(boolean isInit, SerialConfig config) {
        // When opening, the given config goes to SerialManager; when stopping, config is ignored
        // and any exception from stop is swallowed. The serialConfig field is not updated either
        // way.
        if (isInit) {
            SerialManager.INSTANCE.open(config);
        } else {
            try {
                SerialManager.INSTANCE.stop();
            } catch (Exception ex) {
                ex.getLocalizedMessage();
            }
        }

    }

    public void scan() {
        if (!verified) return;
        BleController.instance.startScan();
    }

    /**
     * Unlike scan, stopping is not gated by the verified flag.
     */
    public void stop() {
        BleController.instance.stopScan();
    }


    public void enableBle() {
        if (!verified) return;
        BleController.instance.requestEnable();
    }

    public void setCurrentUser(User config) {
        this.currentUser = config;
        // The new user is stored first and then handed to PlatformWl.
        PlatformWl.INSTANCE.alpha(config);
    }

    public User getCurrentUser() {
        return currentUser;
    }
    public User currentUser;

    static {
        System.loadLibrary("melnovel");
    }

    /**
     * Decodes a raw byte buffer in the native library and reports through the given callback.
     */
    public native void nativeDecodeData(byte[] data, DecodeInterface callback);

    public boolean verifyOk() {
        return verified;
    }
}
