/*
 * Turns the app's typed requests into small binary commands for a connected wearable and queues
 * them. It also passes incoming BLE traffic, MTU changes and connection changes to the same queue
 * manager. Most public methods pack their arguments into a byte array, with multi-byte fields
 * built by shifts in little-endian order. Each array goes out through sendSingleData (group 0x01)
 * or sendDataType2Device (group chosen by the caller); both wrap it, with the caller's
 * BleDataResponse, in a YCSendBean and enqueue it on the one YCBTSupportManagerWrapper. The host
 * must call prepare before getInstance, register a SupportSender, and feed received notifications
 * through onReceiveData. Some flows chain steps (message push after a screen-info reply, UI
 * upgrade after a break-info reply), and dial, contact and background-image work for some devices
 * goes through WatchOpImpl, contact tasks and BmpConvert callbacks instead of the queue.
 */
package com.lanrovio.ycbtsdk;

import android.content.Context;
import android.text.TextUtils;

import com.jieli.bmp_convert.BmpConvert;
import com.jieli.bmp_convert.OnConvertListener;
import com.jieli.jl_fatfs.interfaces.OnFatFileProgressListener;
import com.jieli.jl_fatfs.model.FatFile;
import com.jieli.jl_rcsp.impl.WatchOpImpl;
import com.jieli.jl_rcsp.interfaces.watch.OnWatchOpCallback;
import com.jieli.jl_rcsp.model.base.BaseError;
import com.jieli.jl_rcsp.model.response.ExternalFlashMsgResponse;
import com.jieli.jl_rcsp.task.SimpleTaskListener;
import com.jieli.jl_rcsp.task.contacts.DeviceContacts;
import com.jieli.jl_rcsp.task.contacts.ReadContactsTask;
import com.jieli.jl_rcsp.task.contacts.UpdateContactsTask;
import com.jieli.jl_rcsp.tool.DeviceStatusManager;
import com.melnovel.gson.Gson;
import com.lanrovio.ycbtsdk.bean.ContactsBean;
import com.lanrovio.ycbtsdk.core.YCBTClientImpl;
import com.lanrovio.ycbtsdk.core.YCSendBean;
import com.lanrovio.ycbtsdk.jl.WatchManager;
import com.lanrovio.ycbtsdk.response.BleDataResponse;
import com.lanrovio.ycbtsdk.response.BleDeviceToAppDataResponse;
import com.lanrovio.ycbtsdk.response.BleRealDataResponse;
import com.lanrovio.ycbtsdk.response.BleRealECGResponse;
import com.lanrovio.ycbtsdk.support.YCBTSupportManagerWrapper;
import com.lanrovio.ycbtsdk.support.core.SupportSender;
import com.lanrovio.ycbtsdk.utils.ByteUtil;
import com.lanrovio.ycbtsdk.utils.DeviceSupportFunctionUtil;
import com.lanrovio.ycbtsdk.utils.DialUtils;
import com.lanrovio.ycbtsdk.utils.LogToFileUtils;
import com.lanrovio.ycbtsdk.utils.SPUtil;
import com.lanrovio.ycbtsdk.utils.TimeUtil;
import com.lanrovio.ycbtsdk.utils.YCBTLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Process-wide facade whose only instance comes from prepare, because the constructor is private;
 * all command and listener traffic from it goes through one queue manager.
 */
public final class YCBTSupport {

    /**
     * Seconds subtracted from Unix-second timestamps before they are packed, as done inside
     * settingScheduleModification, appSendMeasureNumber and appPushFemalePhysiological; other
     * timestamp methods here pack the value they are given unchanged.
     */
    public static final int SecFrom30Year = 946684800;
    /**
     * Set by prepare and cleared by release; getInstance throws while it is null.
     */
    private static YCBTSupport sInstance;
    /**
     * Every queued command and every registered listener in this class goes to this single
     * wrapper, which also receives raw BLE data and MTU and connection updates.
     */
    private final YCBTSupportManagerWrapper mYCBTSupportManager = new YCBTSupportManagerWrapper();

    private YCBTSupport() {

    }

    /**
     * Only the first call while no instance exists creates one and initializes SPUtil (with the
     * application context) and LogToFileUtils; later calls do nothing, and their context is
     * ignored.
     */
    public static void prepare(Context context) {
        if (sInstance == null) {
            sInstance = new YCBTSupport();
            SPUtil.init(context.getApplicationContext());
            LogToFileUtils.init(context);
        }
    }


    /**
     * Throws instead of returning null, so every entry point needs prepare to have run first, and
     * again after release.
     */
    public static YCBTSupport getInstance() {
        if (sInstance == null) {
            throw new RuntimeException("please call YCBTSupport.prepare(context) first");
        }
        return sInstance;

    }

    /**
     * Drops the static instance; a later getInstance throws until prepare runs again, and that
     * builds a fresh wrapper with no sender or listeners registered.
     */
    public static void release() {
        if (sInstance != null) {
            sInstance.releaseAll();
            sInstance = null;
        }
    }

    private void releaseAll() {

    }

