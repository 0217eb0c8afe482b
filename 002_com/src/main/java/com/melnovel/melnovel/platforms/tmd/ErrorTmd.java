/*
 * Turns a numeric device status or error code into a descriptive map for one kind of check.
 * errorMap picks one of five static code tables by the LocalCheckEnum value, looks the code up
 * there, and falls back to a generic unknown-error object that keeps the caller's code. The chosen
 * ErrorObj is returned through toMap. Each table is filled once, when the class is initialised, by
 * an instance-initialiser block in an anonymous HashMap subclass.
 */
package com.melnovel.melnovel.platforms.tmd;

import com.melnovel.melnovel.core.enums.LocalCheckEnum;
import com.melnovel.melnovel.core.models.ErrorObj;

import java.util.HashMap;

final class ErrorTmd {

    /**
     * Every member is static, so an instance holds no state and errorMap is called on the class
     * itself.
     */
    public ErrorTmd() {}

    /**
     * 根据代码获取错误的描述
     */
    public static HashMap errorMap(LocalCheckEnum checkEnum, Integer error) {
        // The fallback is built on every call and keeps the requested code, so an unknown code
        // still reports its own number. For example, Bp with 0x0009 finds no cuffErrors entry and
        // returns code 0x0009 with the generic text. A null code also finds no entry, since no
        // table stores a null key.
        ErrorObj errorObj = new ErrorObj(error, "未知错误", "无操作建议");

        // Switching on a null checkEnum throws NullPointerException before any lookup happens.
        switch (checkEnum) {
            case Bp:
                // The tables are declared as raw HashMap, so getOrDefault returns Object and each
                // result must be cast back to ErrorObj before toMap.
                return ((ErrorObj) cuffErrors.getOrDefault(error, errorObj)).toMap();
            case Tp:
                return ((ErrorObj) temperatureErrors.getOrDefault(error, errorObj)).toMap();
            case Bf:
                return ((ErrorObj) stripErrors.getOrDefault(error, errorObj)).toMap();
            case Ub:
                return ((ErrorObj) stripWarnings.getOrDefault(error, errorObj)).toMap();
            case Ch:
                return ((ErrorObj) testErrors.getOrDefault(error, errorObj)).toMap();
            // To has no body and falls through, so To and Tot read the same storageErrors table.
            case To:
            case Tot:
                return ((ErrorObj) storageErrors.getOrDefault(error, errorObj)).toMap();
        }

        // Reached only for enum values that have no case above; they always get the fallback.
        return errorObj.toMap();
    }

    /**
     * 测试过程的状态与错误信息
     */
    public static final HashMap testErrors = new HashMap<Integer, ErrorObj>() {{
        // The same number can appear in several tables with unrelated meanings, such as 0x0081
        // here and in stripErrors. The meaning is therefore fixed by checkEnum, never by the code
        // alone.
        put(0x0081, new ErrorObj(0x0081, "用户中断测量", ""));
        put(0x0090, new ErrorObj(0x0090, "正在测试，正忙", ""));
        put(0x0091, new ErrorObj(0x0091, "测试头正在复位", ""));
        put(0x0092, new ErrorObj(0x0092, "运行到指定位置", ""));
        put(0x0093, new ErrorObj(0x0093, "测试头正在复位", ""));
        put(0x0094, new ErrorObj(0x0094, "正在测试试卡", ""));
        put(0x0098, new ErrorObj(0x0098, "动作完成", ""));
        put(0x0099, new ErrorObj(0x0099, "测试完成，准备传输数据", ""));
        put(0x009A, new ErrorObj(0x009A, "复位找不到OP了，出错。", ""));
        put(0x009B, new ErrorObj(0x009B, "超过数据记录上限，出错。", ""));
        put(0x009C, new ErrorObj(0x009C, "超过最大运行步数，出错。", ""));
    }};

    /**
     * 温度的错误信息
     */
    public static final HashMap temperatureErrors = new HashMap<Integer, ErrorObj>() {{
        // All six temperature entries share one advice text, so changing it means editing each
        // entry.
        put(0x4561, new ErrorObj(0x4561, "测量温度过高（人体：T>43.0℃)",
                "\"请将仪器移至10℃-40℃的环境下再操作。\n如还未能解决，请点击“去咨询”联系客服。\""));
        put(0x4562, new ErrorObj(0x4562, "测量温度过低（人体：T<32.0℃)",
                "\"请将仪器移至10℃-40℃的环境下再操作。\n如还未能解决，请点击“去咨询”联系客服。\""));
        put(0x5471, new ErrorObj(0x5471, "操作环境温度过高(T≧40.0℃)",
                "\"请将仪器移至10℃-40℃的环境下再操作。\n如还未能解决，请点击“去咨询”联系客服。\""));
        put(0x5472, new ErrorObj(0x5472, "操作环境温度过低(T<10.0℃)",
                "\"请将仪器移至10℃-40℃的环境下再操作。\n如还未能解决，请点击“去咨询”联系客服。\""));
        put(0x5554, new ErrorObj(0x5554,
                "校准环境温度错误（T<23℃或T>27℃）",
                "\"请将仪器移至10℃-40℃的环境下再操作。\n如还未能解决，请点击“去咨询”联系客服。\""));
        put(0x5555, new ErrorObj(0x5555, "硬件错误",
                "\"请将仪器移至10℃-40℃的环境下再操作。\n如还未能解决，请点击“去咨询”联系客服。\""));
    }};

