/*
 * Maps each user-facing command to a single YCBTSupport call, grouped by feature into measurement,
 * settings, ECG, history and sport tables. A caller picks a Cmd from a table and runs its lambda
 * with a device and a ParmsModel. Each lambda reads only the parms fields its own call needs, so
 * fields it ignores may be left unset. Fields passed through Integer.valueOf, unboxed or read with
 * intValue must hold a value, or the command throws before anything is sent. Every lambda except
 * the sport-type one ignores its device argument. The history and sport tables skip 550e8401, so
 * an id is never a list position and lookups must go by id.
 */
package com.melnovel.melnovel.platforms.lanrovio;

import com.melnovel.melnovel.core.abstracts.Device;
import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.Melnovel;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.Cmd;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.models.ParmsModel;
import com.lanrovio.ycbtsdk.YCBTSupport;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Command tables for this platform, built with Arrays.asList, so they are fixed-size and add or
 * remove throws UnsupportedOperationException. Ids are unique only within one list: every list
 * starts again at 550e8400, so a lookup must be scoped to its list. Every SDK call is given
 * DecodeYc.INSTANCE, so all replies arrive in that one decoder's onDataResponse, not at the
 * caller. In measureCmds, start and end make the same appStartMeasurement call. Whether a test
 * starts or stops depends only on parms.on_off, not on the CmdType. Settings read their values
 * from parms, except user info, which reads sex, age, height and weight from Melnovel's current user.
 * screenLevel feeds brightness, screen-off time and vibration intensity alike. Goal commands pass
 * 0 or 3 as the first argument and zero for the unused fields.
 */
public class CmdsYc {

    /**
     * 测量
     */
    public final static List<Cmd> measureCmds = Arrays.asList(
            new Cmd(UUID.fromString("550e8400-e29b-41d4-a716-446655440000"), CmdType.start, "开始测量(yc)", (device, parms) -> YCBTSupport.getInstance().appStartMeasurement(parms.on_off ? 1 : 0, parms.testType, DecodeYc.INSTANCE)),
            new Cmd(UUID.fromString("550e8401-e29b-41d4-a716-446655440000"), CmdType.countDown, "监测模式(yc)", (device, parms) -> YCBTSupport.getInstance().appTemperatureMeasure(2, DecodeYc.INSTANCE)),
            new Cmd(UUID.fromString("550e8402-e29b-41d4-a716-446655440000"), CmdType.end, "关闭测量(yc)", (device, parms) -> YCBTSupport.getInstance().appStartMeasurement(parms.on_off ? 1 : 0, parms.testType, DecodeYc.INSTANCE))
    );

