/*
 * Maps a device model to the list of Check entries it supports, each built from a name and a
 * number. checksForModel parses the model with ModelParser, picks a lookup key and switches on it;
 * the two supportChecks overloads only supply the model string. allChecks is the full list, which
 * alls returns as the same shared object and which the Y916, Y917, Y911 and Y906 branches copy and
 * trim by index.
 */
package com.melnovel.melnovel.core.tools;

import com.melnovel.melnovel.core.abstracts.Device;
import com.melnovel.melnovel.core.models.Check;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class Products {

    /**
     * Order matters here, because the remove calls below use positions in this list, where 脉诊仪 is
     * at index 13 and 脉诊仪(自研) at 14. Arrays.asList gives a fixed-size list, so adding or removing
     * through alls() throws UnsupportedOperationException.
     */
    public static final List<Check> allChecks= Arrays.asList(
            new Check("血压", 15),
            new Check("血糖", 1),
            new Check("尿酸", 1),
            new Check("血酮", 1),
            new Check("尿液", 3),
            new Check("血脂", 4),
            new Check("体温", 5),
            new Check("血氧", 6),
            new Check("心电", 7),
            new Check("荧光", 9),
            new Check("肺功能", 10),
            new Check("糖化血红蛋白", 12),
            new Check("胶体金", 14),
            new Check("脉诊仪", 18),
            new Check("脉诊仪(自研)", 18),
            new Check("动态体温", 19),
            new Check("Melnovel-CGM", 20),
            new Check("双插三合一", 25),
            new Check("动态血糖", 29),
            new Check("白细胞", 242),
            new Check("酒精仪", 243)
    );

    /**
     * Looks checks up by the device's model string; a null device throws NullPointerException.
     */
    static public List<Check> supportChecks(Device device) {
        return checksForModel(device.getModel());
    }

    static public List<Check> supportChecks(String model) {
        return checksForModel(model);
    }

    static public final List<Check> alls() {
        return allChecks;
    }

    /**
     * ModelParser's split only decides whether the first part is exactly "YS". A name like "YSM10"
     * parses to YSM and 10, which does not match, so it is looked up whole.
     */
    public static List<Check> checksForModel(String model) {
        String[] split = ModelParser.parse(model);
        // Models starting with "YS" use the second part as the key, e.g. "YS_M10" is looked up as
        // "M10"; any other model by its first word, e.g. "Y916" or "Y916-01" as "Y916".
        String melnovel = split[0].equals("YS") ? split[1] : model.split("[\\s_-]+")[0];

        // Matching is exact and case-sensitive, so "pelmetix" does not match "Pelmetix", and any
        // unknown key reaches default and gets an empty list.
        switch (melnovel) {

            // Branches that return Arrays.asList or singletonList give fixed-size lists. The Y916,
            // Y917, Y911, Y906 and default branches give ArrayLists that callers may resize.
            case "ATSF":
            case "EATSF":
                // 酒精仪 [246]
                return Arrays.asList(new Check("酒精仪", 246));

            case "E263":
            case "E22017":
                // 体脂 [32]
                return Collections.singletonList(new Check("体脂", 32));

            case "M10":
                // 血糖、尿酸、血酮[1]  血脂[4]
                return Arrays.asList(
                        new Check("血糖", 1),
                        new Check("尿酸", 1),
                        new Check("血酮", 1),
                        new Check("血脂", 4));

            case "Y916":
            case "Y917":
            case "Y911": {
                // 去除脉诊仪和脉诊仪(自研)
                List<Check> checks = new ArrayList<>(allChecks);
                // Removes index 14 before 13 so that the first removal does not shift the second
                // target. This drops 脉诊仪(自研) and then 脉诊仪 from a mutable copy, leaving allChecks
                // untouched.
                checks.remove(14);
                checks.remove(13);
                return checks;
            }

            case "Y906": {
                // 去除血压，以及脉诊仪和脉诊仪(自研)
                List<Check> checks = new ArrayList<>(allChecks.stream().skip(1).collect(Collectors.toList()));
                checks.remove(13);
                checks.remove(12);
                return checks;
            }

            case "USeed":
                // 荧光(量点)
                return Arrays.asList(
                        new Check("荧光(量点)", 9));

            case "T20":
                // 动态体温
                return Arrays.asList(
                        new Check("动态体温", 241));

            case "T9":
                // 心电
                return Arrays.asList(
                        new Check("心电(yc)", 242));

            case "M5":
                // 心电(yc) 设置 同步&删除 运动(手环)
                return Arrays.asList(
                        new Check("设置", 240),
                        new Check("心电(yc)", 242),
                        new Check("同步&删除",243),
                        new Check("运动", 244));

            case "163D":
            case "Y163D":
            case "Y610B":
                return Arrays.asList(
                        new Check("血压", 15));

            case "912M":
            case "Y623B":
                // 血压[15]  血糖、尿酸、血酮[1]
                return Arrays.asList(
                        new Check("血压", 15),
                        new Check("血糖", 1),
                        new Check("尿酸", 1),
                        new Check("血酮", 1));

            case "YMZ01":
            case "MIWD":
                // 脉诊仪
                return Arrays.asList(
                        new Check("脉诊仪", 18));

            case "WBP":
                return Arrays.asList(
                        new Check("动态血压", 14));

            case "YMZ02":
                // 脉诊仪(自研)
                return Arrays.asList(
                        new Check("脉诊仪(自研)", 18));

            case "Y921":
                // 动态血糖
                return Arrays.asList(
                        new Check("动态血糖", 20));

            case "ET28L":
                // 体温
                return Arrays.asList(
                        new Check("体温", 5));

            case "Y920":
                // 动态体温
                return Arrays.asList(
                        new Check("动态体温", 19));

            case "E5200YA":
            case "E5200YC":
            case "E5100YC":
            case "E5100YD1":
                return Arrays.asList(
                        new Check("心电", 7));

            case "pelmetix":
                return Arrays.asList(
                        new Check("白细胞", 245));

            case "GLM":
                return Arrays.asList(
                        new Check("血糖", 1));

            default:
                return new ArrayList<>();
        }
    }
}