    /**
     * Returns a prefix of data. It starts at position chars and grows one char at a time while the
     * prefix's UTF-8 length is under (position - 1) * 3 bytes and chars remain, then cuts to
     * position + j - 2 chars. Worked: with position 8, an 11-char ASCII string grows to 10 chars
     * and returns 9; exactly 8 ASCII chars return 7; ten 3-byte chars stop at once (24 >= 21) and
     * return 7.
     */
    private String getData(String data, int position) {
        int j = 0;
        try {
            // appEmoticonIndex calls this only with at least 8 chars, so this first substring
            // succeeds on that path.
            String data0 = data.substring(0, position);
            byte[] bytes = data0.getBytes(StandardCharsets.UTF_8);
            boolean isfind = true;
            while (isfind) {
                j = j + 1;
                // Both bounds keep the loop finite: the byte cap stops growth of multi-byte text,
                // and the length check stops it at the end of data.
                if (bytes.length < ((position - 1) * 3) && (position + j) < data.length()) {
                    data0 = data.substring(0, (position + j));
                    bytes = data0.getBytes(StandardCharsets.UTF_8);
                } else {
                    isfind = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // j was already incremented by the iteration that failed the test, so position + j - 2 is
        // one char shorter than the last prefix actually built.
        return data.substring(0, (position + j - 2));
    }

    /**
     * 获取集力表盘屏幕宽高
     *
     * @return int[] {宽度, 高度}
     */
    public static int[] getJlScreenSize() {
        // Returns {0, 0} when the device status manager has no external-flash info for the
        // connected device, so a zero width or height means no information was available.
        int[] size = new int[2];
        ExternalFlashMsgResponse response = DeviceStatusManager.getInstance().getExtFlashMsg(WatchManager.getInstance().getConnectedDevice());
        if (response != null) {
            size[0] = response.getScreenWidth();
            size[1] = response.getScreenHeight();
        }
        return size;
    }

    /**
     * 获取当前设备的芯片方案商
     */
    public static int getChipScheme() {
        // Reads the value cached in SPUtil and sends nothing; the instance overload
        // getChipScheme(BleDataResponse) is the one that queries the device with command 0x021B.
        return SPUtil.getChipScheme();
    }

    /**
     * Always uses group 0x01. isResponseData goes into YCSendBean unchanged (callers here pass 2,
     * and 3 for watchDialInfo), together with the caller's callback.
     */
    private void sendSingleData(int dataType, byte[] datas, int isResponseData, BleDataResponse bleDataResponse) {
        YCSendBean ycSendBean = new YCSendBean(datas, isResponseData, bleDataResponse);
        ycSendBean.dataType = dataType;
        ycSendBean.groupType = 0x01;
        this.mYCBTSupportManager.commandEnqueue(ycSendBean);
    }

    /**
     * Same wrapping as sendSingleData, but the caller picks groupType; the history, ECG/PPG,
     * real-time, run-mode and ECG test requests depend on this to reach groups other than 0x01.
     */
    private void sendDataType2Device(int dataType2, int groupType, byte[] datas, int isResponseData, BleDataResponse bleDataResponse) {
        YCSendBean ycSendBean = new YCSendBean(datas, isResponseData, bleDataResponse);
        ycSendBean.groupType = groupType;
        ycSendBean.dataType = dataType2;
        this.mYCBTSupportManager.commandEnqueue(ycSendBean);
    }


    /**
     * Builds a new list on every call holding one service UUID and the three characteristics
     * below, each with the description and BleCharType given here; nothing in this method talks to
     * BLE.
     */
    public List<BleService> service() {
        List<BleService> bleServices = new ArrayList<>();
        //service
        List<BleChars> listBleChars = new ArrayList<>();
        BleChars c1 = new BleChars("读写一起", UUID.fromString("be940001-7333-be46-b7ae-689e71722bd5"), BleChars.BleCharType.READ_WRITE);
        BleChars c2 = new BleChars("读", UUID.fromString("be940002-7333-be46-b7ae-689e71722bd5"), BleChars.BleCharType.WRITE_CMD);
        BleChars c3 = new BleChars("写", UUID.fromString("be940003-7333-be46-b7ae-689e71722bd5"), BleChars.BleCharType.READ);
        listBleChars.add(c1);
        listBleChars.add(c2);
        listBleChars.add(c3);

        bleServices.add(new BleService(UUID.fromString("be940000-7333-be46-b7ae-689e71722bd5"), listBleChars));
        return bleServices;
    }

    /**
     * Verifies a received frame laid out as 4 header bytes (bytes 2 and 3 a little-endian length),
     * then the payload, then a CRC-16 stored high byte first. Example: a 10-byte frame has its
     * payload at 4..7, and datas[8] << 8 | datas[9] is compared with crc16_compute over those 4
     * bytes. Frames under 6 bytes throw, and so does a header length smaller than datas.length -
     * 6, because the copy overruns.
     */
    public boolean check(byte[] datas) {

        // Sized from the header length; any bytes past the copied payload stay zero and are not
        // read, because the CRC covers only datas.length - 6 bytes.
        byte[] crc16Data = new byte[(datas[2] & 0xFF) + ((datas[3] & 0xFF) << 8)];

        System.arraycopy(datas, 4, crc16Data, 0, datas.length - 6);

        int crc16RawData = ByteUtil.crc16_compute(crc16Data, datas.length - 6);
        int crc16LastBuf = ((datas[datas.length - 1 - 1] & 0xFF) << 8) + (datas[datas.length - 1] & 0xFF);

        return crc16RawData == crc16LastBuf;
    }

    /**
     * 判断是否支持该功能
     *
     * @param function 功能ID
     * @return true：支持该功能
     */
    public boolean isSupportFunction(String function) {
        // Delegates to DeviceSupportFunctionUtil without sending anything;
        // getDeviceSupportFunction is the method that sends the device query 0x0201.
        return DeviceSupportFunctionUtil.isHasSupportFunction(function);
    }

    /**
     * 注册发送数据的接口
     *
     * @param sender 外部调用方实现的 SupportSender 接口，收发BLE相关数据
     */
    public void registerSender(SupportSender sender) {
        // The wrapper writes outgoing bytes through this sender; this class itself never calls a
        // BLE API.
        mYCBTSupportManager.registerSender(sender);
    }

    public void updateMtu(int mtuSize) {
        // Only forwards the value; this class keeps no MTU of its own.
        mYCBTSupportManager.updateMtu(mtuSize);
    }

    /**
     * 接收BLE回调的数据
     *
     * @param datas 数据
     * @param uuid  回调的ble uuid
     */
    public void onReceiveData(byte[] datas, UUID uuid) {
        // Forwarded unchanged together with the source characteristic UUID; check is not applied
        // on this path.
        mYCBTSupportManager.onReceiveData(datas, uuid);
    }

    /**
     * 更新连接状态
     *
     * @param isConnected true：已连接 / false：断开连接
     */
    public void updateConnectState(boolean isConnected) {
        // Forwarded only; no method here checks connection state, so commands are queued whether
        // or not a device is connected.
        mYCBTSupportManager.updateConnectState(isConnected);
    }


    /***
     *    获取ecg list
     */
    public void collectEcgList(BleDataResponse bleDataResponse) {
        // Byte 0 selects ECG (0x00) under dataType 0x0700 in group 0x0004; collectPpgList sends
        // 0x01 in group 0x0006 instead.
        byte[] datas = new byte[1];
        datas[0] = 0x00;
        sendDataType2Device(0x0700, 0x0004, datas, 1, bleDataResponse);
    }

    /***
     *    获取 ppg list
     */
    public void collectPpgList(BleDataResponse bleDataResponse) {
        byte[] datas = new byte[1];
        datas[0] = 0x01;
        sendDataType2Device(0x0700, 0x0006, datas, 1, bleDataResponse);
    }

    /**
     * 手动测量列表
     * result：
     * dataType:0x06 运动
     * dataType:0x08 心率
     * dataType:0x09 血压
     * dataType:0x0A 血氧
     * dataType:0x0B 体温
     * dataType:0x0C 血糖
     * dataType:0x1a 尿酸
     */
    public void collectHistoryListData(int dataType, BleDataResponse bleDataResponse) {
        // dataType is truncated to one byte, and every listed value fits. Requests go to group
        // 0x000D, the same group both delete overloads below use.
        byte[] datas = new byte[1];
        datas[0] = (byte) dataType;
        sendDataType2Device(0x0700, 0x000D, datas, 1, bleDataResponse);
    }

    /**
     * 手动测量列表删除
     * 是指删除 某条数据
     * result：
     * dataType:0x06 运动
     * dataType:0x08 心率
     * dataType:0x09 血压
     * dataType:0x0A 血氧
     * dataType:0x0B 体温
     * dataType:0x0C 血糖
     * dataType:0x1a 尿酸
     * pressTime:时间戳   减去  SecFrom30Year
     */
    public void deleteHistoryListData(int dataType, long pressTime, BleDataResponse bleDataResponse) {
        // Java picks this overload only for a long argument. An int argument, even a timestamp
        // held in an int, binds to the index overload below, which sends 0x0730 instead of 0x0731.
        byte[] datas = new byte[5];
        datas[0] = (byte) dataType;
        // Low 32 bits in little-endian order: pressTime 0x12345678 becomes 0x78, 0x56, 0x34, 0x12
        // in bytes 1..4, and higher bits of the long are dropped.
        datas[1] = (byte) (pressTime & 0xff);
        datas[2] = (byte) (pressTime >> 8 & 0xff);
        datas[3] = (byte) (pressTime >> 16 & 0xff);
        datas[4] = (byte) (pressTime >> 24 & 0xff);
        sendDataType2Device(0x0731, 0x000D, datas, 1, bleDataResponse);
    }

    /**
     * 手动测量列表删除2
     * 是指删除 某条数据
     * result：
     * dataType:0x06 运动
     * dataType:0x08 心率
     * dataType:0x09 血压
     * dataType:0x0A 血氧
     * dataType:0x0B 体温
     * dataType:0x0C 血糖
     * dataType:0x1a 尿酸
     * num:删除第几条，返回list的第num个
     */
    public void deleteHistoryListData(int dataType, int num, BleDataResponse bleDataResponse) {
        // num is 16-bit little-endian in bytes 1..2 (300 becomes 0x2C, 0x01), and bytes 3..4 of
        // the 5-byte buffer stay zero.
        byte[] datas = new byte[5];
        datas[0] = (byte) dataType;
        datas[1] = (byte) (num & 0xff);
        datas[2] = (byte) (num >> 8 & 0xff);
        sendDataType2Device(0x0730, 0x000D, datas, 1, bleDataResponse);
    }

    /***
     *    索引方式获取 实测ecg数据
     */
    public void collectEcgDataWithIndex(int index, BleDataResponse bleDataResponse) {
        // Runs before the request is queued, as in appEcgTestStart. collectHistoryDataWithIndex
        // with dataType 0 sends these same bytes to the same command and group, but without this
        // call.
        AITools.getInstance().init();
        byte[] datas = new byte[4];
        datas[0] = 0x00;
        datas[1] = (byte) (index & 0xff);
        datas[2] = (byte) (index >> 8 & 0xff);
        datas[3] = 0x01;
        sendDataType2Device(0x0701, 0x0005, datas, 1, bleDataResponse);
    }

    /***
     *    时间戳方式获取 实测ecg数据
     */
    public void collectEcgDataWithTimestamp(long pressTime, BleDataResponse bleDataResponse) {
        // Timestamp form: the 0x00 type byte, then the low 32 bits of pressTime little-endian in
        // bytes 1..4, then a fixed 0x01, sent as 0x0702; unlike the index form it does not call
        // AITools.init.
        byte[] datas = new byte[6];
        datas[0] = 0x00;
        datas[1] = (byte) (pressTime & 0xff);
        datas[2] = (byte) (pressTime >> 8 & 0xff);
        datas[3] = (byte) (pressTime >> 16 & 0xff);
        datas[4] = (byte) (pressTime >> 24 & 0xff);
        datas[5] = 0x01;
        sendDataType2Device(0x0702, 0x0005, datas, 1, bleDataResponse);
    }

    /***
     *    索引方式获取 实测ppg数据
     */
    public void collectPpgDataWithIndex(int index, BleDataResponse bleDataResponse) {
        // Same layout as the ECG index fetch with byte 0 = 0x01, but in group 0x0007;
        // collectHistoryDataWithIndex(1, ...) would send the same bytes to group 0x0005 instead.
        byte[] datas = new byte[4];
        datas[0] = 0x01;
        datas[1] = (byte) (index & 0xff);
        datas[2] = (byte) (index >> 8 & 0xff);
        datas[3] = 0x01;
        sendDataType2Device(0x0701, 0x0007, datas, 1, bleDataResponse);
    }

    /***
     *    时间戳方式获取 实测ppg数据
     */
    public void collectPpgDataWithTimestamp(long pressTime, BleDataResponse bleDataResponse) {
        // Differs from the ECG timestamp fetch only in byte 0 (0x01) and group 0x0007.
        byte[] datas = new byte[6];
        datas[0] = 0x01;
        datas[1] = (byte) (pressTime & 0xff);
        datas[2] = (byte) (pressTime >> 8 & 0xff);
        datas[3] = (byte) (pressTime >> 16 & 0xff);
        datas[4] = (byte) (pressTime >> 24 & 0xff);
        datas[5] = 0x01;
        sendDataType2Device(0x0702, 0x0007, datas, 1, bleDataResponse);
    }

    /**
     * 测量历史某条数据
     * 索引法获取
     */
    public void collectHistoryDataWithIndex(int dataType, int index, BleDataResponse bleDataResponse) {
        // General form of the index fetch: any dataType in byte 0, with the group fixed at 0x0005.
        byte[] datas = new byte[4];
        datas[0] = (byte) dataType;
        datas[1] = (byte) (index & 0xff);
        datas[2] = (byte) (index >> 8 & 0xff);
        datas[3] = (byte) 0x01;
        sendDataType2Device(0x0701, 0x0005, datas, 1, bleDataResponse);
    }

    /**
     * 测量历史某条数据
     * 时间戳获取
     */
    public void collectHistoryDataWithTimestamp(int dataType, long pressTime, BleDataResponse bleDataResponse) {
        // General timestamp fetch; the group is 0x0005 for every dataType, and only the low 32
        // bits of pressTime are sent.
        byte[] datas = new byte[6];
        datas[0] = (byte) dataType;
        datas[1] = (byte) (pressTime & 0xff);
        datas[2] = (byte) (pressTime >> 8 & 0xff);
        datas[3] = (byte) (pressTime >> 16 & 0xff);
        datas[4] = (byte) (pressTime >> 24 & 0xff);
        datas[5] = 0x01;
        sendDataType2Device(0x0702, 0x0005, datas, 1, bleDataResponse);
    }

    /**
     * Sends command 0x0731 through sendSingleData, so it goes in group 0x01, while
     * deleteHistoryListData(long) sends 0x0731 in group 0x000D. Here the type byte is fixed at
     * 0x00 and pressTime is an int.
     */
    public void collectDeleteEcgPpg(int pressTime, BleDataResponse bleDataResponse) {
        byte[] datas = new byte[5];
        datas[0] = 0x00;
        datas[1] = (byte) (pressTime & 0xff);
        datas[2] = (byte) (pressTime >> 8 & 0xff);
        datas[3] = (byte) (pressTime >> 16 & 0xff);
        datas[4] = (byte) (pressTime >> 24 & 0xff);
        sendSingleData(0x0731, datas, 2, bleDataResponse);
    }

    /*************************************************************************/

    /**
     * 时间同步
     */
    public void settingTime(BleDataResponse bleDataResponse) {
        // A null callback is replaced with a no-op, so the queued bean always carries a listener;
        // the other setters pass null through unchanged.
        if (bleDataResponse == null)
            bleDataResponse = new BleDataResponse() {
                @Override
                public void onDataResponse(int resultCode, float rawValue, HashMap resultMap) {
                    //不处理
                }
            };
        // TimeUtil.makeBleTime builds the whole payload from the current clock; no argument here
        // affects it.
        sendSingleData(0x0100, TimeUtil.makeBleTime(), 2, bleDataResponse);
    }

    /**
     * 时间同步
     *
     * @param zeroTime 时间戳，秒
     */
    public void settingTime(long zeroTime, BleDataResponse bleDataResponse) {
        if (bleDataResponse == null)
            bleDataResponse = new BleDataResponse() {
                @Override
                public void onDataResponse(int resultCode, float rawValue, HashMap resultMap) {
                    //不处理
                }
            };
        // Same as above, but the payload comes from the caller's zeroTime in seconds instead of
        // the current time.
        sendSingleData(0x0100, TimeUtil.makeBleTime(zeroTime), 2, bleDataResponse);
    }

    /**
     * 变更语言
     */
    public void settingLanguage(int language, BleDataResponse bleDataResponse) {
        byte[] datas = new byte[1];
        datas[0] = (byte) language;
        sendSingleData(0x0112, datas, 2, bleDataResponse);
    }

    /**
     * 体温告警^实时测温
     * enable : 0x01:是开启0x00：也是关闭。
     * tempThreshold:温度告警阈值
     */
    public void settingTemperatureAlarm(boolean enable, int tempThreshold, BleDataResponse bleDataResponse) {
        byte[] datas = new byte[3];
        // In this 3-byte form the third byte is fixed at 0; settingTemperatureAlarm2 and
        // newSettingTemperatureAlarm send 5 bytes to the same command 0x011F, with byte 2 carrying
        // sensitivity.
        datas[0] = (byte) (enable ? 0x01 : 0x00);
        datas[1] = (byte) tempThreshold;
        datas[2] = 0x00;
        sendSingleData(0x011F, datas, 2, bleDataResponse);
    }

    /**
     * 体温告警^实时测温
     * enable : 0x01:是开启0x00：也是关闭。
     * tempThreshold:温度告警阈值
     * sensitivity:灵敏度
     */
    public void settingTemperatureAlarm2(boolean enable, int tempThreshold, int sensitivity, int modeType, int latentPeriod, BleDataResponse bleDataResponse) {
        // Builds exactly the same packet as newSettingTemperatureAlarm.
        byte[] datas = new byte[5];
        datas[0] = (byte) (enable ? 0x01 : 0x00);
        datas[1] = (byte) tempThreshold;
        datas[2] = (byte) sensitivity;
        datas[3] = (byte) modeType;
        datas[4] = (byte) latentPeriod;
        sendSingleData(0x011F, datas, 2, bleDataResponse);
    }

    /**
     * 体温监测间隔
     * enable:0为关闭，1为开启
     * interval:间隔
     */
    public void settingTemperatureMonitor(boolean enable, int interval, BleDataResponse bleDataResponse) {
        // interval is a single byte, so values above 255 wrap, e.g. 256 is sent as 0.
        byte[] datas = new byte[2];
        datas[0] = (byte) (enable ? 0x01 : 0x00);
        datas[1] = (byte) interval;
        sendSingleData(0x0120, datas, 2, bleDataResponse);
    }

    /**
     * 单位设置
     */
    public void settingUnit(int distanceUnit, int weightUnit, int temperatureUnit, int timeSystem, BleDataResponse bleDataResponse) {
        // Defaults siUnit to 0 and forwards to the next overload.
        settingUnit(distanceUnit, weightUnit, temperatureUnit, timeSystem, 0, bleDataResponse);
    }

    /**
     * 单位设置
     */
    public void settingUnit(int distanceUnit, int weightUnit, int temperatureUnit, int timeSystem, int siUnit, BleDataResponse bleDataResponse) {
        // siUnit goes into the slot the six-unit overload calls bloodSugarUnit (byte 4), and
        // bloodRoutineUnit defaults to 0.
        settingUnit(distanceUnit, weightUnit, temperatureUnit, timeSystem, siUnit, 0, bleDataResponse);
    }

    /**
     * 单位设置
     * distanceUnit:0:公制 1:英制
     * temperatureUnit:0:℃ 1:℉
     * timeSystem: 0:24小时 1:12小时
     * bloodSugarUnit: 0: mg/dl; 1:mmol/L
     */
    public void settingUnit(int distanceUnit, int weightUnit, int temperatureUnit, int timeSystem, int bloodSugarUnit, int bloodRoutineUnit, BleDataResponse bleDataResponse) {
        // One byte per unit in parameter order, so a call through the four-unit overload ends with
        // bytes 4 and 5 both 0.
        byte[] datas = new byte[6];
        datas[0] = (byte) distanceUnit;
        datas[1] = (byte) weightUnit;
        datas[2] = (byte) temperatureUnit;
        datas[3] = (byte) timeSystem;
        datas[4] = (byte) bloodSugarUnit;
        datas[5] = (byte) bloodRoutineUnit;
        sendSingleData(0x0104, datas, 2, bleDataResponse);
    }

    /**
     * 闹钟查询
     */
    public void settingGetAllAlarm(BleDataResponse bleDataResponse) {
        // Byte 0 chooses the operation on command 0x0101: query 0x00, add 0x01, delete 0x02,
        // modify 0x03. The query carries nothing else.
        byte[] datas = new byte[1];
        datas[0] = 0x00;
        sendSingleData(0x0101, datas, 2, bleDataResponse);
    }

    /**
     * 闹钟添加
     */
    public void settingAddAlarm(int hour, int minute, int week, int alarmStatus, int alarmAdvance, BleDataResponse bleDataResponse) {
        byte[] datas = new byte[6];
        datas[0] = 0x01;
        datas[1] = (byte) hour;
        datas[2] = (byte) minute;
        datas[3] = (byte) week;
        datas[4] = (byte) alarmStatus;
        datas[5] = (byte) alarmAdvance;
        sendSingleData(0x0101, datas, 2, bleDataResponse);
    }

    /**
     * 闹钟删除
     */
    public void settingDeleteAlarm(int hour, int minute, BleDataResponse bleDataResponse) {
        // The delete packet names the alarm by hour and minute alone; no index or weekday is sent.
        byte[] datas = new byte[3];
        datas[0] = 0x02;
        datas[1] = (byte) hour;
        datas[2] = (byte) minute;
        sendSingleData(0x0101, datas, 2, bleDataResponse);
    }

    /**
     * 闹钟修改
     */
    public void settingModfiyAlarm(int oldHour, int oldMinute, int hour, int minute, int week, int alarmStatus, int alarmAdvance, BleDataResponse bleDataResponse) {
        // The old hour and minute come first to name the alarm being changed; the new fields
        // follow in the same order as settingAddAlarm.
        byte[] datas = new byte[8];
        datas[0] = 0x03;
        datas[1] = (byte) oldHour;
        datas[2] = (byte) oldMinute;
        datas[3] = (byte) hour;
        datas[4] = (byte) minute;
        datas[5] = (byte) week;
        datas[6] = (byte) alarmStatus;
        datas[7] = (byte) alarmAdvance;
        sendSingleData(0x0101, datas, 2, bleDataResponse);
    }

    /**
     * 运动目标设置
     *
     * @param dataType: 0x01：步数专属
     *                  0x08：卡路里专属。
     *                  0x09：运动时间专属。
     *                  0x0E ：距离专属。
     *                  0x0F ：锻炼时间专属。
     * @param energy1   目标值（4字节）
     * @param energy2   1字节
     * @param energy3   1字节
     */
    public void settingGoal(int dataType, int energy1, int energy2, int energy3, BleDataResponse bleDataResponse) {
        // Example: dataType 0x01 with energy1 = 10000 (0x2710) gives 0x01, 0x10, 0x27, 0x00, 0x00,
        // then energy2 and energy3 as single bytes.
        byte[] datas = new byte[7];
        datas[0] = (byte) dataType;
        datas[1] = (byte) (energy1 & 0xff);
        datas[2] = (byte) (energy1 >> 8 & 0xff);
        datas[3] = (byte) (energy1 >> 16 & 0xff);
        datas[4] = (byte) (energy1 >> 24 & 0xff);
        datas[5] = (byte) energy2;
        datas[6] = (byte) energy3;
        sendSingleData(0x0102, datas, 2, bleDataResponse);
    }

    /**
     * 个人信息设置
     */
    public void settingUserInfo(int gender, int age, int height, int weight, BleDataResponse bleDataResponse) {
        // Each value is cast to one byte, so anything above 255 wraps: a height of 300 is sent as
        // 44. Only values in 0..255 arrive unchanged.
        byte[] data = new byte[4];
        data[0] = (byte) gender;
        data[1] = (byte) age;
        data[2] = (byte) height;
        data[3] = (byte) weight;
        sendSingleData(0x0103, data, 2, bleDataResponse);
    }

    /**
     * 久坐提醒
     *
     * @param switch1:    0x02  关 0x01 开
     * @param startTime1: 开始时间 1
     * @param endTime1:   结束时间 1
     * @param startTime2: 开始时间 2
     * @param endTime2:   结束时间 2
     * @param startTime3: 开始时间 3
     * @param endTime3:   结束时间 3
     * @param cycle:      周期 单位分钟
     * @param noonBreak:  0x01开 0x02 关闭
     * @param saturdayClose:0x01开 0x02 关闭
     */
    public void settingLongSite(int switch1, int startTime1, int endTime1, int startTime2, int endTime2, int startTime3, int endTime3, int cycle, int noonBreak, int saturdayClose, BleDataResponse bleDataResponse){
        // Ten one-byte fields in parameter order; the start and end times and cycle therefore
        // carry only 0..255.
        byte[]bytes = new byte[10];
        bytes[0] = (byte)switch1;
        bytes[1] = (byte)startTime1;
        bytes[2] = (byte)endTime1;
        bytes[3] = (byte)startTime2;
        bytes[4] = (byte)endTime2;
        bytes[5] = (byte)startTime3;
        bytes[6] = (byte)endTime3;
        bytes[7] = (byte)cycle;
        bytes[8] = (byte)noonBreak;
        bytes[9] = (byte)saturdayClose;
        sendSingleData(0x0105, bytes, 2, bleDataResponse);
    }

    /**
     * 防丢提醒
     */
    public void settingAntiLose(int infoType, BleDataResponse bleDataResponse) {
        byte[] bytes = new byte[1];
        bytes[0] = (byte) infoType;
        sendSingleData(0x0106, bytes, 2, bleDataResponse);
    }

    /**
     * 佩戴习惯
     */
    public void settingHandWear(int infoType, BleDataResponse bleDataResponse) {
        byte[] datas = new byte[1];
        datas[0] = (byte) infoType;
        sendSingleData(0x0108, datas, 2, bleDataResponse);
    }

    /**
     * app system info
     *
     */
    public void settingAppSystem(int infoType, String appVersion, BleDataResponse bleDataResponse) {
        byte[] datas = null;
        byte[] tmps = null;
        int len = 0;
        // A null or empty appVersion gives a 1-byte packet holding only infoType. Otherwise the
        // version follows, encoded with the platform default charset because getBytes() is called
        // without one.
        if (!TextUtils.isEmpty(appVersion)) {
            tmps = appVersion.getBytes();
            len = tmps.length;
        }
        datas = new byte[len + 1];
        datas[0] = (byte) infoType;
        if (len != 0)
            System.arraycopy(tmps, 0, datas, 1, len);
        sendSingleData(0x0109, datas, 2, bleDataResponse);
    }

    /**
     * 消息推送设置
     */
    public void settingNotify(int callNotify, int smsNotify, int fbNotify, int wechatNotify, BleDataResponse bleDataResponse) {
        // Only bytes 0..3 are filled; the other seven bytes of the 11-byte payload stay zero.
        byte[] datas = new byte[11];
        datas[0] = (byte) callNotify;
        datas[1] = (byte) smsNotify;
        datas[2] = (byte) fbNotify;
        datas[3] = (byte) wechatNotify;
        sendSingleData(0x010A, datas, 2, bleDataResponse);
    }

    /**
     * 心率告警^实时心率
     */
    public void settingHeartAlarm(int onOff, int upperLimit, int lowerLimit, BleDataResponse bleDataResponse) {
        // Same command 0x010B as settingHeartAlarmDuration, which appends duration and interval to
        // make 5 bytes.
        byte[] datas = new byte[3];
        datas[0] = (byte) onOff;
        datas[1] = (byte) upperLimit;
        datas[2] = (byte) lowerLimit;
        sendSingleData(0x010B, datas, 2, bleDataResponse);
    }

    /***
     * 心率告警
     * @param onOff: 开关
     * @param upperLimit: 心率超过此值，才告警，单位（次/分）
     * @param lowerLimit: 心率小于此值，才告警，单位（次/分）
     * @param duration: 持续时间，单位（分钟）
     * @param interval: 告警间隔, 单位（分钟）
     */
    public void settingHeartAlarmDuration(int onOff, int upperLimit, int lowerLimit, int duration, int interval, BleDataResponse bleDataResponse) {
        byte[] datas = new byte[5];
        datas[0] = (byte) onOff;
        datas[1] = (byte) upperLimit;
        datas[2] = (byte) lowerLimit;
        datas[3] = (byte) duration;
        datas[4] = (byte) interval;
        sendSingleData(0x010B, datas, 2, bleDataResponse);
    }

    /**
     * 心率监测间隔
     * onOff:0为关闭，1为开启
     * interval:间隔
     */
    public void settingHeartMonitor(int onOff, int interval, BleDataResponse bleDataResponse) {
        // appRealAllDataFromDevice sends this same command, with onOff 1 and its timing as the
        // interval.
        byte[] datas = new byte[2];
        datas[0] = (byte) onOff;
        datas[1] = (byte) interval;
        sendSingleData(0x010C, datas, 2, bleDataResponse);
    }

    /**
     * 找手机
     */
    public void settingFindPhone(int onOff, BleDataResponse bleDataResponse) {
        byte[] datas = new byte[1];
        datas[0] = (byte) onOff;
        sendSingleData(0x010D, datas, 2, bleDataResponse);
    }

    /**
     * 恢复出厂设置
     */
    public void settingRestoreFactory(BleDataResponse bleDataResponse) {
        // These four fixed bytes are the whole payload; no caller value is included.
        byte[] datas = new byte[4];
        datas[0] = (byte) 0x52;
        datas[1] = (byte) 0x53;
        datas[2] = (byte) 0x59;
        datas[3] = (byte) 0x53;
        sendSingleData(0x010E, datas, 2, bleDataResponse);
    }

    /**
     * 勿扰设置
     */
    public void settingNotDisturb(int onOff, int stareHour, int startMinute, int endHour, int endMinute, BleDataResponse bleDataResponse) {
        byte[] datas = new byte[5];
        datas[0] = (byte) onOff;
        datas[1] = (byte) stareHour;
        datas[2] = (byte) startMinute;
        datas[3] = (byte) endHour;
        datas[4] = (byte) endMinute;
        sendSingleData(0x010F, datas, 2, bleDataResponse);
    }

    /**
     * 设备屏幕大小信息
     */
    public void getDeviceScreenInfo(BleDataResponse bleDataResponse) {
        // Empty payload. appSengMessageToDevice relies on the reply map for this command having a
        // "count" entry.
        sendSingleData(0x020B, new byte[0], 2, bleDataResponse);
    }

    /**
     * 抬腕亮屏
     *
     */
    public void settingRaiseScreen(int onOff, BleDataResponse bleDataResponse) {
        byte[] datas = new byte[1];
        datas[0] = (byte) onOff;
        sendSingleData(0x0113, datas, 2, bleDataResponse);
    }

    /**
     * 屏幕亮度
     */
    public void settingDisplayBrightness(int value, BleDataResponse bleDataResponse) {
        byte[] datas = new byte[1];
        datas[0] = (byte) value;
        sendSingleData(0x0114, datas, 2, bleDataResponse);
    }

    /**
     * 皮肤检查
     */
    public void settingSkin(int detection, BleDataResponse bleDataResponse) {
        byte[] datas = new byte[1];
        datas[0] = (byte) detection;
        sendSingleData(0x0115, datas, 2, bleDataResponse);
    }

    /**
     * 血压区间
     */
    public void settingBloodRange(int infoType, BleDataResponse bleDataResponse) {
        byte[] datas = new byte[1];
        datas[0] = (byte) infoType;
        sendSingleData(0x0116, datas, 2, bleDataResponse);
    }

    /**
     * 设备名字设置
     */
    public void settingDeviceName(String infoType, BleDataResponse bleDataResponse) {
        try {
            // infoType must be non-null: getBytes would throw NullPointerException, which the
            // catch for UnsupportedEncodingException does not handle.
            sendSingleData(0x0117, infoType.getBytes("UTF-8"), 2, bleDataResponse);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 主题设置
     */
    public void settingMainTheme(int infoType, BleDataResponse bleDataResponse) {
        byte[] datas = new byte[1];
        datas[0] = (byte) infoType;
        sendSingleData(0x0119, datas, 2, bleDataResponse);
    }

    /**
     * 睡眠提醒
     */
    public void settingSleepRemind(int infoType, int hour, int minute, BleDataResponse bleDataResponse) {
        byte[] datas = new byte[3];
        datas[0] = (byte) infoType;
        datas[1] = (byte) hour;
        datas[2] = (byte) minute;
        sendSingleData(0x011A, datas, 2, bleDataResponse);
    }

    /**
     * PPG采集设置
     *
     * @param onOff    开关（1开，2关）
     * @param interval 间隔（时间段之间间隔的分钟数）
     * @param end      结束
     */
    public void settingPpgCollect(int onOff, int interval, int end, BleDataResponse bleDataResponse) {
        // PPG collection is settingDataCollect with dataType 0x00.
        settingDataCollect(onOff, 0, interval, end, bleDataResponse);
    }

    /**
     * 数据采集设置
     *
     * @param onOff    开关（1开，2关）
     * @param dataType 数据类型
     *                 0x00 PPG
     *                 0x01:ECG
     *                 0x02:HFR
     *                 0x03:SPO2
     *                 0x04:体温
     *                 0x05:空
     *                 0x06:HRV
     * @param interval 间隔（时间段之间间隔的分钟数）
     * @param end      结束
     */
    public void settingDataCollect(int onOff, int dataType, int interval, int end, BleDataResponse bleDataResponse) {
        byte[] datas = new byte[6];
        // interval and end are each 16-bit little-endian, e.g. interval 90 gives 0x5A, 0x00; bits
        // above 16 are dropped.
        datas[0] = (byte) (onOff & 0xff);
        datas[1] = (byte) (dataType & 0xff);
        datas[2] = (byte) (interval & 0xff);
        datas[3] = (byte) (interval >> 8 & 0xff);
        datas[4] = (byte) (end & 0xff);
        datas[5] = (byte) (end >> 8 & 0xff);
        sendSingleData(0x011B, datas, 2, bleDataResponse);
    }

    /*
     * 上传学生信息
     * 三个字段之间以0分隔
     */
    public void settingStudentData(String name, String student, String classNumber, BleDataResponse bleDataResponse) {
        // If any argument is null, the method returns at once and never calls the callback.
        if (name == null || student == null || classNumber == null) return;
        try {
            byte[] names = name.getBytes("UTF-8");
            byte[] students = student.getBytes("UTF-8");
            byte[] classNumbers = classNumber.getBytes("UTF-8");

            // The three extra bytes are zero separators. Name 2 bytes, student 3 and class 1 give
            // 9 bytes: name, 0, student, 0, class, 0.
            byte[] datas = new byte[names.length + students.length + classNumbers.length + 3];

            System.arraycopy(names, 0, datas, 0, names.length);
            // names.length + 1 skips the zero after the name; the class offset adds 2 to skip both
            // earlier separators.
            System.arraycopy(students, 0, datas, names.length + 1, students.length);
            System.arraycopy(classNumbers, 0, datas, names.length + students.length + 2, classNumbers.length);

            sendSingleData(0x011E, datas, 2, bleDataResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 体温告警^实时测温2
     * enable : 0x01:是开启0x00：也是关闭。
     * tempThreshold:温度告警阈值
     * sensitivity:灵敏度
     */
    public void newSettingTemperatureAlarm(boolean enable, int tempThreshold, int sensitivity, int modeType, int latentPeriod, BleDataResponse bleDataResponse) {
        byte[] datas = new byte[5];
        datas[0] = (byte) (enable ? 0x01 : 0x00);
        datas[1] = (byte) tempThreshold;
        datas[2] = (byte) sensitivity;
        datas[3] = (byte) modeType;
        datas[4] = (byte) latentPeriod;
        sendSingleData(0x011F, datas, 2, bleDataResponse);
    }

    /**
     * 屏幕时间设置
     */
    public void settingScreenTime(int time, BleDataResponse bleDataResponse) {
        byte[] datas = new byte[1];
        datas[0] = (byte) time;
        sendSingleData(0x0121, datas, 2, bleDataResponse);
    }

    /**
     * 环境光设置
     */
    public void settingAmbientLight(boolean onOff, int testInterval, BleDataResponse bleDataResponse) {
        byte[] datas = new byte[2];
        datas[0] = (byte) (onOff ? 0x01 : 0x00);
        datas[1] = (byte) testInterval;
        sendSingleData(0x0122, datas, 2, bleDataResponse);
    }

    /**
     * 系统工作模式设置
     */
    public void settingWorkingMode(int mode, BleDataResponse bleDataResponse) {
        byte[] datas = new byte[1];
        datas[0] = (byte) mode;
        sendSingleData(0x0123, datas, 2, bleDataResponse);
    }

    /**
     * 事故模式自动上报开关设置
     */
    public void settingAccidentMode(boolean onOff, BleDataResponse bleDataResponse) {
        byte[] datas = new byte[1];
        datas[0] = (byte) (onOff ? 0x01 : 0x00);
        sendSingleData(0x0124, datas, 2, bleDataResponse);
    }

    /**
     * 手环状态警报设置
     */
    public void settingBraceletStatusAlert(boolean onOff, int alertTime, BleDataResponse bleDataResponse) {
        byte[] datas = new byte[2];
        datas[0] = (byte) (onOff ? 0x01 : 0x00);
        datas[1] = (byte) alertTime;
        sendSingleData(0x0125, datas, 2, bleDataResponse);
    }

    /**
     * 7×24h血氧监测设置
     *
     * @param onOff:        0关1开
     * @param monitorValue: 监测值
     */
    public void settingBloodOxygenModeMonitor(boolean onOff, int monitorValue, BleDataResponse bleDataResponse) {
        byte[] datas = new byte[2];
        datas[0] = (byte) (onOff ? 0x01 : 0x00);
        datas[1] = (byte) monitorValue;
        sendSingleData(0x0126, datas, 2, bleDataResponse);
    }

    /**
     * 日程修改/添加
     */
    public void settingScheduleModification(int operateType, int eventType, int repeatType, int scheduleEnabled, int reminderTime, String remindDate, int repeatFrequency, String eventContent, BleDataResponse bleDataResponse) {
        byte[] datas = null;
        byte[] names = null;
        try {
            if (eventContent != null && eventContent.length() > 0) {
                names = eventContent.getBytes("UTF-8");
            }
            // remindDate must match yyyy-MM-dd HH:mm:ss and is parsed in the default time zone.
            // Its epoch seconds are reduced by SecFrom30Year, then the zone offset is added back
            // to get local clock seconds. A parse failure or a null remindDate is caught, and
            // nothing is sent or reported.
            SimpleDateFormat DateFor = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long millisecond = DateFor.parse(remindDate).getTime();
            long sec = millisecond / 1000 - SecFrom30Year;
            // The offset used is the one in effect now, not at remindDate.
            long zone = TimeZone.getDefault().getOffset(System.currentTimeMillis());
            long lsec = sec + (zone / 1000);

            // 10-byte header, then the UTF-8 event text with no length byte or terminator; a null
            // or empty eventContent leaves just the header.
            datas = new byte[(names == null ? 10 : (names.length + 10))];
            datas[0] = (byte) operateType;
            datas[1] = (byte) eventType;
            datas[2] = (byte) repeatType;
            datas[3] = (byte) scheduleEnabled;
            datas[4] = (byte) reminderTime;
            // lsec goes into bytes 5..8 little-endian; only its low 32 bits are sent.
            datas[5] = (byte) (lsec & 0xff);
            datas[6] = (byte) (lsec >> 8 & 0xff);
            datas[7] = (byte) (lsec >> 16 & 0xff);
            datas[8] = (byte) (lsec >> 24 & 0xff);
            datas[9] = (byte) repeatFrequency;

            if (names != null) {
                System.arraycopy(names, 0, datas, 10, names.length);
            }
            sendSingleData(0x0127, datas, 2, bleDataResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 环境温湿度设置
     */
    public void settingAmbientTemperatureAndHumidity(boolean onOff, int testInterval, BleDataResponse bleDataResponse) {
        byte[] datas = new byte[2];
        datas[0] = (byte) (onOff ? 0x01 : 0x00);
        datas[1] = (byte) testInterval;
        sendSingleData(0x0128, datas, 2, bleDataResponse);
    }

    /**
     * 日程开关
     *
     * @param scheduleSwitch: 0:关闭1:开启
     */
    public void settingScheduleSwitch(boolean scheduleSwitch, BleDataResponse bleDataResponse) {
        byte[] datas = new byte[1];
        datas[0] = (byte) (scheduleSwitch ? 0x01 : 0x00);
        sendSingleData(0x0129, datas, 2, bleDataResponse);
    }

    /**
     * 计步 状态时间间隔设置
     */
    public void settingStepCountingStateTime(int stateTime, BleDataResponse bleDataResponse) {
        byte[] datas = new byte[1];
        datas[0] = (byte) stateTime;
        sendSingleData(0x012A, datas, 2, bleDataResponse);
    }

    /**
     * 数据上传提醒
     */
    public void settingUploadReminder(boolean onOff, int reminderTime, BleDataResponse bleDataResponse) {
        byte[] datas = new byte[2];
        datas[0] = (byte) (onOff ? 0x01 : 0x00);
        datas[1] = (byte) reminderTime;
        sendSingleData(0x012B, datas, 2, bleDataResponse);
    }

    /**
     * 蓝牙广播间隔
     */
    public void settingBluetoothBroadcastInterval(int interval, BleDataResponse bleDataResponse) {
        // interval is 16-bit little-endian: 800 becomes 0x20, 0x03.
        byte[] datas = new byte[2];
        datas[0] = (byte) (interval & 0xff);
        datas[1] = (byte) (interval >> 8 & 0xff);
        sendSingleData(0x012C, datas, 2, bleDataResponse);
    }

    /**
     * 设置蓝牙发射功率
     */
    public void settingBluetoothTransmittingPower(int power, BleDataResponse bleDataResponse) {
        byte[] datas = new byte[1];
        datas[0] = (byte) power;
        sendSingleData(0x012D, datas, 2, bleDataResponse);
    }

    /**
     * 运动心率区间
     */
    public void settingExerciseHeartRateZone(int exerciseHeartRate, int heartRateLow, int heartRateHigh, BleDataResponse bleDataResponse) {
        byte[] datas = new byte[3];
        datas[0] = (byte) exerciseHeartRate;
        datas[1] = (byte) heartRateLow;
        datas[2] = (byte) heartRateHigh;
        sendSingleData(0x012E, datas, 2, bleDataResponse);
    }

    /**
     * 自定义事件提醒
     * eventIcon：事件样式图标ID
     * 事件内容只在 switchMode 为 1 时发送，且不超过12字节
     */
    public void settingEventReminder(int indexNum, int totalNum, int eventIcon, int switchMode, int status, int hour, int minute, int second, String eventContent, BleDataResponse bleDataResponse) {
        byte[] datas = null;
        byte[] contents = null;
        int conLength = 0;
        // Text is encoded only when switchMode is 1; in every other mode conLength stays 0 and the
        // packet is the 8-byte header alone.
        if (switchMode == 1 && eventContent != null) {
            try {
                contents = eventContent.getBytes("UTF-8");
                conLength = contents.length;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Text longer than 12 UTF-8 bytes aborts without sending or calling back; five 3-byte
        // characters (15 bytes) are rejected, while four (12) pass.
        if (conLength > 12)
            return;

        datas = new byte[8 + conLength];
        datas[0] = (byte) indexNum;
        datas[1] = (byte) totalNum;
        datas[2] = (byte) eventIcon;
        datas[3] = (byte) switchMode;
        datas[4] = (byte) status;
        datas[5] = (byte) hour;
        datas[6] = (byte) minute;
        datas[7] = (byte) second;
        datas[0] = (byte) indexNum;
        // contents is non-null only in mode 1, so the text is placed right after byte 7.
        if (contents != null) {
            System.arraycopy(contents, 0, datas, 8, conLength);
        }
        sendSingleData(0x012F, datas, 2, bleDataResponse);
    }

    /**
     * 自定义事件开关设置
     */
    public void settingEventReminderSwitch(int onOff, BleDataResponse bleDataResponse) {
        byte[] datas = new byte[1];
        datas[0] = (byte) onOff;
        sendSingleData(0x0130, datas, 2, bleDataResponse);
    }

    /**
     * 工作模式配置
     *
     * @param modeValue          : 工作模式的值
     * @param heartRatePrecision : 心率精度
     * @param heartRateInterval  : 心率间隔
     * @param upLoadStepPeriod   : 上传间隔
     */
    public void settingConfigInDifWorkingModes(int modeValue, int heartRatePrecision, int heartRateInterval, int upLoadStepPeriod, BleDataResponse bleDataResponse) {
        // heartRateInterval and upLoadStepPeriod are 16-bit little-endian (bytes 2..3 and 4..5);
        // modeValue and heartRatePrecision are single bytes.
        byte[] datas = new byte[6];
        datas[0] = (byte) modeValue;
        datas[1] = (byte) heartRatePrecision;
        datas[2] = (byte) heartRateInterval;
        datas[3] = (byte) ((heartRateInterval >> 8) & 0xff);
        datas[4] = (byte) upLoadStepPeriod;
        datas[5] = (byte) ((upLoadStepPeriod >> 8) & 0xff);
        sendSingleData(0x0131, datas, 2, bleDataResponse);
    }

    /**
     * 保险开关设置
     */
    public void settingInsuranceSwitch(int onOff, BleDataResponse bleDataResponse) {
        byte[] datas = new byte[1];
        datas[0] = (byte) onOff;
        sendSingleData(0x0132, datas, 2, bleDataResponse);
    }

    /**
     * 午休 勿扰模式
     */
    public void settingLunchDoNotDisturbMode(int onOff, int stareHour, int stareMinute, int endHour, int endMinute, BleDataResponse bleDataResponse) {
        byte[] datas = new byte[5];
        datas[0] = (byte) onOff;
        datas[1] = (byte) stareHour;
        datas[2] = (byte) stareMinute;
        datas[3] = (byte) endHour;
        datas[4] = (byte) endMinute;
        sendSingleData(0x0133, datas, 2, bleDataResponse);
    }

    /**
     * 设置新设备的MAC地址
     */
    public void settingDeviceMac(String mac, BleDataResponse bleDataResponse) {
        if (mac == null)
            return;
        byte[] data = null;
        // Colons are stripped first, so both separated and bare 12-hex-digit forms are accepted;
        // null or any other length returns without a callback.
        if (mac.contains(":")) {
            mac = mac.replace(":", "");
        }
        if (mac.length() != 12)
            return;
        try {
            // Byte order is reversed: the first hex pair of the string goes to data[5] and the
            // last to data[0]. A non-hex pair throws NumberFormatException, which is caught, so
            // nothing is sent.
            data = new byte[6];
            data[5] = (byte) Integer.parseInt(mac.substring(0, 2), 16);
            data[4] = (byte) Integer.parseInt(mac.substring(2, 4), 16);
            data[3] = (byte) Integer.parseInt(mac.substring(4, 6), 16);
            data[2] = (byte) Integer.parseInt(mac.substring(6, 8), 16);
            data[1] = (byte) Integer.parseInt(mac.substring(8, 10), 16);
            data[0] = (byte) Integer.parseInt(mac.substring(10, 12), 16);
            sendSingleData(0x0134, data, 2, bleDataResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置气泵频率切换阈值
     */
    public void settingAirPumpFrequency(int frequency, BleDataResponse bleDataResponse) {
        // frequency is 4-byte little-endian; the plain cast on byte 0 keeps the same low 8 bits
        // that & 0xff would.
        byte[] data = new byte[4];
        data[0] = (byte) frequency;
        data[1] = (byte) (frequency >> 8 & 0xff);
        data[2] = (byte) (frequency >> 16 & 0xff);
        data[3] = (byte) (frequency >> 24 & 0xff);
        sendSingleData(0x0135, data, 2, bleDataResponse);
    }

    /**
     * sos开关设置
     * data:0 or 1
     */
    public void settingSosSwitch(int data, BleDataResponse bleDataResponse) {
        byte[] bytes = new byte[1];
        bytes[0] = (byte) data;
        sendSingleData(0x0136, bytes, 2, bleDataResponse);
    }

    /**
     * 经纬度
     * latitude:纬度
     * longitude:经度
     */
    public void settingLatitudeAndLongitude(int latitude, int longitude, BleDataResponse bleDataResponse) {
        // latitude fills bytes 0..3 and longitude 4..7, both as little-endian ints, and bytes
        // 8..11 stay zero; any scaling of degrees into ints is left to the caller.
        byte[] bytes = new byte[12];
        bytes[0] = (byte) latitude;
        bytes[1] = (byte) (latitude >> 8 & 0xff);
        bytes[2] = (byte) (latitude >> 16 & 0xff);
        bytes[3] = (byte) (latitude >> 24 & 0xff);
        bytes[4] = (byte) longitude;
        bytes[5] = (byte) (longitude >> 8 & 0xff);
        bytes[6] = (byte) (longitude >> 16 & 0xff);
        bytes[7] = (byte) (longitude >> 24 & 0xff);
        sendSingleData(0x0137, bytes, 2, bleDataResponse);
    }

    /**
     * 血压血氧报警设置
     */
    public void settingBloodAlarm(int onOff, int bloodUpper, int bloodLower, int oxygenUpper, int oxygenLower, BleDataResponse bleDataResponse) {
        byte[] data = new byte[5];
        data[0] = (byte) onOff;
        data[1] = (byte) bloodUpper;
        data[2] = (byte) bloodLower;
        data[3] = (byte) oxygenUpper;
        data[4] = (byte) oxygenLower;
        sendSingleData(0x0138, data, 2, bleDataResponse);
    }

    /**
     * 血氧告警
     */
    public void settingBloodOxygenAlarm(int onOff, int value, BleDataResponse bleDataResponse) {
        // Byte 2 stays zero, so this sends the same packet as the three-value overload with
        // latency 0.
        byte[] data = new byte[3];
        data[0] = (byte) onOff;
        data[1] = (byte) value;
        sendSingleData(0x0139, data, 2, bleDataResponse);
    }

    /**
     * 血氧告警2
     */
    public void settingBloodOxygenAlarm(int onOff, int value, int latency, BleDataResponse bleDataResponse) {
        byte[] data = new byte[3];
        data[0] = (byte) onOff;
        data[1] = (byte) value;
        data[2] = (byte) latency;
        sendSingleData(0x0139, data, 2, bleDataResponse);
    }

    /**
     * 设置震动时长
     * onOff: 1-开启振动  0-关闭振动；
     * time: 振动时长
     */
    public void settingVibrationTime(int onOff, int time, BleDataResponse bleDataResponse) {
        // time is written little-endian into bytes 1..4, and bytes 5 and 6 stay zero.
        byte[] data = new byte[7];
        data[0] = (byte) onOff;
        data[1] = (byte) time;
        data[2] = (byte) (time >> 8 & 0xff);
        data[3] = (byte) (time >> 16 & 0xff);
        data[4] = (byte) (time >> 24 & 0xff);
        sendSingleData(0x013A, data, 2, bleDataResponse);
    }

    /**
     * 镭射治疗参数设置
     */
    public void settingLaserTreatmentParams(final int params, int modulationDiagramIndex,
                                            final int time, final int blueToothEnable,
                                            int laserWork, int laserFrequently,
                                            final int cporLight, final int cporLightsThreshold,
                                            final int sWitch, int timeOut, BleDataResponse bleDataResponse) {
        // Every field is one byte except cporLightsThreshold, which is 16-bit little-endian in
        // bytes 7..8; that pushes sWitch and timeOut to bytes 9 and 10.
        byte[] data = new byte[11];
        data[0] = (byte) params;
        data[1] = (byte) modulationDiagramIndex;
        data[2] = (byte) time;
        data[3] = (byte) blueToothEnable;
        data[4] = (byte) laserWork;
        data[5] = (byte) laserFrequently;
        data[6] = (byte) cporLight;
        data[7] = (byte) cporLightsThreshold;
        data[8] = (byte) (cporLightsThreshold >> 8 & 0xff);
        data[9] = (byte) sWitch;
        data[10] = (byte) timeOut;
        sendSingleData(0x013B, data, 2, bleDataResponse);
    }

    /**
     * 按摩震动强度
     *
     * @param intensity 震动强度
     */
    public void settingVibrationIntensity(int intensity, BleDataResponse bleDataResponse) {
        byte[] data = new byte[1];
        data[0] = (byte) intensity;
        sendSingleData(0x013C, data, 2, bleDataResponse);
    }

    /**
     * 带内容的提醒设置
     */
    public void settingRegularReminder(int index, int hour, int minute, int cycle, int switch1, int remaind, int length, String str, BleDataResponse bleDataResponse) {
        byte[] contents = null;
        int length1 = 0;
        if (str != null) {
          try {
              contents = str.getBytes("UTF-8");
              length1 = contents.length;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The length parameter is sent as given in byte 6 and is not compared with the encoded
        // text, which starts at byte 7 and runs to the end; a null str gives a 7-byte packet.
        byte[] data = new byte[length1 + 7];
        data[0] = (byte) index;
        data[1] = (byte) hour;
        data[2] = (byte) minute;
        data[3] = (byte) cycle;
        data[4] = (byte) switch1;
        data[5] = (byte) remaind;
        data[6] = (byte) length;
        if (contents != null) System.arraycopy(contents, 0, data, 7, contents.length);
        sendSingleData(0x013D, data, 2, bleDataResponse);
    }

    /**
     * 呼吸预警率设置
     *
     * @param dataSwitch 是否开启告警(0关1开)
     * @param upperLimit 最大阈值
     * @param lowerLimit 最小阈值
     */
    public void settingRespiratoryRateAlarm(int dataSwitch, int upperLimit, int lowerLimit, BleDataResponse bleDataResponse) {
        byte[] data = new byte[3];
        data[0] = (byte) dataSwitch;
        data[1] = (byte) upperLimit;
        data[2] = (byte) lowerLimit;
        sendSingleData(0x013E, data, 2, bleDataResponse);
    }

    /**
     * 血糖告警
     *
     * @param dataSwitch     是否开启告警(0关1开)
     * @param upperLimitHigh 早餐血糖上限
     * @param lowerLimitLow  早餐血糖下限
     * @param upperLimitAfter 早餐后血糖上限
     * @param lowerLimitAfter 早餐后血糖下限
     */
    public void settingBloodSugarAlarm(int dataSwitch, int upperLimitHigh, int lowerLimitLow, int upperLimitAfter, int lowerLimitAfter, BleDataResponse bleDataResponse) {
        // Only bytes 0..4 carry values; bytes 5..8 of the 9-byte payload stay zero.
        byte[] data = new byte[9];
        data[0] = (byte) dataSwitch;
        data[1] = (byte) upperLimitHigh;
        data[2] = (byte) lowerLimitLow;
        data[3] = (byte) upperLimitAfter;
        data[4] = (byte) lowerLimitAfter;
        sendSingleData(0x013F, data, 2, bleDataResponse);
    }

    /**
     * 设置自动测量
     *
     * @param dataSwitch       开关
     * @param updateAfterHours 间隔小时
     * @param updateAfterMin   偏移分钟
     */
    public void settingAutomaticMeasurementTime(int dataSwitch, int updateAfterHours, int updateAfterMin, BleDataResponse bleDataResponse) {
        byte[] data = new byte[3];
        data[0] = (byte) dataSwitch;
        data[1] = (byte) updateAfterHours;
        data[2] = (byte) updateAfterMin;
        sendSingleData(0x0140, data, 2, bleDataResponse);
    }

    /**
     * 设置戒指尺寸及颜色
     */
    public void settingRingSizeAndColor(int size, int appColor, int color, BleDataResponse bleDataResponse) {
        byte[] data = new byte[3];
        data[0] = (byte) size;
        data[1] = (byte) appColor;
        data[2] = (byte) color;
        sendSingleData(0x0143, data, 2, bleDataResponse);
    }

    /**
     * 运动心率告警
     * dataSwitch:开关 upperLimit:心率上限 lowerLimit:心率下限 warmGroup:热身组数 warmTime:热身心率告警
     */
    public void settingSportHeartAlarm(int dataSwitch, int upperLimit, int lowerLimit, int warmGroup, int warmTime, BleDataResponse bleDataResponse) {
        byte[] data = new byte[5];
        data[0] = (byte) dataSwitch;
        data[1] = (byte) upperLimit;
        data[2] = (byte) lowerLimit;
        data[3] = (byte) warmGroup;
        data[4] = (byte) warmTime;
        sendSingleData(0x0146, data, 2, bleDataResponse);
    }

    /**
     * 设备信息数据获取
     */
    public void getDeviceInfo(BleDataResponse bleDataResponse) {
        // The two fixed bytes are the whole payload; getDeviceName, getDeviceUserConfig and
        // getDeviceSupportFunction each send their own fixed pair to a different command.
        byte[] data = new byte[2];
        data[0] = (byte) 0x47;
        data[1] = (byte) 0x43;
        sendSingleData(0x0200, data, 2, bleDataResponse);
    }

    public void getDeviceName(BleDataResponse bleDataResponse) {
        byte[] data = new byte[2];
        data[0] = (byte) 0x47;
        data[1] = (byte) 0x50;
        sendSingleData(0x0203, data, 2, bleDataResponse);
    }

    /**
     * 个人信息获取
     */
    public void getDeviceUserConfig(BleDataResponse bleDataResponse) {
        byte[] data = new byte[2];
        data[0] = (byte) 0x43;
        data[1] = (byte) 0x46;
        sendSingleData(0x0207, data, 2, bleDataResponse);
    }

    /**
     * 获取设备日志
     * 传入 bleRealDataResponse 时同时注册实时数据监听
     */
    public void getDeviceLog(int day, BleDataResponse bleDataResponse, BleRealDataResponse bleRealDataResponse) {
        // day is one byte. The real-data listener is registered after the request is queued, and
        // only when non-null, through the same wrapper call appRegisterRealDataListener uses.
        byte[] data = new byte[1];
        data[0] = (byte) day;
        sendSingleData(0x0208, data, 2, bleDataResponse);
        if (bleRealDataResponse != null)
            this.mYCBTSupportManager.registerRealDataListener(bleRealDataResponse);
    }

    /**
     * 主题信息查询
     */
    public void getThemeInfo(BleDataResponse bleDataResponse) {
        // Empty payload, like the other argument-free queries in the 0x02xx range.
        sendSingleData(0x0209, new byte[0], 2, bleDataResponse);
    }

    /**
     * 电极位置信息查询
     */
    public void getElectrodeLocationInfo(BleDataResponse bleDataResponse) {
        sendSingleData(0x020A, new byte[0], 2, bleDataResponse);
    }

    /**
     * 当前计步查询
     */
    public void getNowStep(BleDataResponse bleDataResponse) {
        sendSingleData(0x020C, new byte[0], 2, bleDataResponse);
    }

    /**
     * 历史数据概要查询
     */
    public void getHistoryOutline(BleDataResponse bleDataResponse) {
        sendSingleData(0x020D, new byte[0], 2, bleDataResponse);
    }

    /**
     * 内置温度传感器温度查询
     */
    public void getRealTemp(BleDataResponse bleDataResponse) {
        sendSingleData(0x020E, new byte[0], 2, bleDataResponse);
    }

    /**
     * 实际屏幕大小查询
     */
    public void getScreenInfo(BleDataResponse bleDataResponse) {
        sendSingleData(0x020F, new byte[0], 2, bleDataResponse);
    }

    /**
     * 天干地支算法
     */
    public void getHeavenEarthAndFiveElement(int year, BleDataResponse bleDataResponse) {
        byte[] data = new byte[1];
        // year is cast to one byte, so only 0..255 arrive unchanged; larger values keep only their
        // low 8 bits.
        data[0] = (byte) year;
        sendSingleData(0x0210, data, 2, bleDataResponse);
    }

    /**
     * 实时血氧数据查询
     */
    public void getRealBloodOxygen(BleDataResponse bleDataResponse) {
        byte[] data = new byte[2];
        data[0] = (byte) 0x49;
        data[1] = (byte) 0x53;
        sendSingleData(0x0211, data, 2, bleDataResponse);
    }

    /**
     * 当前环境光强度查询
     */
    public void getCurrentAmbientLightIntensity(BleDataResponse bleDataResponse) {
        byte[] data = new byte[2];
        data[0] = (byte) 0x4A;
        data[1] = (byte) 0x54;
        sendSingleData(0x0212, data, 2, bleDataResponse);
    }

    /**
     * 当前环境温度和湿度查询
     */
    public void getCurrentAmbientTempAndHumidity(BleDataResponse bleDataResponse) {
        byte[] data = new byte[2];
        data[0] = (byte) 0x4B;
        data[1] = (byte) 0x55;
        sendSingleData(0x0213, data, 2, bleDataResponse);
    }

    /**
     * 日程 查询
     */
    public void getScheduleInfo(BleDataResponse bleDataResponse) {
        byte[] data = new byte[1];
        data[0] = (byte) 0x01;
        sendSingleData(0x0214, data, 2, bleDataResponse);
    }

    /**
     * 获取传感器采样信息
     *
     * @param index 查询项序号
     */
    public void getSensorSamplingInfo(int index, BleDataResponse bleDataResponse) {
        byte[] data = new byte[1];
        data[0] = (byte) index;
        sendSingleData(0x0215, data, 2, bleDataResponse);
    }

    /**
     * 系统工作模式查询
     */
    public void getCurrentSystemWorkingMode(BleDataResponse bleDataResponse) {
        sendSingleData(0x0216, new byte[0], 2, bleDataResponse);
    }

    /**
     * 保险 相关参数获取
     */
    public void getInsuranceRelatedInfo(int index, BleDataResponse bleDataResponse) {
        byte[] data = new byte[1];
        data[0] = (byte) index;
        sendSingleData(0x0217, data, 2, bleDataResponse);
    }

    /**
     * 获取客户端上传提醒配置信息
     */
    public void getUploadConfigurationInfoOfReminder(BleDataResponse bleDataResponse) {
        sendSingleData(0x0218, new byte[0], 2, bleDataResponse);
    }

    /**
     * 获取客户端手动模式测量各项状态
     */
    public void getStatusOfManualMode(BleDataResponse bleDataResponse) {
        sendSingleData(0x0219, new byte[0], 2, bleDataResponse);
    }

    /**
     * 获取自定义事件提醒
     */
    public void getEventReminderInfo(BleDataResponse bleDataResponse) {
        byte[] data = new byte[1];
        data[0] = (byte) 0x01;
        sendSingleData(0x021A, data, 2, bleDataResponse);
    }

    /**
     * 查询芯片方案
     */
    public void getChipScheme(BleDataResponse bleDataResponse) {
        // Queries the device; the static getChipScheme() instead reads the value stored locally in
        // SPUtil.
        sendSingleData(0x021B, new byte[0], 2, bleDataResponse);
    }

    /**
     * 设备提醒信息查询
     */
    public void getDeviceRemindInfo(int reminderID, BleDataResponse bleDataResponse) {
        byte[] data = new byte[1];
        data[0] = (byte) reminderID;
        sendSingleData(0x021F, data, 2, bleDataResponse);
    }

    /**
     * 获取镭射治疗参数
     */
    public void getLaserTreatmentParams(BleDataResponse bleDataResponse) {
        byte[] data = new byte[1];
        data[0] = (byte) 0x01;
        sendSingleData(0x0221, data, 2, bleDataResponse);
    }

    /**
     * 获取阿里云激活状态
     */
    public void getALiIOTActivationState(BleDataResponse bleDataResponse) {
        sendSingleData(0x0222, new byte[0], 2, bleDataResponse);
    }

    /**
     * 获取屏幕信息
     */
    public void getScreenParameters(BleDataResponse bleDataResponse) {
        sendSingleData(0x0223, new byte[0], 2, bleDataResponse);
    }

    /*
     * 获取设备端所有实时数据
     * */
    public void getAllRealDataFromDevice(BleDataResponse bleDataResponse) {
        sendSingleData(0x0220, new byte[0], 2, bleDataResponse);
    }

    /*************************************************************************/

    public void getDeviceSupportFunction(BleDataResponse bleDataResponse) {
        byte[] data = new byte[2];
        data[0] = (byte) 0x47;
        data[1] = (byte) 0x46;
        sendSingleData(0x0201, data, 2, bleDataResponse);
    }

    /*************************************************************************/

    /**
     * 查找手表
     */
    public void appFindDevice(int status, int timing, int type, BleDataResponse bleDataResponse) {
        byte[] data = new byte[3];
        data[0] = (byte) status;
        data[1] = (byte) timing;
        data[2] = (byte) type;
        sendSingleData(0x0300, data, 2, bleDataResponse);
    }

    public void appSengMessageToDevice(final int type, final String title, final String msg, final BleDataResponse dataResponse) {
        // A null or empty title or msg returns with no callback at all. Otherwise the screen-info
        // query is queued first, and the message packet is built only inside its reply.
        if (title == null || title.length() < 1 || msg == null || msg.length() < 1) {
            return;
        }
        getDeviceScreenInfo(new BleDataResponse() {
            @Override
            public void onDataResponse(int resultCode, float rawValue, HashMap resultMap) {
                // The reply's resultCode is not checked; a non-null map is enough. get("count") is
                // unboxed to int, so a map without that key throws NullPointerException inside the
                // callback, and with a null map the message is never sent and dataResponse never
                // hears back.
                if (resultMap != null) {
                    int count = (int) resultMap.get("count");
                    // count from the reply is passed to ByteUtil.stringToByte with title, msg and
                    // type, and the resulting packet is queued from inside this callback.
                    byte[] msgData = ByteUtil.stringToByte(title, msg, count, type);
                    sendSingleData(0x0308, msgData, 2, dataResponse);
                }
            }
        });
    }

    /**
     * 实时方式获取 实测各项数据
     * type:1 开启
     * time:单位分钟 范围 1-60 分钟
     */
    public void appRealAllDataFromDevice(int type, int timing, BleDataResponse bleDataResponse) {
        // timing outside 1..60 returns silently with nothing sent.
        if (timing > 60 || timing < 1) {
            return;
        }
        // First comes the same 0x010C packet that settingHeartMonitor(1, timing, ...) would send.
        byte[] data = new byte[2];
        data[0] = (byte) 0x01;
        data[1] = (byte) timing;
        sendSingleData(0x010C, data, 2, bleDataResponse);
        // timeSec runs from 60 to 3600, but byte 2 keeps only its low 8 bits: timing 1 gives 60,
        // timing 4 gives 240, and timing 5 gives 300, sent as 44.
        int timeSec = timing * 60;
        // Five packets to 0x0309 in group 0x000c follow, alike except for the sub-type in byte 1
        // (0x01 to 0x05); the same callback object is attached to all six queued commands.
        byte[] data1 = new byte[3];
        data1[0] = (byte) type;
        data1[1] = 0x01;
        data1[2] = (byte) timeSec;
        sendDataType2Device(0x0309, 0x000c, data1, 2, bleDataResponse);

        byte[] data2 = new byte[3];
        data2[0] = (byte) type;
        data2[1] = 0x02;
        data2[2] = (byte) timeSec;
        sendDataType2Device(0x0309, 0x000c, data2, 2, bleDataResponse);

        byte[] data3 = new byte[3];
        data3[0] = (byte) type;
        data3[1] = 0x03;
        data3[2] = (byte) timeSec;
        sendDataType2Device(0x0309, 0x000c, data3, 2, bleDataResponse);

        byte[] data4 = new byte[3];
        data4[0] = (byte) type;
        data4[1] = 0x04;
        data4[2] = (byte) timeSec;
        sendDataType2Device(0x0309, 0x000c, data4, 2, bleDataResponse);

        byte[] data5 = new byte[3];
        data5[0] = (byte) type;
        data5[1] = 0x05;
        data5[2] = (byte) timeSec;
        sendDataType2Device(0x0309, 0x000c, data5, 2, bleDataResponse);

    }

    public void appRealSportFromDevice(int type, BleDataResponse bleDataResponse) {
        // Sport is measurement type 0x00 in appRealDataFromDevice.
        appRealDataFromDevice(type, 0x00, bleDataResponse);
    }

    /**
     * 实时方式获取 开始各项数据
     *
     * @param type  开关
     * @param typr1 测量类型
     */
    public void appRealDataFromDevice(int type, int typr1, BleDataResponse bleDataResponse) {
        // Byte 2 is fixed at 0x02 here, while appRealAllDataFromDevice puts a duration in that
        // position.
        byte[] data = new byte[3];
        data[0] = (byte) type;
        data[1] = (byte) typr1;
        data[2] = (byte) 0x02;
        sendDataType2Device(0x0309, 0x000c, data, 2, bleDataResponse);
    }

    public void appRunModeStart(int type, BleDataResponse bleDataResponse, BleRealDataResponse realDataResponse) {
        // Byte 0 = 0x01 with group 0x0008 starts, and appRunModeEnd sends 0x00 with group 0x0009.
        // realDataResponse is registered after the start command is queued, and is passed on even
        // when null.
        byte[] data1 = new byte[2];
        data1[0] = (byte) 0x01;
        data1[1] = (byte) type;
        sendDataType2Device(0x030C, 0x0008, data1, 2, bleDataResponse);
        mYCBTSupportManager.registerRealDataListener(realDataResponse);
    }

    public void appRunModeEnd(int type, BleDataResponse bleDataResponse) {
        byte[] data2 = new byte[2];
        data2[0] = (byte) 0x00;
        data2[1] = (byte) type;
        sendDataType2Device(0x030C, 0x0009, data2, 2, bleDataResponse);
    }

    public void appRunMode(int switch1, int type, BleDataResponse bleDataResponse) {
        byte[] data2 = new byte[2];
        data2[0] = (byte) switch1;
        data2[1] = (byte) type;
        // The group follows the switch: 1 selects 0x0008 and 0 selects 0x0009, matching
        // appRunModeStart and appRunModeEnd, and any other value falls back to group 1. Unlike
        // appRunModeStart, no real-data listener is registered.
        int threeGroup = 1;
        if (switch1 == 1) {
            threeGroup = 0x0008;
        } else if (switch1 == 0) {
            threeGroup = 0x0009;
        }
        sendDataType2Device(0x030C, threeGroup, data2, 2, bleDataResponse);
    }

    /**
     * ECG实时数据注册
     */
    public void registerEcgDataListener(BleRealECGResponse bleRealECGResponse) {
        // Registers with the wrapper only; nothing is sent.
        this.mYCBTSupportManager.registerEcgDataListener(bleRealECGResponse);
    }

    /**
     * 各种数据监听
     */
    public void appRegisterRealDataListener(BleRealDataResponse bleRealDataResponse) {
        this.mYCBTSupportManager.registerRealDataListener(bleRealDataResponse);
    }

    /**
     * APP 实时获取到 设备的各种数据信息
     */
    public void registerDeviceToAppListener(BleDeviceToAppDataResponse deviceToAppResponse) {
        this.mYCBTSupportManager.registerDeviceToAppListener(deviceToAppResponse);
    }

    /**
     * 运动心率控制
     * switchs：开关
     * timing：运动心率 间隔
     */
    public void appControlWave(int switchs, int timing, BleDataResponse bleDataResponse) {

        // Group 0x000e; switchs and timing are single bytes.
        byte[] data1 = new byte[2];
        data1[0] = (byte) switchs;
        data1[1] = (byte) timing;
        sendDataType2Device(0x030B, 0x000e, data1, 2, bleDataResponse);
    }

    /**
     * APP 开启 ECG 测量
     */
    public void appEcgTestStart(BleDataResponse bleDataResponse) {
        // AITools is initialized before the start packet (payload 0x02, group 0x000a) is queued,
        // the same step collectEcgDataWithIndex takes.
        AITools.getInstance().init();
        byte[] data1 = new byte[1];
        data1[0] = 0x02;
        sendDataType2Device(0x0302, 0x000a, data1, 2, bleDataResponse);
    }

    public void appEcgTestEnd(BleDataResponse bleDataResponse) {
        // The stop packet uses group 0x000b and isResponseData 3, where the start packet uses 2.
        byte[] data1 = new byte[1];
        data1[0] = 0x00;
        sendDataType2Device(0x0302,0x000b,data1,3,bleDataResponse);
    }

    /*************************************************************************/

    /**
     * 血压校准
     * type：0x00: 高压  0x01：低压
     * value 校准的值
     */
    public void appBloodCalibration(int type, int value, BleDataResponse bleDataResponse) {

        byte[] data1 = new byte[2];
        data1[0] = (byte) type;
        data1[1] = (byte) value;
        sendSingleData(0x0303, data1, 2, bleDataResponse);
    }

    /**
     * 信息推送——特定类型
     *
     * @param type    推送类型
     * @param info    标题，截取至32
     * @param content 内容，截取至512
     */
    public void specificInformationPush(int type, String info, String content, BleDataResponse bleDataResponse) {
        // An empty title or content reports (-1, -1, null) and returns without sending;
        // bleDataResponse must be non-null, because this path and the encoding-failure path call
        // it directly.
        if (TextUtils.isEmpty(info) || TextUtils.isEmpty(content)) {
            bleDataResponse.onDataResponse(-1, -1, null);
            return;
        }
        byte[] data;
        try {
            // ByteUtil.getData cuts the title and content to 32 and 512, and ByteUtil.byteMerger
            // joins the pieces in the order type byte, title, content.
            String strInof = ByteUtil.getData(info, 32);
            String strContent = ByteUtil.getData(content, 512);
            byte[] byt1 = strInof.getBytes("utf-8");
            byte[] byt2 = strContent.getBytes("utf-8");
            byte[] bytMerger = ByteUtil.byteMerger(byt1, byt2);
            byte[] byt3 = new byte[1];
            byt3[0] = (byte) type;
            data = ByteUtil.byteMerger(byt3, bytMerger);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            bleDataResponse.onDataResponse(-1, -1, null);
            return;
        }
        sendSingleData(0x0330, data, 2, bleDataResponse);
    }


    /**
     * 血糖校准
     */
    public void appBloodSugarCalibration(int type, int value1, int value2, BleDataResponse bleDataResponse) {

        byte[] data1 = new byte[3];
        data1[0] = (byte) type;
        data1[1] = (byte) value1;
        data1[2] = (byte) value2;
        sendSingleData(0x0331, data1, 2, bleDataResponse);
    }

    /**
     * 体检的时候发送的一个 PDNumber 数据
     * number：32 byte
     * name： 10 byte
     */
    public void appSendPDNumber(String number, String name, int len, List<HashMap<String, Integer>> mapList, BleDataResponse bleDataResponse) {

        // A missing number, name or mapList reports (-1, -1, null) when a callback exists and
        // sends nothing; the packet itself, with the 32 and 10 widths, comes from
        // ByteUtil.pdNumberToByte.
        if (number == null || number.length() < 1 || name == null || name.length() < 1 || mapList == null) {
            if (bleDataResponse != null)
                bleDataResponse.onDataResponse(-1, -1, null);
            return;
        }
        byte[] datas = ByteUtil.pdNumberToByte(number, 32, name, 10, mapList, len);
        sendSingleData(0x0332, datas, 2, bleDataResponse);
    }

    /**
     * 发送位置标签信息
     * type：标签Id
     * number：标签内容
     */
    public void appSendLocationNumber(int type, String number, BleDataResponse bleDataResponse) {

        if (number == null || number.length() < 1) {
            if (bleDataResponse != null)
                bleDataResponse.onDataResponse(-1, -1, null);
            return;
        }
        byte[] bytes = number.getBytes(StandardCharsets.UTF_8);
        // 2 + bytes.length reserves the type byte in front and a zero after the text: "AB" with
        // type 3 gives 03 41 42 00.
        byte[] data = new byte[2 + bytes.length];
        data[0] = (byte) type;
        System.arraycopy(bytes, 0, data, 1, bytes.length);
        data[data.length - 1] = 0x00;
        sendSingleData(0x0333, data, 2, bleDataResponse);
    }

    /**
     * 发送门禁卡信息
     * type：卡类型
     * number：卡号内容
     */
    public void appSendCardNumber(int type, String number, BleDataResponse bleDataResponse) {

        if (number == null || number.length() < 1) {
            if (bleDataResponse != null)
                bleDataResponse.onDataResponse(-1, -1, null);
            return;
        }
        // Same layout as appSendLocationNumber (type, text, zero terminator), sent as command
        // 0x0334.
        byte[] bytes = number.getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[2 + bytes.length];
        data[0] = (byte) type;
        System.arraycopy(bytes, 0, data, 1, bytes.length);
        data[data.length - 1] = 0x00;
        sendSingleData(0x0334, data, 2, bleDataResponse);
    }

    /**
     * APP 发送一个TOKEN到固件内部
     *
     * @param token(string)
     */
    public void appSendToken(String token, BleDataResponse bleDataResponse) {

        if (token == null || token.length() < 1) {
            if (bleDataResponse != null)
                bleDataResponse.onDataResponse(-1, -1, null);
            return;
        }
        byte[] bytes = token.getBytes(StandardCharsets.UTF_8);
        // No type byte: the text is followed by one zero, so "ab" becomes three bytes ending in
        // 0x00.
        byte[] data = new byte[1 + bytes.length];
        System.arraycopy(bytes, 0, data, 0, bytes.length);
        data[data.length - 1] = 0x00;
        sendSingleData(0x033B, data, 2, bleDataResponse);
    }

    /**
     * APP 发送一个Token 状态 到固件内部
     */
    public void appSendTokenStatus(int status, BleDataResponse bleDataResponse) {

        byte[] data = new byte[1];
        data[0] = (byte) (status & 0xFF);
        sendSingleData(0x033C, data, 2, bleDataResponse);
    }

    /**
     * 获取卡的信息
     * type：获取卡的类型
     */
    public void getCardInfo(int type, BleDataResponse bleDataResponse) {
        byte[] data = new byte[1];
        data[0] = (byte) type;
        sendSingleData(0x0224, data, 2, bleDataResponse);
    }

    /**
     * 获取全局功耗
     */
    public void getPowerStatistics(BleDataResponse bleDataResponse) {
        sendSingleData(0x0225, new byte[0], 2, bleDataResponse);
    }

    /**
     * APP 推送测量数据到设备端
     * 时间戳类型：结束时间 +TimeZone.getDefault().getOffset(System.currentTimeMillis())/1000 - 946684800
     */

    public void appSendMeasureNumber(int mode, long endUTCTime, int msec, int measuringMode, BleDataResponse bleDataResponse) {
        // Forwards with create, update, insert and delete all 0.
        this.appSendMeasureNumber(mode,endUTCTime,msec,measuringMode,0,0,0,0,bleDataResponse);
    }

    public void appSendMeasureNumber(int mode, long endUTCTime, int msec, int measuringMode,int create, int update, int insert,int delete,BleDataResponse bleDataResponse) {

        byte[] data1 = new byte[11];
        // Converts a Unix end time in seconds to device seconds by subtracting SecFrom30Year and
        // adding the current zone offset; in a zone at UTC+8 the offset adds 28800.
        long utcTime = endUTCTime - SecFrom30Year + (TimeZone.getDefault().getOffset(System.currentTimeMillis())) / 1000;
        data1[0] = (byte) mode;
        data1[1] = (byte) (utcTime & 0xff);
        data1[2] = (byte) (utcTime >> 8 & 0xff);
        data1[3] = (byte) (utcTime >> 16 & 0xff);
        data1[4] = (byte) (utcTime >> 24 & 0xff);
        data1[5] = (byte) msec;
        data1[6] = (byte) measuringMode;
        data1[7] = (byte) create;
        data1[8] = (byte) update;
        data1[9] = (byte) insert;
        data1[10] = (byte) delete;
        sendSingleData(0x0335, data1, 2, bleDataResponse);
    }

    /**
     * 发送产品信息
     */
    public void appSendProductInfo(int infoType, String productInfo, BleDataResponse bleDataResponse) {
        // A null productInfo reports (-1, 0, null) and returns. If UTF-8 encoding fails, tmp stays
        // empty and only the type byte and one zero byte are sent.
        if (productInfo == null) {
            if (bleDataResponse != null)
                bleDataResponse.onDataResponse(-1, 0, null);
            return;
        }
        byte[] tmp = new byte[0];
        try {
            tmp = productInfo.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Two extra bytes: infoType at 0 and one trailing zero after the text.
        byte[] infos = new byte[tmp.length + 2];

        infos[0] = (byte) infoType;
        System.arraycopy(tmp, 0, infos, 1, tmp.length);
        sendSingleData(0x0336, infos, 2, bleDataResponse);
    }

    /**
     * Send Uric Acid Calibration Value
     */
    public void appUricAcidCalibration(int depth, int value, BleDataResponse bleDataResponse) {
        // value is 16-bit little-endian in bytes 1..2; bytes 3..6 stay zero.
        byte[] data1 = new byte[7];
        data1[0] = (byte) depth;
        data1[1] = (byte) (value & 0xff);
        data1[2] = (byte) (value >> 8 & 0xff);
        sendSingleData(0x0337, data1, 2, bleDataResponse);
    }

    /**
     * 血脂校准值
     */
    public void appLipidCalibration(int type, int value, int value2, BleDataResponse bleDataResponse) {
        // type, value and value2 fill bytes 0..2; bytes 3..10 stay zero.
        byte[] data1 = new byte[11];
        data1[0] = (byte) type;
        data1[1] = (byte) value;
        data1[2] = (byte) value2;
        sendSingleData(0x0338, data1, 2, bleDataResponse);
    }

    /**
     * 设置算法所需要的uuid
     *
     * @param uuid UUID字符串，32个十六进制字符，或带"-"的36个字符
     */
    public void appSendUUID(String uuid, BleDataResponse bleDataResponse) {
        // Only 32- or 36-character strings pass; a 36-character string has every '-' removed and
        // is then read as hex pairs.
        if (uuid == null || (!(uuid.length() == 32) && !(uuid.length() == 36))) {
            if (bleDataResponse != null)
                bleDataResponse.onDataResponse(-1, 0, null);
            return;
        }
        if (uuid.length() == 36)
            uuid = uuid.replaceAll("-", "");
        // Hex pairs map in order, the first pair to byte 0, so "01ab..." gives 0x01, 0xAB, and so
        // on. A non-hex pair is caught and reported as (-1, 0, null) with nothing sent.
        byte[] data1 = new byte[16];
        try {
            for (int i = 0; i < data1.length; i++) {
                data1[i] = (byte) Integer.parseInt(uuid.substring(i * 2, i * 2 + 2), 16);
            }
        } catch (NumberFormatException exception) {
            exception.printStackTrace();
            if (bleDataResponse != null)
                bleDataResponse.onDataResponse(-1, 0, null);
            return;
        }

        sendSingleData(0x0339, data1, 2, bleDataResponse);
    }


    /**
     * APP综合活动及心率信息接口
     */
    public void appHealthArg(int type, int index1, int index2, int index3, BleDataResponse bleDataResponse) {
        // Four argument bytes followed by ten zero bytes.
        byte[] data1 = new byte[14];
        data1[0] = (byte) type;
        data1[1] = (byte) index1;
        data1[2] = (byte) index2;
        data1[3] = (byte) index3;
        sendSingleData(0x0315, data1, 2, bleDataResponse);
    }

    /**
     * App发送天气 （今日）
     *
     * @param signType      天气标志
     * @param temperature   温度
     * @param local         城市
     * @param temperature20 当天降温
     */
    public void appTodayWeather(String signType, String temperature, String local, int temperature20, BleDataResponse bleDataResponse) {
        // The payload is a run of tag-length-value records: one tag byte, a 16-bit little-endian
        // length, then the value. Tags are 0x02 city, 0x00 sign, 0x01 temperature, and 0x04 with
        // length 2 holding temperature20. A null string throws NullPointerException, which is not
        // caught, since only UnsupportedEncodingException is handled.
        try {
            byte[] local1 = local.getBytes("UTF-8");
            byte[] signType1 = signType.getBytes("UTF-8");
            byte[] temperature1 = temperature.getBytes("UTF-8");

            int localLen = local1.length;
            int signTypeLen = signType1.length;
            int temperatureLen = temperature1.length;
            // Four 3-byte headers, the three texts and the 2-byte temperature20 value: a 6-byte
            // city, 1-byte sign and 2-byte temperature give 23 bytes.
            int totalLen = 3 + localLen + 3 + signTypeLen + 3 + 2 + temperatureLen + 3;
            byte[] data1 = new byte[totalLen];

            int index = 0;
            data1[index++] = 0x02; //城市
            data1[index++] = (byte) (localLen & 0xff);
            data1[index++] = (byte) (localLen >> 8 & 0xff);
            System.arraycopy(local1, 0, data1, index, localLen);

            index += localLen;
            data1[index++] = 0x00; //天气标志
            data1[index++] = (byte) (signTypeLen & 0xff);
            data1[index++] = (byte) (signTypeLen >> 8 & 0xff);

            System.arraycopy(signType1, 0, data1, index, signTypeLen);
            index += signTypeLen;
            data1[index++] = 0x01; //天气类型
            data1[index++] = (byte) (temperatureLen & 0xff);
            data1[index++] = (byte) (temperatureLen >> 8 & 0xff);
            System.arraycopy(temperature1, 0, data1, index, temperatureLen);


            index += temperatureLen;
            // The length is fixed at 2 (0x02, 0x00) because temperature20 is written as two bytes.
            data1[index++] = 0x04;    //降温
            data1[index++] = 0x02;
            data1[index++] = 0x00;
            data1[index++] = (byte) (temperature20 & 0xff);
            data1[index++] = (byte) (temperature20 >> 8 & 0xff);


            sendSingleData(0x0312, data1, 2, bleDataResponse);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * App发送天气 （明日）
     *
     * @param signType      天气标志
     * @param temperature   温度
     * @param local         城市
     * @param temperature20 降温
     */
    public void appTomorrowWeather(String signType, String temperature, String local, int temperature20, BleDataResponse bleDataResponse) {
        // Same encoding as the four-string appTodayWeather; only the command differs (0x0313).
        try {
            byte[] local1 = local.getBytes("UTF-8");
            byte[] signType1 = signType.getBytes("UTF-8");
            byte[] temperature1 = temperature.getBytes("UTF-8");

            int localLen = local1.length;
            int signTypeLen = signType1.length;
            int temperatureLen = temperature1.length;
            int totalLen = 3 + localLen + 3 + signTypeLen + 3 + 2 + temperatureLen + 3;
            byte[] data1 = new byte[totalLen];

            int index = 0;
            data1[index++] = 0x02; //城市
            data1[index++] = (byte) (localLen & 0xff);
            data1[index++] = (byte) (localLen >> 8 & 0xff);
            System.arraycopy(local1, 0, data1, index, localLen);

            index += localLen;
            data1[index++] = 0x00; //天气标志
            data1[index++] = (byte) (signTypeLen & 0xff);
            data1[index++] = (byte) (signTypeLen >> 8 & 0xff);

            System.arraycopy(signType1, 0, data1, index, signTypeLen);
            index += signTypeLen;
            data1[index++] = 0x01; //天气类型
            data1[index++] = (byte) (temperatureLen & 0xff);
            data1[index++] = (byte) (temperatureLen >> 8 & 0xff);
            System.arraycopy(temperature1, 0, data1, index, temperatureLen);


            index += temperatureLen;
            data1[index++] = 0x04;    //降温
            data1[index++] = 0x02;
            data1[index++] = 0x00;
            data1[index++] = (byte) (temperature20 & 0xff);
            data1[index++] = (byte) (temperature20 >> 8 & 0xff);


            sendSingleData(0x0313, data1, 2, bleDataResponse);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * App发送天气 （今日，带可选扩展字段）
     *
     * @param weather       天气
     * @param highways      低温
     * @param local         城市
     * @param type          当天
     * @param weather2      可选，标签0x06
     * @param highways2     可选，标签0x07
     * @param type2         可选，标签0x08
     * @param temperature20 标签0x09，1字节
     */
    public void appTodayWeather(String weather, String highways, String local, int type, String weather2, String highways2, String type2, int temperature20, BleDataResponse bleDataResponse) {
        try {
            byte[] local1 = local.getBytes("UTF-8");
            byte[] weather1 = weather.getBytes("UTF-8");
            byte[] highways1 = highways.getBytes("UTF-8");
            byte[] weather2_1 = null;
            byte[] highways2_1 = null;
            byte[] type2_1 = null;
            byte[] data9 = new byte[1];
            data9[0] = (byte) temperature20;

            int localLen = local1.length;
            int weatherLen = weather1.length;
            int highwaysLen = highways1.length;
            int weather2Len = 0;
            int highways2Len = 0;
            int type2Len = 0;
            // The base size covers the city, weather and low-temperature records and the 0x04
            // record. Each non-null optional string adds a 3-byte header plus its bytes, and the
            // closing 0x09 record adds 4 (header plus one value byte).
            int totalLen = 3 + localLen + 3 + weatherLen + 3 + 2 + highwaysLen + 3;
            if (weather2 != null) {
                weather2_1 = weather2.getBytes("UTF-8");
                weather2Len = weather2_1.length;
                totalLen += 3 + weather2Len;
            }
            if (highways2 != null) {
                highways2_1 = highways2.getBytes("UTF-8");
                highways2Len = highways2_1.length;
                totalLen += 3 + highways2Len;
            }
            if (type2 != null) {
                type2_1 = type2.getBytes("UTF-8");
                type2Len = type2_1.length;
                totalLen += 3 + type2Len;
            }
            totalLen += 4;
            byte[] data1 = new byte[totalLen];

            int index = 0;
            data1[index++] = 0x02; //城市
            data1[index++] = (byte) (localLen & 0xff);
            data1[index++] = (byte) (localLen >> 8 & 0xff);
            System.arraycopy(local1, 0, data1, index, localLen);

            index += localLen;
            data1[index++] = 0x00; //天气
            data1[index++] = (byte) (weatherLen & 0xff);
            data1[index++] = (byte) (weatherLen >> 8 & 0xff);
            System.arraycopy(weather1, 0, data1, index, weatherLen);

            index += weatherLen;
            data1[index++] = 0x01; //低温
            data1[index++] = (byte) (highwaysLen & 0xff);
            data1[index++] = (byte) (highwaysLen >> 8 & 0xff);
            System.arraycopy(highways1, 0, data1, index, highwaysLen);

            index += highwaysLen;
            data1[index++] = 0x04;    //当天
            data1[index++] = 0x02;
            data1[index++] = 0x00;
            // type goes under tag 0x04 as two little-endian bytes.
            data1[index++] = (byte) (type & 0xff);
            data1[index++] = (byte) (type >> 8 & 0xff);

            // A null optional string is left out entirely, header included, which matches the size
            // computed above.
            if (weather2 != null) {
                data1[index++] = 0x06;
                data1[index++] = (byte) (weather2Len & 0xff);
                data1[index++] = (byte) (weather2Len >> 8 & 0xff);
                System.arraycopy(weather2_1, 0, data1, index, weather2Len);
                index += weather2Len;
            }
            if (highways2 != null) {
                data1[index++] = 0x07;
                data1[index++] = (byte) (highways2Len & 0xff);
                data1[index++] = (byte) (highways2Len >> 8 & 0xff);
                System.arraycopy(highways2_1, 0, data1, index, highways2Len);
                index += highways2Len;
            }
            if (type2_1 != null) {
                data1[index++] = 0x08;
                data1[index++] = (byte) (type2Len & 0xff);
                data1[index++] = (byte) (type2Len >> 8 & 0xff);
                System.arraycopy(type2_1, 0, data1, index, type2Len);
                index += type2Len;
            }

            // Last record: tag 0x09, length 1, then the low byte of temperature20.
            data1[index++] = 0x09;    //降温
            data1[index++] = 0x01;
            data1[index++] = 0x00;
            System.arraycopy(data9, 0, data1, index, data9.length);

            sendSingleData(0x0312, data1, 2, bleDataResponse);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * App控制手表关机模式
     */
    public void appShutDown(int type, BleDataResponse bleDataResponse) {
        byte[] data1 = new byte[1];
        data1[0] = (byte) type;
        sendSingleData(0x0316, data1, 2, bleDataResponse);
    }


    /**
     * APP定义动态表盘图案显示
     *
     * @param faceId  表盘ID
     * @param nIconId 对应的图标资源index
     * @param data90  预留
     * @param msg     表盘上对应位置需要显示的文字，8个字符及以上时截取并追加省略号
     */
    public void appEmoticonIndex(int faceId, int nIconId, int data90, String msg, BleDataResponse bleDataResponse) {

        byte[] data3 = null;
        int msgLen = 0;

        // Text of 8 or more chars is cut by getData and gets an ellipsis: 8 ASCII chars become 7
        // plus "…", 11 become 9 plus "…". Encoding uses the platform default charset.
        if (msg != null && !"".equals(msg)) {
            if (msg.length() >= 8) {
                msg = getData(msg, 8);
                msg = new StringBuilder().append(msg).append("…").toString();
            }
            data3 = msg.getBytes();
            msgLen = data3.length;
        }
        // Three header bytes, then the text; a null or empty msg gives just the header.
        byte[] data1 = new byte[msgLen + 3];
        data1[0] = (byte) faceId;
        data1[1] = (byte) nIconId;
        data1[2] = (byte) data90;
        if (msgLen != 0)
            System.arraycopy(data3, 0, data1, 3, msgLen);

        sendSingleData(0x0319, data1, 2, bleDataResponse);
    }

    /**
     * APP健康信息回写
     */
    public void appHealthWriteBack(int type, String msg, BleDataResponse bleDataResponse) {
        try {
            byte[] data3 = null;
            // A null msg sends the type byte alone; otherwise the UTF-8 text follows without a
            // length field.
            if (msg != null) {
                data3 = msg.getBytes("UTF-8");
            }
            int tmpLen = 0;
            if (null != data3) {
                tmpLen = data3.length;
            }

            byte[] data1 = new byte[tmpLen + 1];
            data1[0] = (byte) type;
            if (null != data3) {
                System.arraycopy(data3, 0, data1, 1, tmpLen);
            }
            sendSingleData(0x031A, data1, 2, bleDataResponse);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * App睡眠回写操作
     */
    public void appSleepWriteBack(int type, int index1, int index2, int index3,int index4,int index5, BleDataResponse bleDataResponse) {
        byte[] data1 = new byte[6];
        data1[0] = (byte) type;
        data1[1] = (byte) index1;
        data1[2] = (byte) index2;
        data1[3] = (byte) index3;
        data1[4] = (byte) index4;
        data1[5] = (byte) index5;
        sendSingleData(0x031B, data1, 2, bleDataResponse);
    }

    /**
     * APP用户信息回写
     *
     * @param infoType 信息类型
     * @param info     用户信息
     */
    public void appUserInfoWriteBack(int infoType, String info, BleDataResponse bleDataResponse) {
        byte[] data = null;
        try {
            if (info != null) {
                data = info.getBytes("UTF-8");
            }
            int tmpLen = 0;
            if (null != data) {
                tmpLen = data.length;
            }
            // Unlike appHealthWriteBack, the text length is stated as 16-bit little-endian in
            // bytes 1..2, so a null or empty info sends infoType followed by length 0.
            byte[] data1 = new byte[tmpLen + 3];
            data1[0] = (byte) infoType;
            data1[1] = (byte) (tmpLen & 0xff);
            data1[2] = (byte) (tmpLen >> 8 & 0xff);
            if (null != data) {
                System.arraycopy(data, 0, data1, 3, tmpLen);
            }
            sendSingleData(0x031C, data1, 2, bleDataResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * App软件上传固件升级说明
     *
     * @param code 通知类型
     * @param state 升级状态
     */
    public void appUpgradeReminder(int code, int state, BleDataResponse bleDataResponse) {
        byte[] data = new byte[2];
        data[0] = (byte) code;
        data[1] = (byte) state;
        sendSingleData(0x031D, data, 2, bleDataResponse);
    }

    /**
     * App发送环境光测量 测量状态切换
     *
     * @param enable 0：关闭  1：打开
     */
    public void appAmbientLightMeasurementControl(int enable, BleDataResponse bleDataResponse) {
        byte[] data = new byte[1];
        data[0] = (byte) enable;
        sendSingleData(0x031E, data, 2, bleDataResponse);
    }

    /**
     * App发送环境温湿度测量 测量状态切换
     *
     * @param enable 0：关闭  1：打开
     */
    public void appAmbientTempHumidityMeasurementControl(int enable, BleDataResponse bleDataResponse) {
        byte[] data = new byte[1];
        data[0] = (byte) enable;
        sendSingleData(0x0320, data, 2, bleDataResponse);
    }

    /**
     * 保险提醒推送
     *
     * @param time     时间戳
     * @param para     内容，不超过18字节
     **/
    public void appInsuranceNews(int type, int type0, int type1, int type2, int time, String para, BleDataResponse bleDataResponse) {
        byte[] data0 = null;
        try {
            // Text over 18 UTF-8 bytes returns silently; a null or empty para sends the 8-byte
            // header alone, with time little-endian in bytes 4..7.
            if (para != null) {
                if (para.length() > 0) {
                    data0 = para.getBytes("UTF-8");
                    if (data0.length > 18) {
                        return;
                    }
                }
            }
            int tmpLen = 0;
            if (null != data0) {
                tmpLen = data0.length;
            }

            byte[] data1 = new byte[8 + tmpLen];
            data1[0] = (byte) type;
            data1[1] = (byte) type0;
            data1[2] = (byte) type1;
            data1[3] = (byte) type2;
            data1[4] = (byte) (time & 0xff);
            data1[5] = (byte) (time >> 8 & 0xff);
            data1[6] = (byte) (time >> 16 & 0xff);
            data1[7] = (byte) (time >> 24 & 0xff);
            if (null != data0) {
                System.arraycopy(data0, 0, data1, 8, data0.length);
            }
            sendSingleData(0x0321, data1, 2, bleDataResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 传感器开关控制
     */
    public void appSensorSwitchControl(int type, int type1, BleDataResponse bleDataResponse) {
        byte[] data = new byte[2];
        data[0] = (byte) type;
        data[1] = (byte) type1;
        sendSingleData(0x0322, data, 2, bleDataResponse);
    }

    /**
     * App 发送手机型号给设备
     */
    public void appMobileModel(String data, BleDataResponse bleDataResponse) {
        // A null or empty model string returns without sending or calling back.
        if (data == null || data.length() < 1) return;
        try {
            sendSingleData(0x0323, data.getBytes("UTF-8"), 2, bleDataResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * APP发送有效步数
     */
    public void appEffectiveStep(int activeCalories, int weight, BleDataResponse bleDataResponse) {
        byte[] data = new byte[5];
        // activeCalories is 4-byte little-endian, then weight as one byte.
        data[0] = (byte) (activeCalories & 0xff);
        data[1] = (byte) (activeCalories >> 8 & 0xff);
        data[2] = (byte) (activeCalories >> 16 & 0xff);
        data[3] = (byte) (activeCalories >> 24 & 0xff);
        data[4] = (byte) weight;
        sendSingleData(0x0324, data, 2, bleDataResponse);
    }

    /**
     *  心率区间
     * */
    public void appEffectiveHeart(int heartRate, BleDataResponse response) {
        byte[] data = new byte[1];
        data[0] = (byte) heartRate;
        sendSingleData(0x0325, data, 2, response);
    }

    /**
     * APP推送其它信息
     *
     * @param type 1: 天气预警，此时内容不能为空
     */
    public void appEarlyWarning(int type, String money, BleDataResponse bleDataResponse) {
        // Text is required only for type 1; for other types a null money sends the type byte
        // alone, and an encoding failure also leaves just that byte.
        if (type == 1) {
            if (money == null) {
                return;
            }
        }
        byte[] data = null;
        int moneyLen = 0;
        if (money != null) {
            try {
                data = money.getBytes("UTF-8");
                moneyLen = data.length;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        byte[] data1 = new byte[1 + moneyLen];
        data1[0] = (byte) type;
        if (null != data) {
            System.arraycopy(data, 0, data1, 1, moneyLen);
        }
        sendSingleData(0x0326, data1, 2, bleDataResponse);
    }

    /**
     * APP Push 信息
     */
    public void appPushMessage(int type, String msg, BleDataResponse bleDataResponse) {
        // Only type 0x06 requires msg; otherwise a null msg, or one that fails to encode, sends
        // the type byte alone.
        if (type == 0x06) {
            if (msg == null) {
                return;
            }
        }
        byte[] data = null;
        int moneyLen = 0;
        if (msg != null) {
            try {
                data = msg.getBytes("UTF-8");
                moneyLen = data.length;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        byte[] data1 = new byte[1 + moneyLen];
        data1[0] = (byte) type;
        if (null != data) {
            System.arraycopy(data, 0, data1, 1, moneyLen);
        }
        sendSingleData(0x0327, data1, 2, bleDataResponse);
    }

    /**
     * 体温校准
     *
     * @param type 0：查询 ，1： 设置
     */
    public void appTemperatureCorrect(int type, int temperature, BleDataResponse bleDataResponse) {
        byte[] data = new byte[2];
        data[0] = (byte) type;
        data[1] = (byte) temperature;

        sendSingleData(0x0317, data, 2, bleDataResponse);
    }

    /**
     * 体温测量开关
     *
     * @param type   01开启， 02关闭
     */
    public void appTemperatureMeasure(int type, BleDataResponse bleDataResponse) {
        byte[] data1 = new byte[1];
        data1[0] = (byte) type;
        sendSingleData(0x0318, data1, 2, bleDataResponse);
    }

    /**
     * App发送体温代码
     */
    public void appTemperatureCode(int code, BleDataResponse bleDataResponse) {
        byte[] data1 = new byte[1];
        data1[0] = (byte) code;
        sendSingleData(0x031F, data1, 2, bleDataResponse);
    }

    /**
     * App 发送Push联系人切换接口
     */
    public void appPushContactsSwitch(int code, BleDataResponse bleDataResponse) {
        try {
            // 49-byte payload with only byte 0 set. Command 0x0328 also carries contact records,
            // whose byte 0 is 0x01, and appNewPushContacts sends codes 2 and 0 around them.
            byte[] data1 = new byte[49];
            data1[0] = (byte) code;
            sendSingleData(0x0328, data1, 2, bleDataResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * App 发送 Push 联系人
     *
     * @param number 号码，不超过20字节
     * @param name   名字，不超过26字节
     */
    public void appPushContacts(String number, String name, BleDataResponse bleDataResponse) {
        try {
            // An empty number or name returns silently.
            if (TextUtils.isEmpty(number)) return;
            if (TextUtils.isEmpty(name)) return;
            String strInof = ByteUtil.getData(number, 20);
            String strContent = ByteUtil.getData(name, 26);
            byte[] byt1 = strInof.getBytes("UTF-8");
            byte[] byt2 = strContent.getBytes("UTF-8");
            // Limits apply to the encoded bytes after getData: up to 20 for the number and 26 for
            // the name; longer ones are logged and dropped.
            if (byt1.length > 20 || byt2.length > 26) {
                YCBTLog.e("phoneNumber or name's length is too long");
                return;
            }
            // Layout is 0x01, number length, name length, number bytes, name bytes: an 11-byte
            // number and a 6-byte name give 20 bytes.
            byte[] data1 = new byte[3 + byt1.length + byt2.length];
            data1[0] = 0x01;
            //号码和名字的长度声明
            data1[1] = (byte) byt1.length;
            data1[2] = (byte) byt2.length;
            System.arraycopy(byt1, 0, data1, 3, byt1.length);
            System.arraycopy(byt2, 0, data1, 3 + byt1.length, byt2.length);
            sendSingleData(0x0328, data1, 2, bleDataResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * APP发送Push联系人
     */
    public void appNewPushContacts(Context context, List<ContactsBean> contacts, BleDataResponse bleDataResponse){
        // A null list is treated as empty.
        if(contacts == null){
            contacts = new ArrayList<>();
        }
        // Chip scheme 3 from SPUtil, or 4 from YCBTClient.getChipScheme(), goes through
        // UpdateContactsTask on WatchManager; every other scheme uses queued 0x0328 packets.
        if (SPUtil.getChipScheme() == 3 || (YCBTClient.getChipScheme() == 4)) {
            List<DeviceContacts> contactsList = new ArrayList<>();
            for (ContactsBean bean : contacts) {
                if (bean.name != null) {
                    // The name is cut with getData(..., 20) and written back into the caller's
                    // ContactsBean, so the caller's objects are changed.
                    bean.name = ByteUtil.getData(bean.name, 20);
                }
                DeviceContacts deviceContacts = new DeviceContacts(bean.id,bean.name,bean.number);
                contactsList.add(deviceContacts);
            }
            UpdateContactsTask task = new UpdateContactsTask(WatchManager.getInstance(), context, contactsList);
            task.setListener(new SimpleTaskListener() {
                @Override
                public void onBegin() {
                }

                @Override
                public void onError(int code, String message) {
                    // Failures report -1 with the task message under "msg"; success reports 0 with
                    // a null map.
                    if (bleDataResponse != null) {
                        HashMap map = new HashMap<>();
                        map.put("msg", message);
                        bleDataResponse.onDataResponse(-1, 0, map);
                    }
                }

                @Override
                public void onFinish() {
                    if (bleDataResponse != null) {
                        bleDataResponse.onDataResponse(0, 0, null);
                    }
                }
            });
            task.start();
        } else {
            //不是使用杰理
            //打开正在发送联系人的开关
            appPushContactsSwitch(2, null);
            // Contact records follow switch code 2 (sent just above) with no callback each. Switch
            // code 0 with the caller's callback closes the run, so only that last command reports
            // back, and contacts rejected by appPushContacts are skipped without notice.
            for (ContactsBean bean : contacts) {
                appPushContacts(bean.number, bean.name, null);
            }
            appPushContactsSwitch(0, bleDataResponse);
        }
    }

    /**
     * 获取设备端的联系人列表
     */
    public void getDeviceContacts(Context context, BleDataResponse bleDataResponse){
        // Reads through ReadContactsTask on WatchManager with no chip-scheme check. On finish,
        // device entries become ContactsBean objects (file id, name, mobile) returned under
        // "data"; errors report -1 with "msg".
        ReadContactsTask task = new ReadContactsTask(WatchManager.getInstance(), context);
        task.setListener(new SimpleTaskListener() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onError(int code, String message) {
                if (bleDataResponse != null) {
                    HashMap map = new HashMap<>();
                    map.put("msg", message);
                    bleDataResponse.onDataResponse(-1, 0, map);
                }
            }

            @Override
            public void onFinish() {
                if (bleDataResponse != null) {
                    List<DeviceContacts> contacts = task.getContacts();
                    List<ContactsBean> list = new ArrayList<>();
                    for (DeviceContacts contact : contacts) {
                        ContactsBean bean = new ContactsBean(contact.getFileId(),contact.getName(),contact.getMobile());
                        list.add(bean);
                    }
                    HashMap hashMap = new HashMap<>();
                    hashMap.put("data",list);
                    bleDataResponse.onDataResponse(0, 0, hashMap);
                }
            }
        });
        task.start();
    }

    /**
     *  APP传入  temp 温度 ， humidity 湿度
     */
    public void appPushTempAndHumidCalibration(int type, int temp, int humidity, int unusual, BleDataResponse bleDataResponse){
        byte[] data = new byte[4];
        data[0] = (byte) type;
        data[1] = (byte) temp;
        data[2] = (byte) humidity;
        data[3] = (byte) unusual;
        sendSingleData(0x0329, data, 2, bleDataResponse);
    }

    /**
     * APP 推送女性生理周期
     *
     * @param sec    时间戳，减去 SecFrom30Year 后发送
     * @param type   类型
     * @param Switch 0:关闭 1：开启
     */
    public void appPushFemalePhysiological(long sec, int type, int Switch, BleDataResponse bleDataResponse) {
        byte[] data = new byte[1 + 4 + 4 + 2];
        // 1 + 4 + 4 + 2 gives 11 bytes, of which 0..5 are set: the reduced timestamp little-endian
        // in 0..3, type at 4, Switch at 5; bytes 6..10 stay zero.
        long tmpSec = sec - SecFrom30Year;
        data[0] = (byte) tmpSec;
        data[1] = (byte) (tmpSec >> 8 & 0xff);
        data[2] = (byte) (tmpSec >> 16 & 0xff);
        data[3] = (byte) (tmpSec >> 24 & 0xff);
        data[4] = (byte) type;
        data[5] = (byte) (Switch);
        sendSingleData(0x032A, data, 2, bleDataResponse);

    }

    /**
     * APP传入来电状态到固件
     *
     * @param status1 来电状态
     */
    public void appPushCallState(int status1, BleDataResponse bleDataResponse) {
        byte[] data = new byte[1];
        data[0] = (byte) status1;
        sendSingleData(0x032B, data, 2, bleDataResponse);
    }

    /**
     * APP写回数据
     *
     * @param type  类型
     * @param tag   标签
     * @param value 值
     */
    public void appWritebackData(int type, int tag, int value,BleDataResponse bleDataResponse){
        // type, tag and value are one byte each; bytes 3..5 stay zero.
        byte[] data = new byte[6];
        data[0] = (byte) type;
        data[1] = (byte) tag;
        data[2] = (byte) value;
        sendSingleData(0x032C, data, 2, bleDataResponse);
    }

    /**
     * Apps launch blood measurement
     */
    public void appStartBloodMeasurement(int bloodGotReamer, int bloodBoat,int time,int type,int bloodTG,int bloodLAC,int bloodFCSHb,int bloodKET,BleDataResponse bleDataResponse){
        byte[] data1 = new byte[8];
        data1[0] = (byte) bloodGotReamer;
        data1[1] = (byte) bloodBoat;
        data1[2] = (byte) time;
        data1[3] = (byte) type;
        data1[4] = (byte) bloodTG;
        data1[5] = (byte) bloodLAC;
        data1[6] = (byte) bloodFCSHb;
        data1[7] = (byte) bloodKET;
        sendSingleData(0x032E, data1, 2, bleDataResponse);

    }

    /**
     * App start measurement
     */
    public void appStartMeasurement(int serial,int type,BleDataResponse bleDataResponse){
        byte[] data1 = new byte[2];
        data1[0] = (byte) serial;
        data1[1] = (byte) type;
        sendSingleData(0x032F,data1,2,bleDataResponse);
    }

    /**
     * App手表拍照控制
     */
    public void appControlTakePhoto(int cmd,BleDataResponse bleDataResponse){
        byte[] data1 = new byte[1];
        data1[0] = (byte)(cmd & 0xff);
        sendSingleData(0x030E,data1,2,bleDataResponse);
    }

    /*************************************************************************/

    public void watchDialDownload(int crc1, byte[] crc2, int size, int crc3, int crc4, BleDataResponse bleDataResponse) {
        // A null crc2 returns silently. Header: crc1 at 0, crc2's length little-endian at 1..4,
        // size at 5..8, crc3 at 9..10, crc4 at 11..12, and a CRC-16 of crc2 little-endian at
        // 13..14.
        if (crc2 == null) return;
        byte[] data1 = new byte[15];
        int crcLen = crc2.length;
        data1[0] = (byte) crc1;
        data1[1] = (byte) crcLen;
        data1[2] = (byte) (crcLen >> 8 & 0xff);
        data1[3] = (byte) (crcLen >> 16 & 0xff);
        data1[4] = (byte) (crcLen >> 24 & 0xff);
        data1[5] = (byte) size;
        data1[6] = (byte) (size >> 8 & 0xff);
        data1[7] = (byte) (size >> 16 & 0xff);
        data1[8] = (byte) (size >> 24 & 0xff);
        data1[9] = (byte) crc3;
        data1[10] = (byte) (crc3 >> 8 & 0xff);
        data1[11] = (byte) crc4;
        data1[12] = (byte) (crc4 >> 8 & 0xff);

        int crc16 = ByteUtil.crc16_compute(crc2, crc2.length);
        data1[13] = (byte) crc16;
        data1[14] = (byte) (crc16 >> 8 & 0xff);

        // The dial bytes are handed to YCBTClientImpl before the header command is queued; this
        // method does not send them itself.
        YCBTClientImpl.setWatchDialDownloadData(crc2);
        sendSingleData(0x0900, data1, 2, bleDataResponse);
    }

    /**
     * 集力专用，创建表盘文件
     *
     * @param path            文件路径
     * @param isFirstResource 是否设置为主表盘
     * @param dataResponse    解析数据接收器
     */
    public void jlWatchDialDownload(String path, boolean isFirstResource, BleDataResponse dataResponse) {
        // WatchManager.getInstance() is cast to WatchOpImpl, which throws ClassCastException if
        // the instance is any other type.
        WatchOpImpl watchOpImpl = (WatchOpImpl) WatchManager.getInstance();
        watchOpImpl.createWatchFile(path, isFirstResource, new OnFatFileProgressListener() {
            @Override
            public void onStart(String filePath) {
                // Progress reports carry code 0 and a map with progress and dataType 0x9900;
                // completion carries a null map, so callers tell the two apart by the map.
                if (dataResponse != null) {
                    HashMap hashMap = new HashMap<>();
                    hashMap.put("progress", 0.0f);
                    hashMap.put("dataType", 0x9900);
                    dataResponse.onDataResponse(0, 0, hashMap);
                }
            }

            @Override
            public void onProgress(float progress) {

                if (dataResponse != null) {
                    HashMap hashMap = new HashMap<>();
                    hashMap.put("progress", progress);
                    hashMap.put("dataType", 0x9900);
                    dataResponse.onDataResponse(0, 0, hashMap);
                }
            }

            @Override
            public void onStop(int result) {
                if (dataResponse != null) {
                    // Result 0 reports success; any other result is passed through as the code,
                    // whereas jlInstallCustomizeDial maps failures to -1.
                    if (result == 0) { //传输成功
                        dataResponse.onDataResponse(0, 0, null);
                    } else {
                        dataResponse.onDataResponse(result, 0, null);
                    }
                }
            }
        });
    }


    /**
     * 发送UI升级文件给手表端
     *
     * @param path 文件路径
     */
    public void watchUiUpgrade(String path, BleDataResponse bleDataResponse) {
        byte[] tmp = null;
        int crcLen = 0;
        int crcData = 0;
        // A null or empty path skips reading and leaves length and CRC at 0, yet the break-info
        // and file-info steps below still run. bleDataResponse must be non-null, since every
        // outcome calls it directly.
        if (path != null && !"".equals(path)) {
            File file = new File(path);
            try (FileInputStream fis = new FileInputStream(file)) {

                // Reads the whole file into memory in 1 KB chunks, then computes a CRC-16 over all
                // of it.
                byte[] buf = new byte[1024];
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                for (int len = -1; ((len = fis.read(buf)) != -1); ) {
                    bos.write(buf, 0, len);
                }
                bos.flush();
                tmp = bos.toByteArray();
                crcLen = tmp.length;
                crcData = ByteUtil.crc16_compute(tmp, tmp.length);
                // Files under 1024 bytes report (1, 1.0f, null) and stop before anything is stored
                // or queued; read errors in the catch below report the same.
                if (crcLen < 1024) {
                    System.out.println("kestrel-----传入的文件不是UI升级文件");
                    bleDataResponse.onDataResponse(1, 1.0f, null);
                    return;
                }
                // The file bytes go to YCBTClientImpl, the same store watchDialDownload uses; this
                // method never sends them itself.
                YCBTClientImpl.setWatchDialDownloadData(tmp);

            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("kestrel-----开始安装UI报错");
                bleDataResponse.onDataResponse(1, 1.0f, null);
                return;
            }
        }
        // Copied into effectively final locals so the anonymous callback can capture them.
        int finalCrcLen = crcLen;
        int finalCrcData = crcData;
        otaUIGetBreakInfo(new BleDataResponse() {
            @Override
            public void onDataResponse(int resultCode, float rawValue, HashMap resultMap) {
                // Only a 0 result from the break-info query leads on to otaUIFileInfo, with
                // centerMode 1, flash 1 and splitLength 0; any other result reports (1, 1.0f,
                // null).
                if (resultCode == 0) {
                    otaUIFileInfo(finalCrcLen, finalCrcData, 1, 1, 0, bleDataResponse);
                } else {
                    bleDataResponse.onDataResponse(1, 1.0f, null);
                }
            }
        });
    }

    /**
     * 获取手表端表盘列表
     */
    public void watchDialInfo(BleDataResponse bleDataResponse) {
        byte[] data1 = new byte[1];
        data1[0] = (byte) 0x00;
        // Uses isResponseData 3, where the other dial commands use 2.
        sendSingleData(0x0903, data1, 3, bleDataResponse);
    }

    /**
     * 删除表盘
     */
    public void watchDialDelete(int dialId, BleDataResponse bleDataResponse) {
        byte[] data1 = new byte[4];
        // dialId goes little-endian into bytes 0..3; watchDialSetCurrent uses the same layout with
        // command 0x0905.
        data1[0] = (byte) dialId;
        data1[1] = (byte) (dialId >> 8 & 0xff);
        data1[2] = (byte) (dialId >> 16 & 0xff);
        data1[3] = (byte) (dialId >> 24 & 0xff);
        sendSingleData(0x0904, data1, 2, bleDataResponse);
    }

    /**
     * 设置表盘 byte4: id
     */
    public void watchDialSetCurrent(int dialId, BleDataResponse bleDataResponse) {
        byte[] data1 = new byte[4];
        data1[0] = (byte) dialId;
        data1[1] = (byte) (dialId >> 8 & 0xff);
        data1[2] = (byte) (dialId >> 16 & 0xff);
        data1[3] = (byte) (dialId >> 24 & 0xff);
        sendSingleData(0x0905, data1, 2, bleDataResponse);
    }

    /**
     * 删除表盘，集力专用
     */
    public void jlWatchDialDelete(String fileName,BleDataResponse bleDataResponse){
        // The raw result from deleteWatchFile becomes the response code; start and progress events
        // are ignored.
        YCBTLog.e("jlWatchDialDelete = "+fileName);
        WatchOpImpl watchOpImpl = (WatchOpImpl) WatchManager.getInstance();
        watchOpImpl.deleteWatchFile(fileName, new OnFatFileProgressListener() {
            @Override
            public void onStart(String filePath) {

            }

            @Override
            public void onProgress(float progress) {

            }

            @Override
            public void onStop(int result) {
                YCBTLog.e("jlWatchDialDelete result="+result);
                if (bleDataResponse != null) {
                    bleDataResponse.onDataResponse(result,0,null);
                }
            }
        });
    }

    /**
     * 设置表盘，集力专用
     */
    public void jlWatchDialSetCurrent(String fileName,BleDataResponse bleDataResponse){
        WatchOpImpl watchOpImpl = (WatchOpImpl) WatchManager.getInstance();
        // On success the callback fires only when fatFile is non-null, with its toString under
        // "data", so a null fatFile produces no callback. Failures are logged and reported as -1.
        watchOpImpl.setCurrentWatchInfo(fileName, new OnWatchOpCallback<FatFile>() {
            @Override
            public void onSuccess(FatFile fatFile) {
                YCBTLog.e("jlWatchDialSetCurrent result" +new Gson().toJson(fatFile));
                if (bleDataResponse != null) {
                    HashMap hashMap = new HashMap();
                    if (fatFile != null) {
                        hashMap.put("data", fatFile.toString());
                        bleDataResponse.onDataResponse(0,0,hashMap);
                    }
                }

            }

            @Override
            public void onFailed(BaseError error) {
                YCBTLog.e("jlWatchDialSetCurrent error.getMessage()"+error.getMessage()+
                        "  error.getCode()"+error.getCode());
                if (bleDataResponse != null) {
                    bleDataResponse.onDataResponse(-1,0,null);
                }
            }
        });
    }

    /**
     * 保存集力自定义背景图
     * bgPath 背景图路径
     * savePath 保存路径
     */
    public void jlSaveCustomizeDialBg(String bgPath,String savePath,BleDataResponse bleDataResponse){
        YCBTLog.e("jl_watch_dial--inPath==" + bgPath +
                "--" + savePath);
        BmpConvert bmpConvert = new BmpConvert();
        int i;
        // The conversion mode is 1 when the connected device reports SDK type 9, and 0 otherwise.
        if (((WatchOpImpl) WatchManager.getInstance()).getDeviceInfo(WatchManager.getInstance().getConnectedDevice()).getSdkType() == 9) {
            i = 1;
        } else {
            i = 0;
        }
        bmpConvert.bitmapConvert(i, bgPath, savePath, new OnConvertListener() {
            @Override
            public void onStart(String dialPath) {
                YCBTLog.e("jl_watch_dial_start--path==" + dialPath);
            }

            @Override
            public void onStop(boolean result, String dialPath) {
                // Reports 0 or -1 with the output path under "path", then releases the converter,
                // so each BmpConvert serves one conversion.
                if (bleDataResponse != null) {
                    HashMap map = new HashMap<>();
                    map.put("path",dialPath);
                    bleDataResponse.onDataResponse(result == true ? 0:-1,0,map);
                }
                if (bmpConvert != null) {
                    bmpConvert.release();
                }
            }
        });
    }

    /**
     * 创建文件后开始安装表盘
     *
     * @param filePath 文件路径
     */
    public void jlInstallCustomizeDial(String filePath,BleDataResponse bleDataResponse){
        WatchOpImpl watchOpImpl = (WatchOpImpl) WatchManager.getInstance();
        // Always creates the file as the main resource (true), and maps every failure to -1 rather
        // than passing the raw result.
        watchOpImpl.createWatchFile(filePath, true, new OnFatFileProgressListener() {
            @Override
            public void onStart(String s) {
                if (bleDataResponse != null) {
                    HashMap hashMap = new HashMap<>();
                    hashMap.put("progress", 0.0f);
                    hashMap.put("dataType", 0x9900);
                    bleDataResponse.onDataResponse(0, 0, hashMap);
                }
            }

            @Override
            public void onProgress(float progress) {
                if (bleDataResponse != null) {
                    HashMap hashMap = new HashMap<>();
                    hashMap.put("progress", progress);
                    hashMap.put("dataType", 0x9900);
                    bleDataResponse.onDataResponse(0, 0, hashMap);
                }
            }

            @Override
            public void onStop(int result) {
                YCBTLog.e("jlInstallCustomizeDial result="+result);
                if (result == 0) { //传输成功
                    if (bleDataResponse != null) {
                        bleDataResponse.onDataResponse(0, 0, null);
                    }
                } else {
                    if (bleDataResponse != null) {
                        bleDataResponse.onDataResponse(-1, 0, null);
                    }
                }
            }
        });
    }

    /**
     * 集力自定义表盘
     * <p>
     * context 上下文
     * path 路径
     * font 字体路径
     * color 字体颜色，例如 "#FFFFFF"
     * listener 回调监听
     */
    public void setDialCustomize(Context context,String path,String font, int size,String color,int dialMode,int style,int maxLength,int dateFormat,boolean isDayFormat, DialUtils.DialProgressListener listener){
        // Passes every argument to DialUtils unchanged.
        DialUtils.getInstance().setDialCustomize(context,path,font,size,color,dialMode,style,maxLength,dateFormat,isDayFormat,listener);
    }
    /*************************************************************************/

    /**
     * 获取UI升级断点信息
     */

    public void otaUIGetBreakInfo(BleDataResponse bleDataResponse) {
        // A single zero byte to 0x7E00; watchUiUpgrade waits for this reply before sending the
        // file info.
        byte[] data1 = new byte[1];
        data1[0] = 0x00;
        sendSingleData(0x7E00, data1, 2, bleDataResponse);
    }

    /**
     * UI升级文件信息
     *
     * @param datLen
     * @param crc16
     * @param centerMode
     * @param flash
     * @param splitLength
     */
    public void otaUIFileInfo(int datLen, int crc16, int centerMode, int flash, int splitLength, BleDataResponse bleDataResponse) {
        // 18 bytes: datLen, crc16, centerMode and flash take 4 bytes each from ByteUtil.fromInt at
        // offsets 0, 4, 8 and 12, and only the first 2 bytes of splitLength's encoding fill
        // 16..17. Byte order is whatever fromInt produces.
        byte[] datas = new byte[18];

        System.arraycopy(ByteUtil.fromInt(datLen), 0, datas, 0, 4); //datLen
        System.arraycopy(ByteUtil.fromInt(crc16), 0, datas, 0 + 4, 4);//crc16
        System.arraycopy(ByteUtil.fromInt(centerMode), 0, datas, 0 + 4 + 4, 4);//mode
        System.arraycopy(ByteUtil.fromInt(flash), 0, datas, 0 + 4 + 4 + 4, 4);//flash
        System.arraycopy(ByteUtil.fromInt(splitLength), 0, datas, 0 + 4 + 4 + 4 + 4, 2);//split

        sendSingleData(0x7E01, datas, 2, bleDataResponse);
    }

    /**
     * 获取文件数量
     */
    public void getFileCount(BleDataResponse bleDataResponse) {
        // A single zero byte is the whole request.
        sendSingleData(0x0705, new byte[1], 2, bleDataResponse);
    }

    /**
     * 获取文件列表
     */
    public void getFileList(int start, int count, BleDataResponse bleDataResponse) {
        byte[] datas = new byte[4];
        // start and count each use the first 2 bytes of their ByteUtil.fromInt encoding.
        System.arraycopy(ByteUtil.fromInt(start), 0, datas, 0, 2);
        System.arraycopy(ByteUtil.fromInt(count), 0, datas, 2, 2);
        sendSingleData(0x0706, datas, 2, bleDataResponse);
    }

    /**
     * 获取文件数据
     *
     * @param fileName 文件名，取前16字节
     * @param offset   偏移
     */
    public void getFileData(String fileName, int offset, BleDataResponse bleDataResponse) {
        try {
            byte[] datas = new byte[20];
            // Copies exactly 16 bytes, so the UTF-8 name must be at least 16 bytes or arraycopy
            // throws IndexOutOfBoundsException, and bytes past 16 are dropped; offset fills 16..19
            // from fromInt.
            System.arraycopy(fileName.getBytes("UTF-8"), 0, datas, 0, 16);
            System.arraycopy(ByteUtil.fromInt(offset), 0, datas, 16, 4);
            sendSingleData(0x0707, datas, 2, bleDataResponse);
        } catch (UnsupportedEncodingException e) {
            // The encoding failure is rethrown unchecked instead of being printed and swallowed as
            // elsewhere in this class.
            throw new RuntimeException(e);
        }
    }

    /**
     * 开始自定义数据同步
     */
    public void startCustomizeDataSync(int type, BleDataResponse bleDataResponse) {
        byte[] datas = new byte[3];
        // Byte 0 is the operation on command 0x0D75: 0x01 starts a sync here, and 0x03 deletes in
        // deleteCustomizeData.
        datas[0] = 0x01;
        datas[1] = (byte) type;
        datas[2] = 0x01;
        sendSingleData(0x0D75, datas, 2, bleDataResponse);
    }

    /**
     * 删除自定义数据
     */
    public void deleteCustomizeData(int type, int value, BleDataResponse bleDataResponse) {
        byte[] datas = new byte[3];
        datas[0] = 0x03;
        datas[1] = (byte) type;
        datas[2] = (byte) value;
        sendSingleData(0x0D75, datas, 2, bleDataResponse);
    }

    /**
     * 获取自定义CGM数据
     */
    public void getCustomizeCGM(BleDataResponse bleDataResponse) {
        byte[] datas = new byte[1];
        datas[0] = 0x01;
        sendSingleData(0x0D01, datas, 2, bleDataResponse);
    }

    /**
     * UI 升级过程中、存储文件block块
     *
     * @param datas  文件内容
     */
    public void otaUIBlock(byte[] datas, BleDataResponse bleDataResponse) {
        // datas is queued as the whole payload, with no length check here.
        sendSingleData(0x7E02, datas, 2, bleDataResponse);
    }


    /**
     * UI 升级，block 包处理结果
     */
    public void otaUIBlockCheck(int bool, int size, int seqNo, BleDataResponse bleDataResponse) {
        byte[] datas = new byte[8];
        // bool fills 4 bytes, while size and seqNo each use the first 2 bytes of their fromInt
        // encoding.
        System.arraycopy(ByteUtil.fromInt(bool), 0, datas, 0, 4);
        System.arraycopy(ByteUtil.fromInt(size), 0, datas, 4, 2);
        System.arraycopy(ByteUtil.fromInt(seqNo), 0, datas, 6, 2);

        sendSingleData(0x7E03, datas, 2, bleDataResponse);
    }

    /**
     * 获取历史数据
     *
     * @param infoType 数据类型
     */
    public void healthHistoryData(int infoType, BleDataResponse bleDataResponse) {
        // infoType itself becomes the dataType, sent in group 0x03 with an empty payload;
        // deleteHealthHistoryData sends the same pair with payload 0x02.
        sendDataType2Device(infoType, 0x03, new byte[0], 2, bleDataResponse);
    }

    /**
     * 删除历史数据
     *
     * @param infoType 数据类型
     */
    public void deleteHealthHistoryData(int infoType, BleDataResponse bleDataResponse) {
        byte[] data = new byte[1];
        data[0] = (byte) 0x02;
        sendDataType2Device(infoType, 0x03, data, 2, bleDataResponse);
    }

    /**
     * Holds a service UUID and the characteristic list built by service(); both are set once in
     * the constructor and only read afterwards, and the list reference is stored as given.
     */
    public static class BleService {
        private UUID uuid;
        private List<BleChars> chars;

        //create bleservice
        public BleService(UUID uuid, List<BleChars> chars) {
            this.uuid = uuid;
            this.chars = chars;
        }

        public UUID getUuid() {
            return uuid;
        }

        public List<BleChars> getChars() {
            return chars;
        }
    }

    /**
     * One characteristic: a text label, its UUID and a BleCharType, all fixed at construction.
     */
    public static class BleChars {

        //read write
        public enum BleCharType {
            WRITE_CMD, NOTIFY_CMD, READ, READ_WRITE
        }

        //service type
        public enum BleServiceType {
            MANUFACTURER_INFO, DEVICE_MODEL_INFO, SERIAL_NUMBER_INFO
        }

        private String description;

        private UUID uuid;

        private BleCharType type;

        public BleChars(String description, UUID uuid, BleCharType properties) {
            this.description = description;
            this.uuid = uuid;
            this.type = properties;
        }

        public String getDescription() {
            return description;
        }

        public UUID getUuid() {
            return uuid;
        }

        public BleCharType getType() {
            return type;
        }
    }
}
