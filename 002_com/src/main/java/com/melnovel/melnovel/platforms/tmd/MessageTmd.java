/*
 * Maps a device status code to a title-and-advice map for one of three check types. messageMap
 * picks the table by LocalCheckEnum, looks the code up, and falls back to an unknown-message
 * ErrorObj carrying the same code; types other than Ub, Gh and Bf always get that fallback.
 */
package com.melnovel.melnovel.platforms.tmd;

import com.melnovel.melnovel.core.enums.LocalCheckEnum;
import com.melnovel.melnovel.core.models.ErrorObj;

import java.util.HashMap;

final class MessageTmd {

    public MessageTmd() {}

    /**
     * The tables are kept apart per type, so the same code, such as 1, means different things for
     * Ub and Bf.
     */
    public static final HashMap<Integer, ErrorObj> urineMessages = new HashMap<Integer, ErrorObj>() {{
        put(1, new ErrorObj(1, "自检完成", "请继续操作"));
        // 你可以继续添加其他状态码及其对应的错误信息
    }};

    public static final HashMap<Integer, ErrorObj> glucoseMessages = new HashMap<Integer, ErrorObj>() {{
        put(0x61, new ErrorObj(0x61, "插入检测卡", "请插入检测卡"));
        put(0x62, new ErrorObj(0x62, "请求校准信息", "请请求校准信息"));
        put(0x63, new ErrorObj(0x63, "添加缓冲液A", "请添加缓冲液A"));
        put(0x64, new ErrorObj(0x64, "添加血样", "请添加血样"));
        put(0x65, new ErrorObj(0x65, "添加缓冲液B", "请添加缓冲液B"));
        put(0x66, new ErrorObj(0x66, "缓冲液A已加入", "请缓冲液A已加入"));
        put(0x67, new ErrorObj(0x67, "血样正在添加", "请血样正在添加"));
        put(0x68, new ErrorObj(0x68, "血样添加完成", "请血样添加完成"));
        put(0x69, new ErrorObj(0x69, "缓冲液B已加入", "请缓冲液B已加入"));
    }};

    public static final HashMap<Integer, ErrorObj> bloodLipidMessages = new HashMap<Integer, ErrorObj>() {{
        put(0, new ErrorObj(0, "正在等待滴血", "请滴血"));
        put(1, new ErrorObj(1, "正在检测滴血量", "正在测量检测血液中"));
        put(2, new ErrorObj(2, "滴血完成", "请等待测量反馈"));
        put(3, new ErrorObj(3, "滴血不足（血脂）", "请重新滴血"));
    }};

    /**
     * A null type throws NullPointerException at the switch; the fallback ErrorObj is built on
     * every call, even when the code is found.
     */
    public static HashMap
    messageMap(LocalCheckEnum type, Integer code) {
        ErrorObj defaultError = new ErrorObj(code, "未知信息", "无操作建议");
        switch (type) {
            case Ub:
                return urineMessages.getOrDefault(code, defaultError).toMap();
            case Gh:
                return glucoseMessages.getOrDefault(code, defaultError).toMap();
            case Bf:
                return bloodLipidMessages.getOrDefault(code, defaultError).toMap();
            default:
                return defaultError.toMap();
        }
    }
}