    /**
     * 设置
     */
    public final static List<Cmd> settingCmds = Arrays.asList(
            new Cmd(UUID.fromString("550e8400-e29b-41d4-a716-446655440000"), CmdType.start, "同步时间", (device, parms) -> YCBTSupport.getInstance().settingTime(DecodeYc.INSTANCE)),

            new Cmd(UUID.fromString("550e8401-e29b-41d4-a716-446655440000"), CmdType.start, "单位设置", (device, parms) -> YCBTSupport.getInstance().settingUnit(Integer.valueOf(parms.distanceUnit), Integer.valueOf(parms.weightUnit), Integer.valueOf(parms.temperatureUnit), Integer.valueOf(parms.timeFormat), Integer.valueOf(parms.bloodSugarUnit), Integer.valueOf(parms.uricAcidUnit), DecodeYc.INSTANCE)),
            new Cmd(UUID.fromString("550e8402-e29b-41d4-a716-446655440000"), CmdType.start, "语言设置", ((device, parms) -> YCBTSupport.getInstance().settingLanguage(Integer.valueOf(parms.langType), DecodeYc.INSTANCE))),
            new Cmd(UUID.fromString("550e8403-e29b-41d4-a716-446655440000"), CmdType.start, "获取支持功能", ((device, parms) -> YCBTSupport.getInstance().getDeviceSupportFunction(DecodeYc.INSTANCE))),

            new Cmd(UUID.fromString("550e8404-e29b-41d4-a716-446655440000"), CmdType.start, "温度报警设置", (device, parms) -> YCBTSupport.getInstance().settingTemperatureAlarm2(parms.on_off, Integer.valueOf(parms.maxTempInteger), Integer.valueOf(parms.minTempInteger), Integer.valueOf(parms.maxTempFloat), Integer.valueOf(parms.minTempFloat), DecodeYc.INSTANCE))
            , new Cmd(UUID.fromString("550e8405-e29b-41d4-a716-446655440000"), CmdType.start, "温度校验", ((device, parms) -> YCBTSupport.getInstance().appTemperatureCorrect(Integer.valueOf(parms.tempInt), Integer.valueOf(parms.tempFloat), DecodeYc.INSTANCE)))

            , new Cmd(UUID.fromString("550e8406-e29b-41d4-a716-446655440000"), CmdType.start, "寻找手表", (device, parms) -> YCBTSupport.getInstance().appFindDevice(1, 10, 10, DecodeYc.INSTANCE))
            , new Cmd(UUID.fromString("550e8407-e29b-41d4-a716-446655440000"), CmdType.start, "设置天气(今日)", (device, parms) -> YCBTSupport.getInstance().appTodayWeather(parms.lowTemp, parms.highTemp, parms.curTemp, 1, DecodeYc.INSTANCE))

            , new Cmd(UUID.fromString("550e8408-e29b-41d4-a716-446655440000"), CmdType.start, "步数目标", ((device, parms) -> YCBTSupport.getInstance().settingGoal(0, parms.target, 0, 0, DecodeYc.INSTANCE)))
            , new Cmd(UUID.fromString("550e8409-e29b-41d4-a716-446655440000"), CmdType.start, "睡眠目标", ((device, parms) -> YCBTSupport.getInstance().settingGoal(3, 0, parms.sleepHour, parms.sleepMinute, DecodeYc.INSTANCE)))
            , new Cmd(UUID.fromString("550e840a-e29b-41d4-a716-446655440000"), CmdType.start, "设置用户信息", ((device, parms) -> YCBTSupport.getInstance().settingUserInfo(Melnovel.getSingle().getCurrentUser().sex, Melnovel.getSingle().getCurrentUser().age, Melnovel.getSingle().getCurrentUser().height, Melnovel.getSingle().getCurrentUser().weight.intValue(), DecodeYc.INSTANCE)))

            , new Cmd(UUID.fromString("550e840b-e29b-41d4-a716-446655440000"), CmdType.start, "监护心率", (device, parms) -> YCBTSupport.getInstance().settingHeartMonitor(parms.on_off ? 1 : 0, parms.interval, DecodeYc.INSTANCE))
            , new Cmd(UUID.fromString("550e840c-e29b-41d4-a716-446655440000"), CmdType.start, "监护温度", ((device, parms) -> YCBTSupport.getInstance().settingTemperatureMonitor(parms.on_off, parms.interval, DecodeYc.INSTANCE)))
            , new Cmd(UUID.fromString("550e840d-e29b-41d4-a716-446655440000"), CmdType.start, "监护血氧", ((device, parms) -> YCBTSupport.getInstance().settingBloodOxygenModeMonitor(parms.on_off, parms.interval, DecodeYc.INSTANCE)))

            , new Cmd(UUID.fromString("550e840e-e29b-41d4-a716-446655440000"), CmdType.start, "预警心率", (device, parms) -> YCBTSupport.getInstance().settingHeartAlarm(parms.on_off ? 1 : 0, parms.highHeart, parms.lowHeart, DecodeYc.INSTANCE))
            , new Cmd(UUID.fromString("550e840f-e29b-41d4-a716-446655440000"), CmdType.start, "预警温度", (device, parms) -> YCBTSupport.getInstance().settingTemperatureAlarm(parms.on_off, parms.alarmValue, DecodeYc.INSTANCE))
            // 血氧报警阈值 80- 95
            , new Cmd(UUID.fromString("550e8410-e29b-41d4-a716-446655440000"), CmdType.start, "预警血氧(血氧报警阈值 80- 95)", (device, parms) -> YCBTSupport.getInstance().settingBloodOxygenAlarm(parms.on_off ? 1 : 0, parms.alarmValue.intValue(), DecodeYc.INSTANCE))

            , new Cmd(UUID.fromString("550e8411-e29b-41d4-a716-446655440000"), CmdType.start, "抬腕亮屏", (device, parms) -> YCBTSupport.getInstance().settingRaiseScreen(parms.on_off ? 1 : 0, DecodeYc.INSTANCE))
            , new Cmd(UUID.fromString("550e8412-e29b-41d4-a716-446655440000"), CmdType.start, "屏幕亮度", (device, parms) -> YCBTSupport.getInstance().settingDisplayBrightness(parms.screenLevel, DecodeYc.INSTANCE))
            , new Cmd(UUID.fromString("550e8413-e29b-41d4-a716-446655440000"), CmdType.start, "息屏时间", (device, parms) -> YCBTSupport.getInstance().settingScreenTime(parms.screenLevel, DecodeYc.INSTANCE))
            , new Cmd(UUID.fromString("550e8414-e29b-41d4-a716-446655440000"), CmdType.start, "振动强度", (device, parms) -> YCBTSupport.getInstance().settingVibrationIntensity(parms.screenLevel, DecodeYc.INSTANCE))
    );

