package com.melnovel.melnovel.core.abstracts;

import com.melnovel.melnovel.core.enums.ProtocolType;
import com.melnovel.melnovel.core.models.Check;
import com.melnovel.melnovel.core.models.ParmsModel;

import java.util.UUID;

/**
 * 设备抽象类
 */
public abstract class Device {
    /**
     * Starts at 0 in the constructor; no other value is given to it here.
     */
    public short state;             // 状态码
    public ProtocolType protocolType; // 连接方式
    /**
     * Resolved again on every call from getModel(), with no caching, so it always follows the
     * current model string.
     */
    public Platforms getPlatform(){
        return Platforms.getPlatform(this);
    }

    public Device() {
        this.state = 0;
        // Every device defaults to BLE unless a subclass changes it.
        this.protocolType = ProtocolType.ble;
    }

    /**
     *
     * @return 设备型号
     */
    public abstract String getModel();

    /**
     * 发送指令
     * @param check 校验方式
     * @param sendState 命令标识
     * @param parmsModel 获取数据时需附带的参数
     */
    public abstract void send(Check check, UUID sendState, ParmsModel parmsModel);

    /**
     * 发送原始指令
     * @param commond 原始指令
     * @param auto 发送模式
     */
    public abstract void send(byte[] commond, boolean auto);

    /**
     * 测试接口
     */
    public void ioTest(){

    }
}
