/*
 * Maps numeric check-item codes to enum constants and Chinese display names. fromCode scans all
 * constants in declaration order and returns null when none matches, while getZhName gives To and
 * Tot the same name.
 */
package com.melnovel.melnovel.core.enums;

/**
 * 项目参数
 */
public enum LocalCheckEnum {

    Bp(15),
    To(1),
    Tot(25),
    Bf(4),
    Tp(5),
    Ub(3),
    Pb(10),
    Ox(6),
    Eg(7),
    Ch(9),
    Gh(12),
    Dt(30),
    Dg(28),
    Bodyf(32),
    Pd(18),

    /**
     * 0xFF is 255, so fromCode(255) returns DDevice.
     */
    DDevice(0xFF),
    ;

    public final int code;

     LocalCheckEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getZhName() {

        switch (this) {
            case Bp:
                return "血压";
            case To:
            case Tot:
                return "三合一";
            case Bf:
                return "血脂";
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
            case DDevice:
                return "上电";
            default:
                // Every current constant has its own case, so this branch is only a fallback for a
                // constant without one.
                return "暂无";
        }

    }

    /**
     * Example: fromCode(25) returns Tot, but fromCode(2) returns null because no constant has code
     * 2, so callers must check for null.
     */
    public static LocalCheckEnum fromCode(int type) {

        for (LocalCheckEnum it : LocalCheckEnum.values()) {
            if (it.getCode() == type) {
                return it;
            }
        }

        return null;
    }

}