    /**
     * Ecg
     */
    public final static List<Cmd> ecgCmds = Arrays.asList(
            new Cmd(UUID.fromString("550e8400-e29b-41d4-a716-446655440000"), CmdType.start, "开始测量", (device, parms) -> YCBTSupport.getInstance().appEcgTestStart(DecodeYc.INSTANCE)),
            new Cmd(UUID.fromString("550e8401-e29b-41d4-a716-446655440000"), CmdType.start, "设置左右手", (device, parms) -> YCBTSupport.getInstance().settingHandWear(parms.leftOrRight, DecodeYc.INSTANCE)),
            new Cmd(UUID.fromString("550e8402-e29b-41d4-a716-446655440000"), CmdType.start, "结束测量", (device, parms) -> YCBTSupport.getInstance().appEcgTestEnd(DecodeYc.INSTANCE))
    );

    /**
     * 数据
     */
    public final static List<Cmd> historyCmds = Arrays.asList(
            new Cmd(UUID.fromString("550e8400-e29b-41d4-a716-446655440000"), CmdType.start, "同步数据", (device, parms) -> YCBTSupport.getInstance().healthHistoryData(parms.getDataType(), DecodeYc.INSTANCE)),
            new Cmd(UUID.fromString("550e8402-e29b-41d4-a716-446655440000"), CmdType.start, "删除数据", (device, parms) -> YCBTSupport.getInstance().deleteHealthHistoryData(parms.getDataType(), DecodeYc.INSTANCE)),
            new Cmd(UUID.fromString("550e8403-e29b-41d4-a716-446655440000"), CmdType.start, "同步数据(ECG)", (device, parms) -> YCBTSupport.getInstance().collectEcgList(DecodeYc.INSTANCE)),
            new Cmd(UUID.fromString("550e8404-e29b-41d4-a716-446655440000"), CmdType.start, "删除数据(ECG)", (device, parms) -> YCBTSupport.getInstance().deleteHistoryListData(0, -1, DecodeYc.INSTANCE))
    );

    /**
     * 运动
     */
    public final static List<Cmd> sportCmds = Arrays.asList(
            new Cmd(UUID.fromString("550e8400-e29b-41d4-a716-446655440000"), CmdType.result, "获取运动类型", (device, parms) -> {
                // Unlike every other entry, this one never contacts the watch: it answers at once
                // with the fixed StaticYc.sportTypes payload, wrapped in the same BleNotifyData
                // shape that DecodeYc builds for device replies. The raw-bytes slot is an empty
                // array because no packet was received. CmdType.result differs from the message,
                // countDown and error types DecodeYc emits, which is how subscribers can tell this
                // list apart from live readings.
                NotifyResp.BleNotifyData<Device, Object> resp = new NotifyResp.BleNotifyData<>(device, new byte[0], CmdType.result, StaticYc.sportTypes);
                // The success flag is always true, and the type is deviceData, the same type
                // DecodeYc uses for live readings and for error replies. A listener filtering on
                // NotifyType.deviceData therefore receives this list as well and must check the
                // CmdType to tell it from other data.
                NotifyResp<NotifyResp.BleNotifyData<Device, Object>> notifyResp = new NotifyResp<>(true, "获取成功", NotifyType.deviceData, resp);
                // onNext is called inside the lambda, so this notification is issued before the
                // command returns. The other lambdas here only start an SDK call, and their
                // replies reach this same Notify stream later by way of DecodeYc.
                Notify.getSingle().onNext(notifyResp);
            }),

            new Cmd(UUID.fromString("550e8402-e29b-41d4-a716-446655440000"), CmdType.start, "运动控制(start|stop)", (device, parms) -> YCBTSupport.getInstance().appRunMode(parms.sportSwitch, parms.sportType, DecodeYc.INSTANCE)),
            new Cmd(UUID.fromString("550e8403-e29b-41d4-a716-446655440000"), CmdType.start, "运动实时数据(on|off)", (device, parms) -> YCBTSupport.getInstance().appRealSportFromDevice(parms.sportRealOpen ? 1 : 0, DecodeYc.INSTANCE))
    );

}
