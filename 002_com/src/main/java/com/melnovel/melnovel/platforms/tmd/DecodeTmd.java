/*
 * Decodes one received frame into a key-value map and a CmdType, then passes the map to the
 * callback given to execute. Byte 3 is read as the frame type and byte 4 as a status code. Frame
 * types 32, 33, 34 and 36 are handled directly. Every other frame is routed by
 * LocalCheckEnum.fromCode(status) to a per-check branch, which then switches on the unsigned frame
 * type. cmdType is shared state that only execute sets, so getCmdType is meaningful only after
 * execute. A history-record frame builds a second DecodeTmd from getPayload and decodes it
 * recursively, and it publishes the combined map through Notify before the outer callback receives
 * the same map.
 */
package com.melnovel.melnovel.platforms.tmd;

import com.melnovel.melnovel.core.abstracts.Device;
import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.LocalCheckEnum;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.Check;
import com.melnovel.melnovel.core.models.ErrorObj;
import com.melnovel.melnovel.core.models.HistoryOverview;
import com.melnovel.melnovel.core.models.KV;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.tools.ByteTool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import com.melnovel.melnovel.core.interfaces.ResultCallback;

import com.melnovel.melnovel.core.abstracts.BleCommand;

/**
 * Each instance decodes the single frame it was built with. execute builds a new map on every call
 * but overwrites cmdType, so getCmdType reports whatever the most recent call decided.
 */
public class DecodeTmd extends BleCommand {

    /**
     * The constructor stores the caller's array reference as given, so execute sees any later
     * changes the caller makes to that array.
     */
    public final byte[] data;
    /**
     * Stays unknown when no branch recognises the frame, for example an Ox frame type other than
     * 129, 135 or 136, or an unrecognised check with an empty inner branch.
     */
    public CmdType cmdType = CmdType.unknown;
    /**
     * Passed on to the nested history decode and to the BleHistoryData sent through Notify.
     */
    public final Device device;

    /**
     * No lengths are checked here or in execute. Every branch reads fixed indexes, so the frame
     * must reach the highest index its branch reads; the Pb 212 result frame, for example, needs
     * at least 21 bytes.
     */
    public DecodeTmd(Device device, byte[] data) {
        this.data = data;
        this.device = device;
    }


    /**
     * Returns the value left by the last execute call. Before any call it is unknown.
     */
    @Override
    public final CmdType getCmdType() {
        return cmdType;
    }