    /**
     * 存储的错误信息的报错
     */
    public static final HashMap storageErrors = new HashMap<Integer, ErrorObj>() {{
        // Keys 0x0003 and 0x0004 also exist in stripErrors and stripWarnings with different
        // meanings; this table is read for To and Tot.
        put(0x0003, new ErrorObj(0x0003, "存储数据读取错误",
                "\"数据传输失败。请重新操作。\n如还未能解决，请点击“去咨询”联系客服。\""));
        put(0x0004, new ErrorObj(0x0004, "存储数据上传错误",
                "\"数据传输失败。请重新操作。\n如还未能解决，请点击“去咨询”联系客服。\""));
        // The description and advice strings hold literal quote marks and newline characters, and
        // these pass through toMap as part of the text.
        put(0x0017, new ErrorObj(0x0017, "\"使用错误试纸\n" +
                "①试纸不匹配；\n" +
                "②插错插孔；\n" +
                "③错误操作，先吸血再插的试纸。\"",
                "\"①请核对试纸型号\n②将未吸过血的试纸正面朝上，按箭头方向插入试纸孔。\n" +
                        "如还未能解决，请点击“去咨询”联系客服。\""));
        put(0x0018, new ErrorObj(0x0018, "试纸不匹配或已失效",
                "\"①请核对试纸型号\n②请核对试纸保质期，更换新试纸测试。\n" +
                        "如还未能解决，请点击“去咨询”联系客服。\""));
        put(0x0036, new ErrorObj(0x0036, "环境温度超出使用范围",
                "\"请将仪器放置在5-40℃室温下静止20分钟，再使用。 \n" +
                        "如还未能解决，请点击“去咨询”联系客服。\""));
        put(0x002D, new ErrorObj(0x002D, "测量中操作中断",
                "\"测试中，切勿拔出试纸。请更换试纸重新测量。\n" +
                        "如还未能解决，请点击“去咨询”联系客服。\""));
        put(0x003E, new ErrorObj(0x003E, "储存数据出错",
                "\"数据传输失败。请重新操作。\n" +
                        "如还未能解决，请点击“去咨询”联系客服。\""));
        put(0x004D, new ErrorObj(0x004D, "多功能测试仪与检测助手连接不当",
                "\"请拔掉多功能测试仪，8秒后再插入使用。\n如还未能解决，请点击“去咨询”联系客服。\""));
    }};

    /**
     * 血脂仪试纸的错误
     */
    public static final HashMap stripErrors = new HashMap<Integer, ErrorObj>() {{
        // Read for Bf. Codes 0x0081 to 0x0085 describe interrupted or failed tests, and each
        // advises a new test card.
        put(0x0081, new ErrorObj(0x0081, "用户中断测试", "\"测试中，切勿按任何按键中断测试，请换新测试卡测试。\n" +
                "如还未能解决，请点击“去咨询”联系客服。\""));
        put(0x0082, new ErrorObj(0x0082, "测试完用户拨出测试卡", "\"测试完成，拔出测试卡后会有此显示。正常更换测试卡继续测量即可。\n" +
                "如还未能解决，请点击“去咨询”联系客服。\""));
        put(0x0083, new ErrorObj(0x0083, "滴血不足", "\"滴血时，一定要充足，请换新测试卡测试。\n" +
                "请点击下方视频或前往“去咨询”联系客服\""));
        put(0x0084, new ErrorObj(0x0084, "系统计算出错", "\"系统计算出错，请更换测试卡重新测量。\n" +
                "如还未能解决，请点击“去咨询”联系客服。\""));
        put(0x0085, new ErrorObj(0x0085, "测试中用户拨出测试卡", "请更换测试卡重新测量。如还未能解决，请点击“去咨询”联系客服。"));

        // Codes 0x0000 to 0x0006 are strip states rather than failures. Because 0x0000 has an
        // entry, a zero code returns "new strip" instead of the fallback.
        put(0x0000, new ErrorObj(0x0000,  "新试纸", "反光值在规定范围内的试纸，根据三孔不均匀性判断是血脂试条，还是血红蛋白试条"));
        put(0x0001, new ErrorObj(0x0001, "请插入试纸", "未检测到插试纸条（通过IR检测）"));
        put(0x0002, new ErrorObj(0x0002, "无效试纸", "反光值偏低或偏高的试纸（可能无试纸）"));
        put(0x0003, new ErrorObj(0x0003, "用过的试纸", "反光值偏低，并且还在设置的范围内"));
        put(0x0004, new ErrorObj(0x0004, "代码卡与试条不符", "判断三个孔的光差，确定是血脂试条还是血红蛋白 ，然后再判断代码卡是否与之匹配。"));
        put(0x0005, new ErrorObj(0x0005, "请拨外挂", "测试完成后的提示"));
        put(0x0006, new ErrorObj(0x0006, "暂无 Code 信息", "请插入对码卡, 或者使用示例健康App扫描对码"));

        // Codes 0x00FA to 0x00FD report how a test ended: early, by reaching the maximum count, by
        // the user, or by the strip being pulled.
        put(0x00FA, new ErrorObj(0x00FA,  "提前结束了", "测试完成后的提示"));
        put(0x00FB, new ErrorObj(0x00FB,  "超时结束了（达到设定的最大次数了)", "超时结束了（达到设定的最大次数了)"));
        put(0x00FC, new ErrorObj(0x00FC,  "用户中断了", "用户中断了"));
        put(0x00FD, new ErrorObj(0x00FD,  "测试过程中，用户拨条了。", "请更换测试卡重新测量。如还未能解决，请点击“去咨询”联系客服。"));
    }};

