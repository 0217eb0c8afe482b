/*
 * Holds app-wide SDK state in one shared instance: the Android context, BLE, serial and log
 * configs, and the current user. setContext stores the context and touches the BLE controller and
 * four platform singletons so their static setup runs. scan, stop and enableBle forward to
 * BleController, setSerialConfig opens or stops SerialManager, and setCurrentUser copies the user
 * into an ICUserInfo that goes to ICDeviceManager and PlatformWl.
 */
package com.melnovel.melnovel;

import android.content.Context;

import com.melnovel.melnovel.protocols.ble.BleController;

import cn.icomon.icdevicemanager.ICDeviceManager;
import cn.icomon.icdevicemanager.model.device.ICUserInfo;
import cn.icomon.icdevicemanager.model.other.ICConstant;

import com.melnovel.melnovel.core.configs.BleConfig;
import com.melnovel.melnovel.core.configs.LogConfig;
import com.melnovel.melnovel.core.configs.SerialConfig;
import com.melnovel.melnovel.core.configs.User;
import com.melnovel.melnovel.platforms.hlw.PlatformHlw;
import com.melnovel.melnovel.platforms.tmd.PlatformTmd;
import com.melnovel.melnovel.platforms.welland.PlatformWl;
import com.melnovel.melnovel.platforms.lanrovio.PlatformYc;

import com.melnovel.melnovel.protocols.serial.SerialManager;

public final class Melnovel {

    /**
     * Created eagerly when the class loads; getSingle returns this same object every time.
     */
    public final static Melnovel INSTANCE = new Melnovel();

    public static Melnovel getSingle() {
        return INSTANCE;
    }

    /**
     * 应用上下文
     */
    public Context context;
    /**
     * 配置项
     */
    public BleConfig bleConfig;
    public SerialConfig serialConfig;
    public LogConfig logConfig;
    /**
     * 当前用户
     */
    public User user;

    {
        // Defaults exist from construction onward: BleConfig(10) sets scanTimer to 10, and the
        // fixed starting user stays until setCurrentUser replaces it.
        bleConfig = new BleConfig(10);
        serialConfig = new SerialConfig();
        logConfig = new LogConfig(true, false, false, false);
        user = new User(0, 65, 0, 170, 70);
    }

    /**
     * Only the context is kept; the locals below are never used and serve just to load those
     * classes.
     */
    public void setContext(Context context) {

        this.context = context;

        // 触发各单例的类初始化
        BleController bleController = BleController.instance;
        PlatformTmd platformTmd = PlatformTmd.INSTANCE;
        PlatformWl platformWl = PlatformWl.INSTANCE;
        PlatformHlw platformHlw = PlatformHlw.INSTANCE;
        PlatformYc platformYc = PlatformYc.INSTANCE;

    }

    public Context getContext() {
        return this.context;
    }

    /**
     * 注册串口设备读取监听
     *
     * @param enable 是否启动监听
     * @param config 串口配置
     */
    public void setSerialConfig(boolean enable, SerialConfig config) {
        // The config argument is only read when enabling, and the serialConfig field is never
        // updated by this method.
        if (enable) {
            SerialManager.INSTANCE.open(config);
        } else {
            SerialManager.INSTANCE.stop();
        }
    }

    /**
     * 主动扫描所有 BLE 外围设备
     */
    public void scan() {
        BleController.instance.startScan();
    }

    /**
     * 停止扫描所有外围设备
     */
    public void stop() {
        BleController.instance.stopScan();
    }

    /**
     * 启用蓝牙
     */
    public void enableBle() {
        BleController.instance.requestEnable();
    }

    /**
     * 设置当前用户，并同步到 ICDeviceManager 的用户信息。
     *
     * @param user 当前用户
     */
    public void setCurrentUser(User user) {

        // The field is assigned before any device-manager call, so getCurrentUser returns the new
        // user even if the update below throws.
        this.user = user;

        PlatformWl platformWl = PlatformWl.INSTANCE;
        ICUserInfo info = new ICUserInfo();
        info.kitchenUnit = ICConstant.ICKitchenScaleUnit.ICKitchenScaleUnitG;
        info.rulerUnit = ICConstant.ICRulerUnit.ICRulerUnitInch;
        info.age = user.age;
        // intValue drops any fraction, so a weight of 70.9 is sent as 70; a null weight throws a
        // NullPointerException here.
        info.weight = user.weight.intValue();
        info.height = user.height;
        // Units, user index 1 and people type are always fixed. Age, weight, height and sex (2 is
        // female, anything else male) come from the user.
        info.sex = user.sex == 2 ? ICConstant.ICSexType.ICSexTypeFemale : ICConstant.ICSexType.ICSexTypeMale;
        info.userIndex = 1;
        info.peopleType = ICConstant.ICPeopleType.ICPeopleTypeNormal;
        // The same ICUserInfo object is sent to ICDeviceManager and then stored on PlatformWl, so
        // both hold identical values.
        ICDeviceManager.shared().updateUserInfo(info);
        platformWl.userInfo = info;

    }

    /**
     * 获得当前用户
     *
     * @return 当前用户
     */
    public User getCurrentUser() {
        return this.user;
    }

}