    @Override
    public final void execute(ResultCallback callback) {
        // Kept signed. The four direct comparisons below use values under 128, so they match
        // as-is. The per-check switches mask with 255 so that frame types of 128 and above, such
        // as 136, match their cases.
        byte frameType = data[3];
        // Masked to 0..255. It is used only to pick the check type here and to fill byte 4 of the
        // synthetic history frame.
        final int status = data[4] & 0xff;
        var map = new HashMap<String, Object>();
        if (frameType == 32) {
            cmdType = CmdType.battery;
            // data[5] is stringified without masking, so the battery text is the signed byte
            // value.
            map.put("battery", String.valueOf(data[5]));
        } else if (frameType == 36) {
            cmdType = CmdType.timing;
            // A time-sync reply reads nothing past byte 4 and always reports the same fixed
            // success object.
            map.putAll(new ErrorObj(0, "校时成功", "校时成功").toMap());
        } else if (frameType == 33) {
            cmdType = CmdType.history;
            // The user count is a signed byte. A value of 0 or a negative value skips the loop and
            // leaves an empty overview list.
            var user = data[5];
            var historyOv = new ArrayList<HistoryOverview>();
            // The second bound keeps index 9 + 2*i inside the frame, so a short frame yields fewer
            // entries than the count claims. Entries overlap: user 0 reads first from bytes 6-7
            // and last from bytes 8-9, and user 1 reads first from bytes 8-9. Each user's first
            // value is therefore the previous user's last value.
            for (int i = 0; i < user && 9 + 2 * i < data.length; i++) {
                var first = ByteTool.highLow(data[7 + 2 * i], data[6 + 2 * i]);
                var last = ByteTool.highLow(data[9 + 2 * i], data[8 + 2 * i]);
                HistoryOverview overview = new HistoryOverview("用户 " + i, first, last);
                historyOv.add(overview);
            }
            map.put("historyOV", historyOv);
        } else if (frameType == 34) {
            cmdType = CmdType.history;
            // The user label is built from the signed byte data[5].
            map.put("machine_user", "用户 " + data[5]);
            map.put("history_index", ByteTool.highLow(data[7], data[6]));
            Calendar calendar = Calendar.getInstance();
            // The year is always taken from the current clock, not from the frame. The month byte
            // is one-based and clamped at 0, so data[9] = 3 gives Calendar month 2 (March) and
            // data[9] = 0 gives month 0. Day, hour, minute and second are passed as signed bytes.
            calendar.set(Calendar.getInstance().get(Calendar.YEAR), Math.max(data[9] - 1, 0), data[10], data[11], data[12], data[13]);
            calendar.set(Calendar.MILLISECOND, 0);
            // 转时间戳（秒级）
            long timestamp = calendar.getTimeInMillis() / 1000;
            // Consumers must read this key with the exact spelling used here.
            map.put("history_timestrmp", timestamp);

            // Builds a synthetic frame so the per-check decoder can interpret the measurement that
            // rides along with the history record.
            try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
                // Index 3 holds -120, which is 136 after masking with 255, so the nested decode
                // takes each check's 136 branch. Index 4 copies this frame's status, so the same
                // check is selected. The payload then starts at index 5, where the result branches
                // begin reading.
                outputStream.write(new byte[]{-86, 85, 12, -120, data[4]});
                outputStream.write(this.getPayload());
                // This nested instance has its own cmdType, so this outer instance keeps the
                // history type regardless of what the nested decode sets.
                var checkHistory = new DecodeTmd(this.device, outputStream.toByteArray());
                // The nested execute invokes this callback before it returns. The notification is
                // therefore sent while the outer map is still being filled, and before the outer
                // callback at the end of execute.
                checkHistory.execute(new ResultCallback() {
                    @Override
                    public void onResult(HashMap res) {
                        // res is the nested decode's map, stored whole under check_data.
                        map.put("check_data", res);
                        // This local named data shadows the frame field. It wraps the outer map as
                        // a one-element list for the notification.
                        var data = new NotifyResp.BleHistoryData<>(device, new Check("历史记录",0xf3), Arrays.asList(new Map[]{map}));
                        var resp = new NotifyResp<>(true, "获取成功", NotifyType.testHistory, data);
                        Notify.getSingle().onNext(resp);
                    }
                });
            } catch (IOException e) {
                // ByteArrayOutputStream writes do not fail in practice, but the checked exception
                // from write and close is rethrown unchecked.
                throw new RuntimeException(e);
            }
        } else {
            // Every frame type other than the four above is interpreted by the check that the
            // status byte selects. The inner switches then test the frame type as 0..255.
            var checkEnum = LocalCheckEnum.fromCode(status);
            switch (checkEnum) {
                case Bp -> {
                    var check = LocalCheckEnum.Bp;
                    map.put("check", check.getZhName());
                    map.put("checkCode", String.valueOf(check.getCode()));
                    switch (frameType & 255) {
                        case 135 -> {
                            cmdType = CmdType.countDown;
                            // Pressure is a two-byte value, passed to ByteTool.highLow with the
                            // higher index first (bytes 6 and 5). The heart value is masked to
                            // 0..255.
                            map.put("press", String.valueOf(ByteTool.highLow(data[6], data[5])));
                            map.put("heart", String.valueOf(data[7] & 255));
                        }
                        case 136 -> {
                            // The four result bytes are added as signed values. A sum of zero
                            // marks an error frame, and its code is the signed data[5].
                            if (data[6] + data[7] + data[8] + data[9] == 0) {
                                cmdType = CmdType.error;
                                map.putAll(ErrorTmd.errorMap(checkEnum, (int) data[5]));
                            } else {
                                cmdType = CmdType.result;
                                map.putAll(new HashMap<String, String>() {{
                                    put("systolic", String.valueOf(ByteTool.highLow(data[6], data[5])));
                                    put("diastolic", String.valueOf(data[7] & 255));
                                    put("pulse", String.valueOf(data[8] & 255));
                                    // True only when data[9] is exactly 1. Any other value reports
                                    // false.
                                    put("heartAnomaly", String.valueOf(1 == data[9]));
                                }});
                            }
                        }
                        default -> {
                        }
                    }
                }
                case Gh -> {//糖化
                    var check = LocalCheckEnum.Gh;
                    map.put("check", check.getZhName());
                    map.put("checkCode", String.valueOf(check.getCode()));
                    switch (frameType & 255) {
                        // Frame types 129 and 131 both mean the measurement started, and they add
                        // no fields beyond the check name and code.
                        case 129, 131 -> {
                            cmdType = CmdType.start;
                        }
                        case 135 -> {
                            cmdType = CmdType.countDown;
                            map.put("value", String.valueOf(data[5] & 255));
                        }
                        case 134 -> {
                            cmdType = CmdType.result;
                            // result
                            Float ngsp = ByteBuffer.wrap(new byte[]{data[8], data[7], data[6], data[5]}).getFloat();
                            Float ifcc = ByteBuffer.wrap(new byte[]{data[12], data[11], data[10], data[9]}).getFloat();
                            map.put("ngsp", ngsp.toString());
                            map.put("ifcc", ifcc.toString());
                        }
                        case 132 -> {
                            cmdType = CmdType.pwd;
                            // Any code longer than four digits loses its first character, so 12345
                            // becomes "2345". Codes of four digits or fewer are kept as they are.
                            var code = ByteTool.highLow(data[7], data[6]).toString();
                            if (code.length() > 4) {
                                code = code.substring(1);
                            }
                            map.put("code", code);
                        }
                        case 12 -> {
                            cmdType = CmdType.message;
                            // The message is looked up by the unsigned data[5].
                            map.putAll(MessageTmd.messageMap(checkEnum, data[5] & 255));
                        }
                        default -> {
                        }
                    }
                }
                case Ch -> {
                    var check = LocalCheckEnum.Ch;
                    map.put("check", check.getZhName());
                    map.put("checkCode", String.valueOf(check.getCode()));
                    switch (frameType & 255) {
                        case 138 -> {
                            cmdType = CmdType.thp_result;
                            // The temperature is the raw two-byte value from bytes 5-6 with no
                            // scaling.
                            map.put("temp", String.valueOf(ByteTool.highLow(data[6], data[5])));
                        }
                        case 129 ->
                                cmdType = CmdType.start;
                        case 132 -> {
                            // Any other flag returns straight out of execute, so the callback is
                            // never called for that frame and cmdType stays as it was.
                            if (data[5] != 48) {
                                return;
                            }
                            cmdType = CmdType.pwd;
                            // The name is built from bytes 3 through 7, so it includes the frame
                            // type and status bytes, then trimmed of surrounding whitespace.
                            var name = new String(Arrays.copyOfRange(data, 3, 8), StandardCharsets.UTF_8).trim();
                            map.put("code", String.valueOf(ByteTool.highLow(data[7], data[6])));
                            map.put("stripName", name);
                        }
                        case 137 -> {
                            var c = data[5] & 255;
                            // Codes 154 and above are errors and lower codes are messages. Both
                            // are described by ErrorTmd.errorMap.
                            if (c >= 154) {
                                cmdType = CmdType.error;
                            } else {
                                cmdType = CmdType.message;
                            }
                            map.putAll(ErrorTmd.errorMap(checkEnum, c));
                        }
                        case 136 -> {
                            cmdType = CmdType.result;
                            // 结果区为小端：浮点值、卡条类型、单位、16 字节卡条名称
                            ByteBuffer buffer = ByteBuffer.wrap(Arrays.copyOfRange(data, 25, 61));
                            buffer.order(ByteOrder.LITTLE_ENDIAN);
                            double value = buffer.getFloat();
                            int strip = buffer.get();
                            int unit = buffer.get();
                            byte[] nameBytes = new byte[16];
                            buffer.get(nameBytes);
                            var name = new String(nameBytes, StandardCharsets.UTF_8).trim();
                            map.put("value", String.valueOf(value));
                            // The key carries the signed unit code, while the label is always
                            // mg/dL whatever the code.
                            map.put("unit", new KV(String.valueOf(unit), "mg/dL", ""));
                            map.put("strip", String.valueOf(strip));
                            map.put("stripName", name);
                        }
                        default -> {
                        }
                    }
                }
                // To and Tot share this branch. The name always comes from To, but the code below
                // reflects whichever of the two the status selected.
                case To, Tot -> {
                    var check = LocalCheckEnum.To;
                    map.put("check", check.getZhName());
                    map.put("checkCode", String.valueOf(checkEnum == LocalCheckEnum.To ? check.getCode() : LocalCheckEnum.Tot.getCode()));
                    // Indexed by the strip-type byte. Index 0 is empty and indexes 1-3 are names.
                    var units = Arrays.asList("", "尿酸", "血酮", "血糖");
                    // The keys are strip codes in decimal: 16, 64 and 80. A code not listed yields
                    // null, and that null is stored in the map.
                    final Map<Integer, String> stripName = Map.of(0x10, "血糖", 0x40, "尿酸", 0x50, "血酮");
                    switch (frameType & 255) {
                        case 128 -> cmdType = CmdType.wakeup;
                        case 129 ->
                                cmdType = CmdType.start;
                        case 131 -> {
                            var p5 = data[5];
                            var p6 = data[6];
                            var p7 = data[7];
                            var p8 = data[8];
                            // Unlike the Gh rule, only a code of exactly four digits is trimmed,
                            // so "1234" becomes "234" while "12345" is kept.
                            var code = ByteTool.highLow(p6, p5).toString();
                            if (code.length() == 4) {
                                code = code.substring(1);
                            }
                            map.put("code", code);
                            // When p8 is 1, p7 is a strip-type index. Above 3, the break leaves
                            // the switch before join is set.
                            if (p8 == 1) {
                                int stripType = p7;
                                if (stripType > 3) {
                                    cmdType = CmdType.unknown;
                                    break;
                                } else {
                                    // The two lookups agree. For example, p7 = 1 gives strip "64"
                                    // and the name units[1], which is the same name stringStrip
                                    // maps 0x40 to; p7 = 3 gives "16", the 0x10 name.
                                    map.put("strip", Arrays.asList("", "64", "80", "16").get(p7));
                                    map.put("stripName", p7 > 3 ? "QC卡" : units.get(p7));
                                }
                            } else {
                                // Otherwise p8 is itself the strip code. A code of 0 reports error
                                // 0x17, and p7 equal to 1 reports error 0x18. Both checks break
                                // out before join.
                                map.put("strip", String.valueOf(p8));
                                map.put("stripName", stripName.get((int) p8));
                                if (p8 == 0) {
                                    cmdType = CmdType.error;
                                    map.putAll(ErrorTmd.errorMap(checkEnum, 0x17));
                                    break;
                                } else if (p7 == 1) {
                                    cmdType = CmdType.error;
                                    map.putAll(ErrorTmd.errorMap(checkEnum, 0x18));
                                    break;
                                }
                            }
                            // Join is reached only when none of the breaks above ran.
                            cmdType = CmdType.join;
                        }
                        case 141 -> {
                            cmdType = CmdType.pwd;
                            // When byte 2 exceeds 7, only two exact byte patterns are accepted.
                            // Each one relabels the frame as a Gh or a Bf check, and any other
                            // pattern falls to unknown.
                            if (data[2] > 0x7) {
                                if (data[2] == 0x35 && data[5] == -44) {
                                    var deviceCheck = LocalCheckEnum.Gh;
                                    map.put("check", deviceCheck.getZhName());
                                    map.put("checkCode", String.valueOf(deviceCheck.getCode()));
                                    map.put("code", String.valueOf(ByteTool.highLow(data[7], data[6])));
                                } else if (data[2] == 0x4d && data[5] == 32 && data[6] == 0 && data[7] == 0 && data[8] == 0 && data[9] == (byte) 0xc0) {
                                    var deviceCheck = LocalCheckEnum.Bf;
                                    map.put("check", deviceCheck.getZhName());
                                    map.put("checkCode", String.valueOf(deviceCheck.getCode()));
                                    // For this layout the code comes from bytes 24-25. Longer
                                    // codes keep only their last four digits, so 12345 becomes
                                    // "2345".
                                    var code = String.valueOf(ByteTool.highLow(data[25], data[24]));
                                    if (code.length() > 4) {
                                        code = code.substring(code.length() - 4);
                                    }
                                    map.put("code", code);
                                } else cmdType = CmdType.unknown;
                            } else {
                                // In the short layout the strip code defaults to 16 and becomes 64
                                // for type 1 or 80 for type 2. These values are exactly the
                                // stripName keys, so the name lookup always finds an entry here.
                                map.put("code", String.valueOf(ByteTool.highLow(data[6], data[5])));
                                var stripType = data[7];
                                int strip = 16;
                                if (stripType == 1) strip = 64;
                                else if (stripType == 2) strip = 80;
                                map.put("strip", String.valueOf(strip));
                                map.put("stripName", stripName.get(strip));
                            }
                        }
                        case 137 -> {
                            cmdType = CmdType.pullOut;
                            // The strip byte is signed and has no range check. A value not in
                            // stripName stores a null name.
                            map.put("strip", String.valueOf(data[5]));
                            map.put("stripName", stripName.get((int) data[5]));
                        }
                        case 135 -> {
                            // The countdown value and the strip code both come from signed bytes.
                            map.put("value", String.valueOf(data[5]));
                            map.put("strip", String.valueOf(data[6]));
                            map.put("stripName", stripName.get((int) data[6]));
                            cmdType = CmdType.countDown;
                        }
                        case 136 -> {
                            cmdType = CmdType.result;
                            var strip = data[12];
                            // Raw reading from bytes 7-8. For strip 0x40 it is divided by 100 and
                            // multiplied by 60, so 500 gives 300.0. For 0x50 it is divided by 104,
                            // so 1040 gives 10.0. Any other strip is divided by 18, so 1800 gives
                            // 100.0.
                            var t = ByteTool.highLow(data[8], data[7]).intValue();
                            Double xt;
                            if (strip == 0x40) {//尿酸
                                xt = t / 100d * 60d;
                            } else {
                                if (strip == 0x50) {
                                    xt = t / 10d / 10.4d;
                                } else {
                                    xt = t / 18d;
                                }
                            }
                            // result
                            map.put("code", String.valueOf(ByteTool.highLow(data[6], data[5])));
                            map.put("value", String.valueOf(xt));
                            // The temperature is reported raw from bytes 9-10 with no scaling.
                            map.put("temp", String.valueOf(ByteTool.highLow(data[10], data[9])));
                            map.put("strip", String.valueOf(strip));
                            map.put("stripName", stripName.get((int) data[12]));
                        }
                        case 139 -> {
                            map.put("strip", String.valueOf(data[8]));
                            map.put("stripName", stripName.get((int) data[8]));
                            // The error code is the signed data[7], and data[8] names the strip.
                            map.putAll(ErrorTmd.errorMap(checkEnum, (int) data[7]));
                            cmdType = CmdType.error;
                        }
                        default -> {
                        }
                    }
                }
                case Pb -> {//肺活量
                    var check = LocalCheckEnum.Pb;
                    map.put("check", check.getZhName());
                    map.put("checkCode", String.valueOf(check.getCode()));
                    switch (frameType & 255) {
                        case 129 ->
                                cmdType = CmdType.start;
                        case 212 -> {
                            cmdType = CmdType.result;
                            // result
                            map.put("fvc", String.valueOf(ByteTool.highLow(data[6], data[5]).doubleValue() / 100));
                            map.put("fev1", String.valueOf(ByteTool.highLow(data[8], data[7]).doubleValue() / 100));
                            map.put("fev1Fvc", String.valueOf(ByteTool.highLow(data[10], data[9]).doubleValue() / 10));
                            map.put("pef", String.valueOf(ByteTool.highLow(data[12], data[11]).doubleValue() / 100));
                            map.put("fef25", String.valueOf(ByteTool.highLow(data[14], data[13]).doubleValue() / 100));
                            map.put("fef50", String.valueOf(ByteTool.highLow(data[16], data[15]).doubleValue() / 100));
                            map.put("fef75", String.valueOf(ByteTool.highLow(data[18], data[17]).doubleValue() / 100));
                            map.put("fef2575", String.valueOf(ByteTool.highLow(data[20], data[19]).doubleValue() / 100));
                        }
                        case 213, 214 -> {
                            final byte[] PACK_HEAD = new byte[]{(byte) 0xAA, (byte) 0x55};
                            // Splits the buffer at each PACK_HEAD occurrence. The first element
                            // returned is dropped, and every remaining element is treated as one
                            // sub-packet.
                            ArrayList<byte[]> datas = ByteTool.splitWithPrefix(data, PACK_HEAD);
                            datas.remove(0);
                            var points = new ArrayList<Integer>();
                            var times = new ArrayList<Integer>();
                            var speeds = new ArrayList<Double>();
                            var capacities = new ArrayList<Double>();
                            for (byte[] value : datas) {
                                // Only 16-byte sub-packets count. Those whose byte 3 is 0xd5 are
                                // skipped, so all four lists stay the same length and in the same
                                // order.
                                if (value.length == 16) {
                                    if (value[3] == (byte) 0xd5) {
                                        continue;
                                    }
                                    var v = ByteTool.highLow(value[6], value[5]);
                                    // A 24-bit value from bytes 7-9, with byte 9 as the high byte,
                                    // divided by 10000 as an integer. For example, 25000 gives 2.
                                    var t = ((value[9] & 255) << 16 | (value[8] & 255) << 8 | (value[7] & 255)) / 10000;
                                    var s = ByteTool.highLow(value[11], value[10]).doubleValue() / 1000;
                                    var c = ByteTool.highLow(value[13], value[12]).doubleValue() / 1000;
                                    times.add(t);
                                    speeds.add(s);
                                    capacities.add(c);
                                    points.add(v);
                                }
                            }
                            cmdType = CmdType.points_result;
                            // Each series is emitted as one comma-joined string. Index n in every
                            // string belongs to the same sub-packet.
                            map.put("times", times.stream().map(String::valueOf).collect(Collectors.joining(",")));
                            map.put("speed", speeds.stream().map(String::valueOf).collect(Collectors.joining(",")));
                            map.put("capacity", capacities.stream().map(String::valueOf).collect(Collectors.joining(",")));
                            map.put("point", points.stream().map(String::valueOf).collect(Collectors.joining(",")));

                        }
                        case 156 -> {
                            cmdType = CmdType.standard;
                            // Same positions and scaling as the 212 result, except that the ratio
                            // field moves to bytes 11-12 and pef to bytes 9-10.
                            map.put("fvcPredict", String.valueOf(ByteTool.highLow(data[6], data[5]).doubleValue() / 100));
                            map.put("fev1Predict", String.valueOf(ByteTool.highLow(data[8], data[7]).doubleValue() / 100)); //7-8
                            map.put("pefPredict", String.valueOf(ByteTool.highLow(data[10], data[9]).doubleValue() / 100)); //9-10
                            map.put("fev1FvcPredict", String.valueOf(ByteTool.highLow(data[12], data[11]).doubleValue() / 10)); //11-12
                            map.put("fef25Predict", String.valueOf(ByteTool.highLow(data[14], data[13]).doubleValue() / 100)); //13-14
                            map.put("fef50Predict", String.valueOf(ByteTool.highLow(data[16], data[15]).doubleValue() / 100)); //15-16
                            map.put("fef75Predict", String.valueOf(ByteTool.highLow(data[18], data[17]).doubleValue() / 100)); //17-18
                            map.put("fef2575Predict", String.valueOf(ByteTool.highLow(data[20], data[19]).doubleValue() / 100)); //19-20

                        }
                        case 155 -> {//温湿度和气压
                            cmdType = CmdType.thp_result;
                            // result
                            map.put("temp", String.valueOf(ByteTool.highLow(data[6], data[5]).doubleValue() / 10));
                            map.put("humidity", String.valueOf(ByteTool.highLow(data[8], data[7]).doubleValue() / 10));
                            map.put("pressure", String.valueOf(ByteTool.highLow(data[10], data[9]).doubleValue() / 10));
                        }
                        default -> {
                        }
                    }
                }
                case Ox -> {//血氧
                    var check = LocalCheckEnum.Ox;
                    map.put("check", check.getZhName());
                    map.put("checkCode", String.valueOf(check.getCode()));

                    switch (frameType & 255) {

                        // This switch has no default, so any other frame type carries only the
                        // check name and code, with cmdType left as it was.
                        case 129 -> cmdType = CmdType.start;


                        case 135 -> {

                            cmdType = CmdType.message;
                            var wave_data = data[6] & 255;
                            // 0-255
                            if (wave_data > 255) {
                                wave_data = 255;
                            }
                            map.put("wave_data", String.valueOf(wave_data));
                            var heart_beat = data[7] & 255;
                            // Heart-beat values above 40 are capped at 40, so 55 is reported as
                            // 40.
                            if (heart_beat > 40) {
                                heart_beat = 40;
                            }
                            map.put("heart_beat", String.valueOf(heart_beat));
                        }
                        case 136 -> {
                            cmdType = CmdType.result;
                            // result
                            map.put("spoz", String.valueOf(data[9] & 255));
                            map.put("prBpm", String.valueOf(data[8] & 255));
                            map.put("pi", String.valueOf(ByteTool.highLow(data[7], data[6]).doubleValue() / 10));
                        }
                    }
                }
                case Bf -> {
                    var check = LocalCheckEnum.Bf;
                    map.put("check", check.getZhName());
                    map.put("checkCode", String.valueOf(check.getCode()));
                    switch (frameType & 255) {
                        case 129 ->
                                cmdType = CmdType.start;
                        case 132 -> {
                            cmdType = CmdType.pwd;
                            // Flag 33 reports only a code index, 48 carries the code, 32 is a
                            // message with ErrorTmd code 6, and any other flag leaves the frame
                            // unknown.
                            var flag = data[5];
                            if (flag == 33) {
                                map.put("codeIndex", "2");
                            } else if (flag == 48) {
                                var code = ByteTool.highLow(data[7], data[6]).toString();
                                // Codes longer than four digits lose their first character, the
                                // same rule the Gh branch uses.
                                if (code.length() > 4) {
                                    code = code.substring(1);
                                }
                                map.put("codeIndex", "");
                                map.put("code", code);
                            } else if (flag == 32) {
                                cmdType = CmdType.message;
                                map.putAll(ErrorTmd.errorMap(checkEnum, 6));
                            } else {
                                cmdType = CmdType.unknown;
                            }
                        }
                        case 133 -> {
                            map.putAll(ErrorTmd.errorMap(checkEnum, data[5] & 255));
                            cmdType = CmdType.message;
                        }
                        case 134 -> {
                            // Decoded only when byte 2 is 11. Otherwise the map carries just the
                            // check name and code, and cmdType stays as it was.
                            if (data[2] == 11) {
                                var c = data[5] & 255;
                                if (c == 3) {
                                    cmdType = CmdType.error;
                                } else {
                                    cmdType = CmdType.message;
                                }
                                map.putAll(MessageTmd.messageMap(checkEnum, c));
                            }
                        }
                        case 135 -> {
                            var c = data[5] & 255;
                            // Codes 252-255 are errors, 250 and 251 are messages, and everything
                            // below 250 is a countdown value.
                            if (c > 251) {
                                map.putAll(ErrorTmd.errorMap(checkEnum, c));
                                cmdType = CmdType.error;
                            } else if (c == 250 || c == 251) {
                                cmdType = CmdType.message;
                                map.putAll(ErrorTmd.errorMap(checkEnum, c));
                            } else {
                                cmdType = CmdType.countDown;
                                map.put("value", String.valueOf(c));
                            }
                        }
                        case 136 -> {
                            cmdType = CmdType.result;
                            // Index 0 is both the label for code 0 and the fallback for any unit
                            // code above 3.
                            var units = new String[]{"mg/dL", "mg/dL", "mmol/L", "g/L"};
                            String[] name = {"hdl", "tg", "tc", "tc_hdl", "ldl"};

                            var hdlUnit = data[5];
                            var tgUnit = data[6];
                            var tcUnit = data[7];
                            var tcHdlUnit = data[8];
                            var ldlUnit = data[9];

                            var unitCodes = new byte[]{hdlUnit, tgUnit, tcUnit, tcHdlUnit, ldlUnit};
                            var unitEntries = new ArrayList<HashMap<String, String>>();
                            for (int i = 0; i < 5; i++) {
                                var unitCode = unitCodes[i];
                                String unit;
                                // Masked first, so a unit byte of 0xFF counts as 255 and falls
                                // back to mg/dL instead of indexing with a negative number.
                                if ((unitCode & 255) > 3) {
                                    unit = units[0];
                                } else {
                                    unit = units[(unitCode & 255)];
                                }
                                var itemName = name[i];
                                var entry = new HashMap<String, String>();
                                entry.put("key", String.valueOf(unitCode & 255));
                                entry.put("value", unit);
                                entry.put("name", itemName);
                                unitEntries.add(entry);
                            }
                            map.put("units", unitEntries);
                            // Here highLow receives the lower index first (21 before 22), the
                            // opposite of most other fields, and each value is divided by 100.
                            map.put("hdl", String.valueOf(ByteTool.highLow(data[21], data[22]).doubleValue() / 100));
                            map.put("tg", String.valueOf(ByteTool.highLow(data[23], data[24]).doubleValue() / 100));
                            map.put("tc", String.valueOf(ByteTool.highLow(data[25], data[26]).doubleValue() / 100));
                            map.put("tc_hdl", String.valueOf(ByteTool.highLow(data[27], data[28]).doubleValue() / 100));
                            map.put("ldl", String.valueOf(ByteTool.highLow(data[29], data[30]).doubleValue() / 100));
                        }
                        case 137 -> {
                            map.putAll(ErrorTmd.errorMap(checkEnum, data[5] & 255));
                            cmdType = CmdType.error;
                        }
                        default -> {
                        }
                    }
                }
                case Tp -> {
                    var check = LocalCheckEnum.Tp;
                    map.put("check", check.getZhName());
                    map.put("checkCode", String.valueOf(check.getCode()));
                    switch (frameType & 255) {
                        case 129 ->
                                cmdType = CmdType.start;
                        case 128 -> {
                            cmdType = CmdType.result;
                            // result
                            map.put("check", check.getZhName());
                            // Bytes 5 and 6 are passed lower index first. raw keeps all 16 bits,
                            // so it can be compared with the error codes below.
                            Integer raw = ByteTool.highLow(data[5], data[6]);
                            // Bit 15 is cleared before dividing by 100, so raw 0x8E42 and raw
                            // 0x0E42 both become 36.5.
                            map.put("value", String.valueOf((raw & ~0x8000) / 100.0));

                            // 以下原始值表示测量出错
                            var errorCodes = Arrays.asList(0x4561, 0x4562, 0x5471, 0x5472, 0x5554, 0x5555);
                            // Error detection compares the unmasked raw value. An error frame
                            // still carries the computed value key, because error fields are added
                            // to the map rather than replacing it.
                            if (errorCodes.contains(raw)) {
                                cmdType = CmdType.error;
                                map.putAll(ErrorTmd.errorMap(checkEnum, raw));
                            }
                        }
                        default -> {
                        }
                    }
                }
                // Only the check name and code are reported. The frame type is ignored and cmdType
                // stays as it was.
                case DDevice -> {
                    var check = LocalCheckEnum.DDevice;
                    map.put("check", check.getZhName());
                    map.put("checkCode", String.valueOf(check.getCode()));
                }
                case Ub -> {//尿常规
                    var check = LocalCheckEnum.Ub;
                    map.put("check", check.getZhName());
                    map.put("checkCode", String.valueOf(check.getCode()));
                    switch (frameType & 255) {
                        case 10 -> {
                            cmdType = CmdType.message;
                            // The message code is the signed data[5], unlike the masked code used
                            // for frame 12.
                            map.putAll(MessageTmd.messageMap(checkEnum, (int) data[5]));
                        }
                        case 12 -> {
                            cmdType = CmdType.error;
                            map.putAll(ErrorTmd.errorMap(checkEnum, data[5] & 255));
                        }
                        case 129 ->
                                cmdType = CmdType.start;
                        case 135 -> {
                            cmdType = CmdType.countDown;
                            map.put("value", String.valueOf(data[5]));
                        }
                        case 136 -> {
                            cmdType = CmdType.result;
                            // result
                            map.put("leu", String.valueOf(data[5]));
                            map.put("nit", String.valueOf(data[6]));
                            map.put("ubg", String.valueOf(data[7]));
                            map.put("pro", String.valueOf(data[8]));
                            map.put("ph", String.valueOf(data[9]));
                            map.put("bld", String.valueOf(data[10]));
                            map.put("sg", String.valueOf(data[11]));
                            map.put("ket", String.valueOf(data[12]));
                            map.put("vc", String.valueOf(data[13]));
                            map.put("glu", String.valueOf(data[14]));
                            map.put("bil", String.valueOf(data[15]));
                            map.put("ma", String.valueOf(data[16]));
                            map.put("cr", String.valueOf(data[17]));
                            map.put("ca", String.valueOf(data[18]));
                        }
                        default -> {
                        }
                    }
                }
                // An unrecognised check yields an empty map with cmdType left unknown.
                default -> {
                }
            }
        }
        // Reached on every path except the Ch 132 early return. The history-record path arrives
        // here after its notification was already sent.
        callback.onResult(map);
    }

    // 历史记录附带的数据，长度由类型字节决定
    public final byte[] getPayload() {
        // Type 1 gives 8 bytes and type 15 gives 5, both copied from index 14. Any other type byte
        // yields an empty array.
        int len;
        var t = data[4];
        switch (t) {
            case 1 -> {
                len = 8;
            }
            case 15 -> {
                len = 5;
            }
            default -> {
                return new byte[0];
            }
        }
        // A frame too short to hold the whole payload also yields an empty array. For type 1 the
        // frame needs at least 22 bytes.
        if (data.length < 14 + len) {
            return new byte[0];
        }
        var buffer = new byte[len];
        // Returns a new array, so changing it does not affect the frame.
        System.arraycopy(data, 14, buffer, 0, len);
        return buffer;
    }
}