    /**
     * 试纸条检测的错误信息
     */
    public static final HashMap stripWarnings = new HashMap<Integer, ErrorObj>() {{
        // Read for Ub. Each of its five entries points the user to customer support.
        put(0x0001, new ErrorObj(0x0001, "自检异常", "请点击“去咨询”联系客服。"));
        put(0x0002, new ErrorObj(0x0002, "卡槽白色块颜色异常", "\"自检中卡槽白色块颜色异常，擦拭干净再使用。\n" +
                "请点击“去咨询”联系客服。\""));
        put(0x0003, new ErrorObj(0x0003, "测试过程中试纸条滑动", "\"测试中保持设备平放，不要移动试纸条。\n" +
                "请点击下方视频或前往“去咨询”联系客服\""));
        put(0x0004, new ErrorObj(0x0004, "未放试纸条或试纸条未插到底", "\"测量前，一定要将试纸全部插入卡槽，并插到底部，再进行测量。\n" +
                "请点击下方视频或前往“去咨询”联系客服\""));
        put(0x0005, new ErrorObj(0x0005, "试纸条放反", "\"试纸条应正面朝上放置到卡槽。\n" +
                "请点击下方视频或前往“去咨询”联系客服\""));
    }};

    /**
     * 充气机的报错
     */
    public static final HashMap cuffErrors = new HashMap<Integer, ErrorObj>() {{
        // Read for Bp. Codes 0x0001 to 0x0008 cover cuff, inflation, power and pressure-detection
        // failures.
        put(0x0001, new ErrorObj(0x0001, "臂带漏气或检测不到脉搏",
                "①重新插入臂带\n" +
                        "②衣服太厚、臂带绑偏或绑倒，请重新正确绑定臂带后测量\n" +
                        "③更换臂带\n" +
                        "请点击下方视频或前往“去咨询”联系客服"));
        put(0x0002, new ErrorObj(0x0002, "周围杂讯太多干扰", "因周围杂讯太多，无法测到设备中电压信号，请换个地方重新操作。\n如还未能解决，请点击“去咨询”联系客服"));
        put(0x0003, new ErrorObj(0x0003, "测量失败", "请重新正确绑定臂带后测量，若连续三次出现以上问题，请点击下方视频或前往“去咨询”联系客服"));
        put(0x0004, new ErrorObj(0x0004, "用户终止操作", "请重新测量\n如还未能解决，请点击“去咨询”联系客服。"));
        put(0x0005, new ErrorObj(0x0005, "充气失败", "\"①臂带破损漏气。\n②充气泵故障。\n请点击“去咨询”联系客服。\""));
        put(0x0006, new ErrorObj(0x0006, "充气压力大于300mmHg", "请重新测量，连续三次出现以上问题，请点击“去咨询”联系客服。"));
        put(0x0007, new ErrorObj(0x0007, "电量不足", "\"请充完电后再使用。温馨提示：使用电压为3.6V±0.2V的适配器充电。\n如还未能解决，请点击“去咨询”联系客服。\""));
        put(0x0008, new ErrorObj(0x0008, "未能检测到压力值", "请检查臂带是否紧密贴合或确认蓝牙连接状态"));
    }};
}
