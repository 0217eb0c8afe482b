package com.melnovel.melnovel;

import android.content.Context;

import com.melnovel.melnovel.protocols.ble.BleController;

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
import com.melnovel.melnovel.protocols.serial.SerialManager;

/**
 * Process-wide singleton holding the context, configs and current user.
 */
public final class Melnovel {

    public Context context;
    public boolean ok = true;

    public static final Melnovel instance = new Melnovel();

    public static Melnovel getSingle() {
        return instance;
    }

    /**
     * Set the context before anything touches PlatformPelmetix, because its constructor passes
     * getContext() to its SDK.
     */
    public void setContext(Context context) {
        this.context = context;
        ok = true;
        // 访问各平台单例以触发其初始化
        BleController ble = BleController.instance;
        PlatformTmd tmd = PlatformTmd.INSTANCE;
        PlatformWl wl = PlatformWl.INSTANCE;
        PlatformHlw hlw = PlatformHlw.INSTANCE;
        PlatformYc yc = PlatformYc.INSTANCE;
        PlatformKy.single();
    }

    public Context getContext() {
        return context;
    }


    public BleConfig bleConfig = new BleConfig(10); // 默认配置
    public SerialConfig serialConfig = new SerialConfig(); // 默认配置
    public LogConfig logConfig = new LogConfig(true, false, false, false); // 默认配置

    /**
     * true hands config to SerialManager. false shuts the serial path, and any exception is
     * swallowed, so turning serial off never throws.
     */
    public void setSerialConfig(boolean useSerial, SerialConfig config) {
        if (useSerial) {
            SerialManager.INSTANCE.open(config);
        } else {
            try {
                SerialManager.INSTANCE.stop();
            } catch (Exception ex) {
                ex.getLocalizedMessage();
            }
        }
    }


    public User currentUser = new User(0, 65, 0, 170, 70); // 默认配置
    public void setCurrentUser(User user) {
        // PlatformWl.INSTANCE also receives the user so it works with the same profile.
        currentUser = user;
        PlatformWl.INSTANCE.alpha(user);
    }
    public User getCurrentUser() {
        return currentUser;
    }

    public void scan(){
        // scan() and enableBle() are skipped when ok is false. stop() always runs, so a scan can
        // still be halted.
        if(!ok) return;
        BleController.instance.startScan();
    }
    public void stop(){
        BleController.instance.stopScan();
    }
    public void enableBle(){
        if(!ok) return;
        BleController.instance.requestEnable();
    }


    static {
        // Loaded once when the class initialises, before any call to nativeDecodeData. If the
        // library is missing, initialising Melnovel fails.
        System.loadLibrary("melnovel");
    }
    public native void nativeDecodeData(byte[] data, DecodeInterface  callback);


    public boolean verifyOk() {
        return ok;
    }
}
