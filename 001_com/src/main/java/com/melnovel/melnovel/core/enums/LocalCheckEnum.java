/*
 * Enumerates measurement kinds by the integer code the device reports, with lookup from code and a
 * Chinese display name.
 */
package com.melnovel.melnovel.core.enums;

public enum LocalCheckEnum {
    Bp(0x0F), // 血压
    BpD(14), // 动态血压
    To(0x01), // 三合一
    Tot(25),
    Bf(0x04), // 血脂
    Tp(5), // 体温
    Ub(0x03),//尿液
    Pb(0x0A), // 肺功能
    Ox(0x06), // 血氧
    Eg(0x07), // 心电
    Ch(0x09), // C反
    Gh(0x0C), // 糖化血红蛋白
    Dt(0x13), // 动态体温
    Dg(0x1C), // 动态血糖
    Bodyf(0x20), // 体脂
    Pd(18), // 脉诊
    Cgm(20), // 动态血糖
    DDevice(255), // 上电
    ;

    public final int code;

    LocalCheckEnum(int code) {
        this.code = code;
    }

    /**
     * Linear scan over values(); the codes are all distinct, so the first match is the only one.
     * Unknown codes return null, e.g. fromCode(0x0F) gives Bp but fromCode(2) gives null, so
     * callers must check.
     */
    public static LocalCheckEnum fromCode(int code) {
        for (LocalCheckEnum value : values()) {
            if (value.getCode() == code) {
                return value;
            }
        }
        // 未找到对应的枚举值
        return null;
    }

    /**
     * 获取code
     *
     * @return result
     */
    public int getCode() {
        return code;
    }

    public String getZhName() {
        // Every constant has its own case, so the default is reached only by a new constant added
        // without one; To and Tot share a name, as do Dg and Cgm.
        switch (this) {
            case Bf:
                return "血脂";
            case BpD:
                return "动态血压";
            case To:
            case Tot:
                return "三合一";
            case Tp:
                return "体温";
            case Ub:
                return "尿液";
            case Pb:
                return "肺功能";
            case Ox:
                return "血氧";
            case Eg:
                return "心电";
            case Ch:
                return "C反";
            case Gh:
                return "糖化血红蛋白";
            case Dt:
                return "动态体温";
            case Dg:
                return "动态血糖";
            case Bodyf:
                return "体脂";
            case Pd:
                return "脉诊";
            case Cgm:
                return "动态血糖";
            case DDevice:
                return "上电";
            case Bp:
                return "血压";
            default:
                return "暂无";
        }
    }
}
