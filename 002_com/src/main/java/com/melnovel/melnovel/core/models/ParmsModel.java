package com.melnovel.melnovel.core.models;

import java.util.HashMap;

public final class ParmsModel {

    // 回调的数据类型
    public Integer dataType;

    // 左右耳
    public Integer leftOrRight;

    public static final HashMap indexToCode = new HashMap<Integer, Integer>() {{
        put(0, 0x0502);
        put(1, 0x0504);
        put(2, 0x0506);

        put(3, 0x0508);
        put(4, 0x0509);

        put(5, 0x052D);
        put(6, 0x0531);


        // 心跳血氧
        put(10, 0x0540);
        put(11, 0x0541);
        put(12, 0x0542);
        put(13, 0x0543);
        put(14, 0x0544);

        // 心跳血氧
        put(15, 0x054C);
    }};
    public static final HashMap codeToIndex = new HashMap<Integer, Integer>() {{
        put(0x0502, 0);
        put(0x0504, 1);
        put(0x0506, 2);
        put(0x0508, 3);
        put(0x0509, 4);

        put(0x052D, 5);
        put(0x0531, 6);

        // 心跳血氧
        put(0x0540, 10);
        put(0x0541, 11);
        put(0x0542, 12);
        put(0x0543, 13);
        put(0x0544, 14);

        put(0x054C, 15);

    }};

    public Integer getDataType() {
        return (Integer) indexToCode.getOrDefault(this.dataType, 0);
    }

    public Integer reGetDataType(Integer code) {
        return (Integer) codeToIndex.getOrDefault(code, 0);
    }

    // 体温计
    public String lowTemp = "";
    public String highTemp = "";
    public String curTemp = "";

    public int testType;

    // 血压仪 系统时间
    public long millis;

    public int temperatureUnit;
    public int tempInt;
    public int tempFloat;
    public int time = 0;

    public int maxTempInteger;
    public int maxTempFloat;

    public int minTempInteger;
    public int minTempFloat;

    // 体重
    public int weightUnit;

    // 血压
    public boolean on_off;

    // 血压仪 强制关机
    public int temp;

    // 测温枪
    public int timeFormat;//时间模式选择 1:24小时制，2:12小时制
    public int distanceUnit;//距离选择 1：CM，2：INCH
    public int langType;//语言选择：
    // 1:中文 2:英文 3:韩文 4:土耳其-Turkey 5:日文 6:巴西-Portuguese 7:法国（國）-French 8:德国Germany 9:Swedish 10:意大利- Italy
    // 11:西班牙-Spanish 12:俄罗斯- Russia 13:荷兰-Netherlands 14:泰国-Thailand 15:希腊-Greece 16:越南话-Vietnamese 17:丹麦-Danish 18:印尼-Indonesia
    public int bloodSugarUnit;// 血糖单位矫正 1:mmol/L 2:mg/dL
    public int uricAcidUnit;//尿酸单位修正 1:umol/L 2:mg/dL

    // 启动天气
    public Integer weatherType = 1;
    public Integer target = 1; // 模式 1训练，2比赛
    // 睡眠类型
    public Integer sleepHour = 8;
    public Integer sleepMinute = 0;
    public Integer interval = 1;
    public Integer alarmValue = 1;
    public Integer highHeart = 180;
    public Integer lowHeart = 50;

    public Integer screenLevel = 3;

    // 修改wifi
    public String wifiName = "";

    // 运动传感器
    public Integer sportSwitch;
    // 运动模式
    public Integer sportType;

    // 历史数据
    public Integer historyUser = 1;  // 用户所在位置的成员
    public Integer historyType = 1; //  0 体重 1 血氧 2 睡眠 3 成绩
    public Integer historyIndex = 1;

    // 实时模式
    public boolean sportRealOpen;

}
