/*
 * Maps a device model string to the list of Check entries it supports. Only the part of the model
 * before CommConfig.SPLITSTR is matched, so a model with a suffix after that separator resolves
 * like its base name, and unknown models get an empty list. Both supportChecks overloads go
 * through checksFor, and alls and some cases return the shared checks list.
 */
package com.melnovel.melnovel.core.tools;

import com.melnovel.melnovel.core.abstracts.Device;
import com.melnovel.melnovel.core.configs.CommConfig;
import com.melnovel.melnovel.core.models.Check;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class Products {

    /**
     * Arrays.asList gives a fixed-size list shared by every caller of alls and by the models that
     * return it directly: set changes it for all of them, while add and remove throw.
     */
    public static final List checks = Arrays.asList(
            new Check("血压",15),
            new Check("血糖",1),
            new Check("尿酸",1),
            new Check("血酮",1),
            new Check("尿液",3),
            new Check("血脂",4),
            new Check("体温",5),
            new Check("血氧",6),
            new Check("心电",7),
            new Check("荧光",9),
            new Check("肺功能",10),
            new Check("糖化血红蛋白",12),
            new Check("胶体金",14),
            new Check("脉诊仪",18),
            new Check("双插三合一",25),

            new Check("动态血糖",29),
            new Check("动态体温",241),
            new Check("白细胞",242)
    );

    public static List<Check> supportChecks(Device device){
        // The device's model goes straight to checksFor, so the same prefix matching applies to
        // devices and to plain model strings.
        return checksFor(device.getModel());
    }

    public static List<Check> supportChecks(String model){
        return checksFor(model);
    }

    public static final List<Check> alls(){
        return checks;
    }


    public static List checksFor(String model){
        // split treats SPLITSTR as a regular expression. A model without the separator is matched
        // as a whole string.
        switch (model.split(CommConfig.SPLITSTR)[0]){
            case "E5200YA":
            case "E5200YC":
            case "E5100YC":
            case "E5100YD1":
                return Arrays.asList(
                        new Check("心电",7));
            case "E263":
            case "E22017":
                // singletonList is immutable, unlike the Arrays.asList results in other cases,
                // which allow set.
                return Collections.singletonList(new Check("体脂", 32));
            case "Y906":
                // Collects a new list holding every entry of checks except the first one declared.
                return alls().stream().skip(1).collect(Collectors.toList());
            case "Y911":
            case "Y917":
            case "Y916":
                    // These models receive the shared checks list itself, not a copy.
                    return alls();
            case "T20":
                return Arrays.asList(
                        new Check("动态体温",241));
            case "MIWD":
                return Arrays.asList(
                        new Check("脉诊",18));
            case "Y163D":
            case "Y610B":
                return Arrays.asList(
                        new Check("血压",15));
            case "T9":
                return Arrays.asList(
                        new Check("心电(yc)",242));
            case "GLM":
                return Arrays.asList(
                        new Check("血糖",1));
            case "Y623B":
                return Arrays.asList(
                        new Check("血压",15),
                        new Check("血糖",1),
                        new Check("尿酸",1),
                        new Check("血酮",1));
            case "M10":
                return Arrays.asList(
                        new Check("血糖",1),
                        new Check("尿酸",1),
                        new Check("血酮",1),
                        new Check("血脂",4));
            case "M5":
                return  Arrays.asList(
                        new Check("设置",240),
                        new Check("心电(yc)",242),
                        new Check("同步&删除",243),
                        new Check("运动",244));
            case "pelmetix":
                return  Arrays.asList(
                        new Check("白细胞",245));
            // Unknown models get a new empty ArrayList, which, unlike the other results, callers
            // can add to.
            default:
                List<Check> cs = new ArrayList<>();
                return cs;
        }
    }
}
