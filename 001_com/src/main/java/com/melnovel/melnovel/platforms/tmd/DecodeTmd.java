/*
 * Turns one received device frame, held in `amount`, into a key/value map, sets `balance` to the
 * CmdType that classifies the frame, and hands the map to the supplied DecodeInterface callback.
 * Byte 3 selects the command and byte 4 the measurement kind, looked up through LocalCheckEnum.
 * The frame-wide commands 0x20, 0x21, 0x22 and 0x24 are handled before any per-kind switch. A
 * history record (0x22) is rebuilt into a second frame with amount() and the no-argument alpha(),
 * decoded by a fresh DecodeTmd, and sent out through Notify. Frames of the Pd kind are passed to
 * the shared DecodeMz in `cache`, whose result comes back through alpha(Map, DecodeInterface,
 * Object).
 */
package com.melnovel.melnovel.platforms.tmd;

import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.core.abstracts.Device;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.LocalCheckEnum;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.interfaces.DecodeInterface;
import com.melnovel.melnovel.core.models.Check;
import com.melnovel.melnovel.core.models.ErrorObj;
import com.melnovel.melnovel.core.models.HistoryOverview;
import com.melnovel.melnovel.core.models.KV;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.tools.ByteTool;
import com.melnovel.melnovel.platforms.mz.DecodeMz;
import com.melnovel.melnovel.protocols.ble.BleDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import melnovel.d;

/**
 * One instance is built around a single frame and its device; the decode methods read `amount`
 * directly and write `balance` as they go.
 */
public class DecodeTmd extends d {
    /**
     * Shared with every Pd frame this instance decodes. Its own `balance` is copied back in
     * alpha(Map, DecodeInterface, Object).
     */
    public final DecodeMz cache = new DecodeMz(true);

    /**
     * Stores the array reference itself, not a copy, so later writes to the caller's array change
     * what this instance decodes.
     */
    public DecodeTmd(Device alpha, byte[] amount) {
        this.amount = amount;
        this.alpha = alpha;
    }


    /**
     * Fills a fresh map from the frame and calls `balance` (the callback, not the field) once at
     * the end. Any early return skips the callback entirely, so a caller must not wait on it for
     * short or unrecognised frames. Every branch reads at most byte 5 without its own check, and
     * the 6-byte minimum covers that.
     */
    @Override
    public final void alpha(final DecodeInterface balance) {
        if (amount.length < 6) {
            return;
        }
        // The kind code is read unsigned. Zero means there is no kind, and decoding stops
        // silently. The local is reused later as scratch space in the Ch 0x89 branch.
        int unit = amount[4] & 0xFF;
        if (unit == 0){
            return;
        }

        // Filled by whichever branch runs and handed to the callback at the bottom. A branch that
        // returns early throws it away.
        Map<String, Object> map = new HashMap<>();
        //返回命令类型 电量
        if (amount[3] == (byte) 0x20) {
            this.balance = CmdType.battery;
            // The level is byte 5 as a signed Java byte in decimal text; for example, 0x5A gives
            // "90".
            String molarity = String.valueOf((amount[5]));
            map.put("battery", molarity);
        }
        //返回命令类型 校时
        else if (amount[3] == (byte) 0x24) {
            this.balance = CmdType.timing;
            // An acknowledgement frame carries no payload, so a fixed success object with code 0
            // is reported.
            ErrorObj errorObj = new ErrorObj(0, "校时成功", "校时成功");
            map.putAll(errorObj.toMap());
        }
        //返回命令类型 历史总览
        else if (amount[3] == (byte) 0x21) {
            this.balance = CmdType.history;
            // Byte 5 is the number of users. For user i, total reads bytes 6+2i and 7+2i and
            // latest reads 8+2i and 9+2i, with the higher-index byte passed first, so each user's
            // latest pair occupies the same bytes as the next user's total pair.
            int num = amount[5];
            List<HistoryOverview> overviews = new ArrayList<>();
            // The loop stops early when byte 9+2i is missing. With num 3 and a 12-byte frame, i=0
            // (9<12) and i=1 (11<12) are read, but i=2 (13) is not, so only two overviews are
            // produced.
            for (int i = 0; i < num && 9 + (i * 2) < amount.length; i++) {
                int total = ByteTool.highLow(amount[7 + (i * 2)], amount[6 + (i * 2)]);
                int latest = ByteTool.highLow(amount[9 + (i * 2)], amount[8 + (i * 2)]);
                // User labels are zero-based, because they come from the loop index.
                overviews.add(new HistoryOverview("用户 " + i, total, latest));
            }
            map.put("historyOV", overviews);
        }
        // 返回命令类型 历史数据
        else if (amount[3] == (byte) 0x22) {
            this.balance = CmdType.history;
            // Byte 14 is read below when the second frame is built, so at least 15 bytes are
            // required.
            if (shorterThan(15)) {
                return;
            }
            String machine = "用户 " + amount[5];
            map.put("machine_user", machine);
            // The record index comes from bytes 6 and 7, with byte 7 passed first, following the
            // same ordering as the other pairs in this branch.
            map.put("history_index", ByteTool.highLow(amount[7], amount[6]));
            Calendar calendar = Calendar.getInstance();
            // The frame has no year, so the current year is used. Byte 9 is a 1-based month made
            // 0-based, with 0 clamped to January. Bytes 10 to 13 give the day, hour, minute and
            // second. For example, 3,15,8,30,0 becomes 15 March, 08:30:00, in local time. The
            // default lenient Calendar rolls out-of-range fields into the next unit instead of
            // failing.
            calendar.set(Calendar.getInstance().get(Calendar.YEAR), Math.max(amount[9] - 1, 0),
                    amount[10], amount[11], amount[12], amount[13]
            );
            // Clearing milliseconds left over from getInstance() makes the division by 1000 give
            // whole epoch seconds.
            calendar.set(Calendar.MILLISECOND, 0);
            map.put("history_timestrmp", calendar.getTimeInMillis() / 1000);
            try {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // Builds a synthetic frame with header 0xAA 0x55, byte 14 as length byte 2, the
                // command from amount() (0x80 for kind 5, otherwise 0x88) and the same kind byte.
                // The payload from alpha() therefore starts at index 5, the offset every per-kind
                // branch reads from.
                outputStream.write(new byte[]{(byte) 0xAA, (byte) 0x55, amount[14], amount(), amount[4]});
                // alpha() returns an empty array for unsupported kinds or short frames. The nested
                // decoder then stops at its own length checks, its callback never runs, and no
                // notification is sent.
                outputStream.write(alpha());
                // A nested decoder is used so the record payload goes through the same per-kind
                // parsing as a live result. Its classification stays in the nested instance, and
                // this one keeps CmdType.history.
                new DecodeTmd(alpha, outputStream.toByteArray()).alpha(new DecodeInterface() {
                    @Override
                    public void alpha(Object balance) {
                        // Here `balance` is the nested decoder's map, shadowing the field of the
                        // same name.
                        map.put("check_data", balance);
                        // This map is also passed to the caller at the end of the outer method, so
                        // it reaches both the notification stream and the caller's callback. It
                        // holds check_data at that point only if the nested callback has already
                        // run.
                        Notify.getSingle().onNext(new NotifyResp<>(true,"获取成功", NotifyType.testHistory,
                                new NotifyResp.BleHistoryData<>(alpha, new Check("历史记录", 0xF3), Arrays.asList(map))));
                    }
                });
                // Closing a ByteArrayOutputStream has no effect. The bytes were already copied out
                // by toByteArray().
                outputStream.close();
            } catch (IOException e) {
                // Writing to a ByteArrayOutputStream through OutputStream's signature declares
                // IOException, so it is rethrown unchecked rather than declared on alpha.
                throw new RuntimeException(e);
            }
        } else {
            // The classification starts as unknown and stays that way when the command byte
            // matches no case below. The map still goes to the callback, holding only check and
            // checkCode.
            LocalCheckEnum checkdata = LocalCheckEnum.fromCode(unit);
            this.balance = CmdType.unknown;
            switch (checkdata) {
                //测量尿酸、血酮、血糖
                case To, Tot -> {
                    // To and Tot share the To display name. Only checkCode tells them apart.
                    map.put("check", LocalCheckEnum.To.getZhName());
                    map.put("checkCode", checkdata == LocalCheckEnum.To ? String.valueOf(LocalCheckEnum.To.getCode()) : String.valueOf(LocalCheckEnum.Tot.getCode()));
                    // Indexed by the strip index when byte 8 is 1. Index 0 is an empty name.
                    List<String> stripNames = Arrays.asList("", "尿酸", "血酮", "血糖");
                    // Keyed by the strip byte itself. Map.of returns null for any other key, and
                    // that null is stored in the HashMap as stripName.
                    Map<Integer, String> strip2Names = Map.of(0x10, "血糖", 0x40, "尿酸", 0x50, "血酮");
                    // The command byte is masked so that values of 0x80 and above compare as
                    // positive ints.
                    switch (amount[3] & 0xFF) {
                        case 0x80 -> this.balance = CmdType.wakeup;
                        case 0x81 -> this.balance = CmdType.start;
                        //校验条编码
                        case 0x83 -> {
                            // Bytes 5 to 8 are read, so at least 9 bytes are needed.
                            if (shorterThan(9)) return;
                            byte stripType = amount[8];
                            byte stripIndex = amount[7];
                            // A 4-digit code loses its first digit ("1234" becomes "234"). Codes
                            // of 3 or 5 digits pass through unchanged.
                            String code = String.valueOf(ByteTool.highLow(amount[6], amount[5]));
                            if (code.length() == 4) {
                                code = code.substring(1);
                            }
                            map.put("code", code);
                            // With type 1, indexes 1, 2 and 3 give strip "64", "80" and "16",
                            // which are the decimal forms of the strip2Names keys 0x40, 0x50 and
                            // 0x10, so both paths label the same strip the same way. An index
                            // outside 0 to 3 marks the frame unknown, and the break leaves the
                            // switch.
                            if (stripType == 1) {
                                if (stripIndex < 0 || stripIndex > 3) {
                                    this.balance = CmdType.unknown;
                                    break;
                                }
                                map.put("strip", Arrays.asList("", "64", "80", "16").get(stripIndex));
                                map.put("stripName", stripIndex > 3 ? "QC卡" : stripNames.get(stripIndex));
                            } else {
                                // For any other type the raw byte is the strip; for example, 0x40
                                // gives strip "64", with its name looked up in strip2Names.
                                map.put("strip", String.valueOf(stripType));
                                map.put("stripName", strip2Names.get((int) stripType));
                                // Type 0 and index 1 are reported as ErrorTmd codes 23 and 24. The
                                // break skips the join classification below.
                                if (stripType == 0) {
                                    this.balance = CmdType.error;
                                    map.putAll(ErrorTmd.alpha(checkdata, 23));
                                    break;
                                }
                                if (stripIndex == 1) {
                                    this.balance = CmdType.error;
                                    map.putAll(ErrorTmd.alpha(checkdata, 24));
                                    break;
                                }
                            }
                            // This is reached only when no error or unknown path broke out first.
                            this.balance = CmdType.join;
                        }
                        //滴血后返回结果
                        case 0x88 -> {
                            // Byte 12, the strip type that selects the scale, must be present.
                            if (shorterThan(13)) return;
                            this.balance = CmdType.result;
                            double value;
                            // The scale depends on strip byte 12. For a raw reading of 540, 0x40
                            // gives 540/100*60 ≈ 324, 0x50 gives 540/10/10.4 ≈ 5.19, and any other
                            // strip gives 540/18 = 30.0.
                            if (amount[12] == 0x40) value = ByteTool.highLow(amount[8], amount[7]).intValue() / 100.0 * 60;
                            else if (amount[12] == 0x50) value = ByteTool.highLow(amount[8], amount[7]).intValue() / 10.0 / 10.4;
                            else value = ByteTool.highLow(amount[8], amount[7]).intValue() / 18.0;

                            // Unlike the 0x83 branch, the code is not shortened here.
                            map.put("code", String.valueOf(ByteTool.highLow(amount[6], amount[5])));
                            map.put("value", String.valueOf(value));
                            // The temperature is the raw integer, with no scaling.
                            map.put("temp", String.valueOf(ByteTool.highLow(amount[10], amount[9])));
                            map.put("strip", String.valueOf((int) amount[12]));
                            map.put("stripName", strip2Names.get((int) amount[12]));
                        }
                        //检测计时
                        case 0x87 -> {
                            // Bytes 5 and 6 are read. The countdown value is byte 5 as a signed
                            // decimal.
                            if (shorterThan(7)) return;
                            map.put("value", String.valueOf(amount[5]));
                            map.put("strip", String.valueOf(amount[6]));
                            map.put("stripName", strip2Names.get((int) amount[6]));
                            this.balance = CmdType.countDown;
                        }
                        // 取出检测条
                        case 0x89 -> {
                            // There is no length check here: the 6-byte minimum at the top already
                            // guarantees byte 5.
                            map.put("strip", String.valueOf(amount[5]));
                            map.put("stripName", strip2Names.get((int) amount[5]));
                            this.balance = CmdType.pullOut;
                        }
                        //错误信息
                        case 0x8b -> {
                            if (shorterThan(9)) return;
                            map.put("strip", String.valueOf((int) amount[8]));
                            map.put("stripName", strip2Names.get((int) amount[8]));
                            // The error code is byte 7 taken signed, and its text comes from
                            // ErrorTmd.
                            map.putAll(ErrorTmd.alpha(checkdata, (int) amount[7]));
                            this.balance = CmdType.error;
                        }
                        //校验码
                        case 0x8d -> {
                            if (shorterThan(8)) return;
                            this.balance = CmdType.pwd;
                            int errorcode;
                            // A length byte above 7 marks one of two longer layouts, which the
                            // code recognises by their signature bytes. The frame is then
                            // relabelled as Gh or Bf, overwriting check and checkCode in the map.
                            // Any other long frame is marked unknown.
                            if (amount[2] > 7) {
                                errorcode = amount[2];
                                // Only the local checkdata changes here. The outer switch already
                                // chose To/Tot.
                                if (errorcode == 53 && amount[5] == (byte) 0xd4) {
                                    checkdata = LocalCheckEnum.Gh;
                                    map.put("check", checkdata.getZhName());
                                    map.put("checkCode", String.valueOf(checkdata.getCode()));
                                    String code = String.valueOf(ByteTool.highLow(amount[7], amount[6]));
                                    map.put("code", code);
                                } else if (errorcode == 0x4d && amount.length > 25 && amount[5] == 32 && amount[6] == 0 && amount[7] == 0 && amount[8] == 0 && amount[9] == (byte) 0xc0) {
                                    checkdata = LocalCheckEnum.Bf;
                                    map.put("check", checkdata.getZhName());
                                    map.put("checkCode", String.valueOf(checkdata.getCode()));
                                    String code = String.valueOf(ByteTool.highLow(amount[25], amount[24]));
                                    // Only the last four digits are kept; for example, "12345"
                                    // becomes "2345".
                                    if (code.length() > 4) {
                                        code = code.substring(code.length() - 4);
                                    }
                                    map.put("code", code);
                                } else {
                                    this.balance = CmdType.unknown;
                                    break;
                                }
                                // This break skips the standard-layout code and strip below.
                                break;
                            }
                            // In the standard layout, bytes 5 and 6 hold the code and byte 7
                            // selects the strip.
                            map.put("code", String.valueOf(ByteTool.highLow(amount[6], amount[5])));
                            // Byte 7 values 1 and 2 map to 0x40 and 0x50, and every other value
                            // falls back to 0x10. The strip is stored in decimal ("64", "80" or
                            // "16").
                            int strip = 0x10;
                            if (amount[7] == 1) {
                                strip = 0x40;
                            } else if (amount[7] == 2) {
                                strip = 0x50;
                            }
                            map.put("strip", String.valueOf(strip));
                            map.put("stripName", strip2Names.get(strip));
                        }
                    }
                }
                //测量血压、心率
                case Bp -> {
                    map.put("check", LocalCheckEnum.Bp.getZhName());
                    map.put("checkCode", String.valueOf(LocalCheckEnum.Bp.getCode()));
                    switch (amount[3] & 0xFF) {
                        //加压中
                        case 0x87 -> {
                            if (shorterThan(8)) return;
                            this.balance = CmdType.countDown;
                            // The cuff pressure comes from bytes 5 and 6 without scaling. The
                            // heart value is byte 7, signed.
                            map.put("press", String.valueOf(ByteTool.highLow(amount[6], amount[5])));
                            map.put("heart", String.valueOf(amount[7]));
                        }
                        case 0x88 -> {
                            if (shorterThan(17)) return;
                            // A signed sum of zero over bytes 6 to 9 (for example, all four zero)
                            // is treated as "no reading", and byte 5 is then the error code.
                            if (amount[6] + amount[7] + amount[8] + amount[9] == 0) {
                                int errorcode = amount[5];
                                this.balance = CmdType.error;
                                map.putAll(ErrorTmd.alpha(checkdata, errorcode));
                            } else {
                                this.balance = CmdType.result;
                                // An anonymous HashMap subclass lets the locals below be computed
                                // in its initializer. Its entries are then copied into map.
                                map.putAll(new HashMap<String, Object>() {{
                                    // Byte 5 is the unsigned low byte, and byte 6 is sign-extended
                                    // into the high byte, so the result is already signed. For
                                    // example, 0x10 and 0xFF give 0x10 | (-1 << 8) = -240.
                                    int code = (amount[5] & 0xFF) | (amount[6] << 8);
                                    if (code > Short.MAX_VALUE) {
                                        code = -(amount[5] ^ 0xFF) - ((amount[6] ^ 0xFF) << 8) - 1;
                                    }
                                    put("code", String.valueOf(code));
                                    // The heart rate is byte 7 read unsigned, so values up to 255
                                    // stay positive.
                                    put("heart", String.valueOf(amount[7] & 0xFF));
                                    // SBP comes from bytes 8 and 9, with anything above 32767
                                    // moved down by 65536 (65535 becomes -1). DBP, below, is byte
                                    // 8 alone and signed.
                                    code = ByteTool.highLow(amount[9], amount[8]);
                                    if (code > Short.MAX_VALUE) {
                                        code = code - 65536;
                                    }
                                    put("DBP", String.valueOf(amount[8]));
                                    put("SBP", String.valueOf(code));
                                    // Bytes 11 to 14 are not read. The last pressure and the event
                                    // count are bytes 15 and 16.
                                    put("pressure", String.valueOf(amount[10]));
                                    put("last_pressure", String.valueOf(amount[15]));
                                    put("events", String.valueOf(amount[16]));
                                }});
                            }
                        }
                    }
                }
                //测量血脂
                case Bf -> {
                    map.put("check", LocalCheckEnum.Bf.getZhName());
                    map.put("checkCode", String.valueOf(LocalCheckEnum.Bf.getCode()));
                    switch (amount[3] & 0xFF) {
                        case 0x81 -> this.balance = CmdType.start;
                        //校验码
                        case 0x84 -> {
                            this.balance = CmdType.pwd;
                            // Byte 5 is a state selector. 0x21 asks for the second code, 0x30
                            // carries the code, 0x20 and 4 are errors 6 and 4, 3 is success
                            // message 7, and anything else is unknown.
                            int state = amount[5];
                            if (state == 0x21) {
                                map.put("codeIndex", "2");
                            } else if (state == 0x30) {
                                // The length is checked only for the code-carrying state, since
                                // only it reads bytes 6 and 7.
                                if (shorterThan(8)) return;
                                String code = String.valueOf(ByteTool.highLow(amount[7], amount[6]));
                                // A 5-digit code loses its first digit ("12345" becomes "2345"),
                                // while 4-digit codes stay.
                                if (code.length() > 4) {
                                    code = code.substring(1);
                                }
                                map.put("code", code);
                            } else if (state == 0x20) {
                                this.balance = CmdType.error;
                                map.putAll(ErrorTmd.alpha(checkdata, 6));
                            } else if (state == 3) {
                                this.balance = CmdType.success;
                                map.putAll(ErrorTmd.alpha(checkdata, 7));
                            } else if (state == 4) {
                                this.balance = CmdType.error;
                                map.putAll(ErrorTmd.alpha(checkdata, 4));
                            } else {
                                this.balance = CmdType.unknown;
                            }
                        }
                        case 0x85 -> {
                            map.putAll(ErrorTmd.alpha(checkdata, amount[5] & 0xFF));
                            this.balance = CmdType.message;
                        }
                        case 0x86 -> {
                            // Only frames whose byte 2 is 11 are decoded. Others reach the
                            // callback with just check and checkCode and an unknown
                            // classification.
                            if (amount[2] == 11) {
                                int state = amount[5] & 0xFF;
                                // State 3 is classed as an error, while every other state is a
                                // message; the text comes from MessageTmd.
                                this.balance = state == 3 ? CmdType.error : CmdType.message;
                                map.putAll(MessageTmd.alpha(checkdata, state));
                            }
                        }
                        //倒计时，250 以上为提示或错误
                        case 0x87 -> {
                            // The unsigned byte 5 covers three ranges. Values 0 to 249 are a
                            // countdown (30 gives value "30"), 250 and 251 are messages, and 252
                            // to 255 are errors, with both of the last two ranges looked up in
                            // ErrorTmd.
                            int state = amount[5] & 0xFF;
                            if (state > 251) {
                                map.putAll(ErrorTmd.alpha(checkdata, state));
                                this.balance = CmdType.error;
                            } else if (state != 250 && state != 251) {
                                this.balance = CmdType.countDown;
                                map.put("value", String.valueOf(state));
                            } else {
                                this.balance = CmdType.message;
                                map.putAll(ErrorTmd.alpha(checkdata, state));
                            }
                        }
                        //测量结果
                        case 0x88 -> {
                            // Bytes up to 30 are read, so 31 bytes are the minimum.
                            if (shorterThan(31)) return;
                            this.balance = CmdType.result;
                            String[] unitNames = {"", "mg/dL", "mmol/L", "g/L"};
                            String[] itemNames = {"hdl", "tg", "tc", "tc_hdl", "ldl"};
                            // Unit codes follow the itemNames order, so tc_hdl takes byte 10 and
                            // ldl takes byte 9, the reverse of their byte order.
                            byte[] unitCodes = {amount[6], amount[7], amount[8], amount[10], amount[9]};
                            List<Map<String, String>> units = new ArrayList<>();
                            for (int i = 0; i < 5; i++) {
                                int unitCode = unitCodes[i] & 0xFF;
                                Map<String, String> item = new HashMap<>();
                                item.put("key", String.valueOf(unitCode));
                                // Codes 1 to 3 map to the names above. 0 and anything above 3 give
                                // an empty unit; for example, 2 gives "mmol/L" and 7 gives "".
                                item.put("value", unitCode > 3 ? unitNames[0] : unitNames[unitCode]);
                                item.put("name", itemNames[i]);
                                units.add(item);
                            }
                            map.put("units", units);
                            // Here each pair is passed in ascending byte order (21, 22 and so on),
                            // the opposite of most other branches. Every value is divided by 100,
                            // so a raw 125 becomes "1.25".
                            map.put("hdl", String.valueOf(ByteTool.highLow(amount[21], amount[22]).intValue() / 100.0));
                            map.put("tg", String.valueOf(ByteTool.highLow(amount[23], amount[24]).intValue() / 100.0));
                            map.put("tc", String.valueOf(ByteTool.highLow(amount[25], amount[26]).intValue() / 100.0));
                            map.put("tc_hdl", String.valueOf(ByteTool.highLow(amount[27], amount[28]).intValue() / 100.0));
                            map.put("ldl", String.valueOf(ByteTool.highLow(amount[29], amount[30]).intValue() / 100.0));
                        }
                        case 0x89 -> {
                            map.putAll(ErrorTmd.alpha(checkdata, amount[5] & 0xFF));
                            this.balance = CmdType.error;
                        }
                    }
                }
                //测量肺功能
                case Pb -> {
                    map.put("check", LocalCheckEnum.Pb.getZhName());
                    map.put("checkCode", String.valueOf(LocalCheckEnum.Pb.getCode()));
                    switch (amount[3] & 0xFF) {
                        // Both 0x81 and 0x83 count as a start.
                        case 0x81,0x83 -> this.balance = CmdType.start;
                        case 0xD4 -> {
                            // Eight values come from byte pairs 5 to 20, with the higher byte of
                            // each pair passed first. All are divided by 100 except fev1Fvc, which
                            // is divided by 10, so a raw 852 becomes 85.2.
                            if (shorterThan(21)) return;
                            this.balance = CmdType.result;
                            map.put("fvc", String.valueOf(ByteTool.highLow(amount[6], amount[5]).intValue() / 100.0));
                            map.put("fev1", String.valueOf(ByteTool.highLow(amount[8], amount[7]).intValue() / 100.0));
                            map.put("fev1Fvc", String.valueOf(ByteTool.highLow(amount[10], amount[9]).intValue() / 10.0));
                            map.put("pef", String.valueOf(ByteTool.highLow(amount[12], amount[11]).intValue() / 100.0));
                            map.put("fef25", String.valueOf(ByteTool.highLow(amount[14], amount[13]).intValue() / 100.0));
                            map.put("fef50", String.valueOf(ByteTool.highLow(amount[16], amount[15]).intValue() / 100.0));
                            map.put("fef75", String.valueOf(ByteTool.highLow(amount[18], amount[17]).intValue() / 100.0));
                            map.put("fef2575", String.valueOf(ByteTool.highLow(amount[20], amount[19]).intValue() / 100.0));
                        }
                        case 0x9C -> {
                            if (shorterThan(21)) return;
                            this.balance = CmdType.standard;
                            // The pair positions differ from the 0xD4 result. Here pef sits at 9
                            // and 10 and fev1Fvc, divided by 10, sits at 11 and 12.
                            map.put("fvcPredict", String.valueOf(ByteTool.highLow(amount[6], amount[5]).intValue() / 100.0));
                            map.put("fev1Predict", String.valueOf(ByteTool.highLow(amount[8], amount[7]).intValue() / 100.0));
                            map.put("pefPredict", String.valueOf(ByteTool.highLow(amount[10], amount[9]).intValue() / 100.0));
                            map.put("fev1FvcPredict", String.valueOf(ByteTool.highLow(amount[12], amount[11]).intValue() / 10.0));
                            map.put("fef25Predict", String.valueOf(ByteTool.highLow(amount[14], amount[13]).intValue() / 100.0));
                            map.put("fef50Predict", String.valueOf(ByteTool.highLow(amount[16], amount[15]).intValue() / 100.0));
                            map.put("fef75Predict", String.valueOf(ByteTool.highLow(amount[18], amount[17]).intValue() / 100.0));
                            map.put("fef2575Predict", String.valueOf(ByteTool.highLow(amount[20], amount[19]).intValue() / 100.0));
                        }
                        case 0x9B -> {
                            if (shorterThan(11)) return;
                            this.balance = CmdType.thp_result;
                            // Temperature, humidity and pressure are each divided by 10; for
                            // example, a raw 253 becomes 25.3.
                            map.put("temp", String.valueOf(ByteTool.highLow(amount[6], amount[5]).intValue() / 10.0));
                            map.put("humidity", String.valueOf(ByteTool.highLow(amount[8], amount[7]).intValue() / 10.0));
                            map.put("pressure", String.valueOf(ByteTool.highLow(amount[10], amount[9]).intValue() / 10.0));
                        }
                        case 0xD5, 0xD6 -> {
                            // -86 and 85 are the signed forms of 0xAA and 0x55, the same header
                            // the history rebuild writes, so the buffer is split into the
                            // individual frames it contains.
                            byte[] subArray1 = new byte[]{-86, 85};
                            List<byte[]> tmdArray = ByteTool.splitWithPrefix(amount, subArray1);
                            // The first element of the split is dropped before the point frames
                            // are scanned.
                            tmdArray.remove(0);
                            List<Integer> pointList = new ArrayList<>();
                            List<Integer> timesList = new ArrayList<>();
                            List<Double> speedList = new ArrayList<>();
                            List<Double> capacityList = new ArrayList<>();
                            for (byte[] tmd : tmdArray) {
                                // Only 16-byte pieces are used. Pieces whose command byte is -43
                                // (0xD5) are skipped, leaving the 0xD6 point frames.
                                if(tmd.length != 16 || tmd[3] == -43){
                                    continue;
                                }
                                int point = ByteTool.highLow(tmd[6], tmd[5]);
                                // The time is a 3-byte little-endian value in bytes 7 to 9,
                                // divided by 10000 using integer division. For example, 0x01E240 =
                                // 123456 becomes 12.
                                int times = (tmd[9] & 0xFF) << 16 | (tmd[8] & 0xFF) << 8 | (tmd[7] & 0xFF);
                                times = times / 10000;
                                // Speed and capacity are divided by 1000; for example, a raw 1500
                                // becomes 1.5.
                                double speed = ByteTool.highLow(tmd[11], tmd[10]).intValue() / 1000.0;
                                double capacity = ByteTool.highLow(tmd[13], tmd[12]).intValue() / 1000.0;
                                timesList.add(times);
                                speedList.add(speed);
                                capacityList.add(capacity);
                                pointList.add(point);
                            }

                            this.balance = CmdType.points_result;
                            // All four lists are appended together, so position k in each
                            // comma-joined string belongs to the same frame, as in "12,13" for
                            // times.
                            map.put("times", timesList.stream().map(String::valueOf)
                                    .collect(Collectors.joining(",")));
                            map.put("speed", speedList.stream().map(String::valueOf)
                                    .collect(Collectors.joining(",")));
                            map.put("capacity", capacityList.stream().map(String::valueOf)
                                    .collect(Collectors.joining(",")));
                            map.put("point", pointList.stream().map(String::valueOf)
                                    .collect(Collectors.joining(",")));
                        }
                    }
                }
                //测量血氧
                case Ox -> {
                    map.put("check", LocalCheckEnum.Ox.getZhName());
                    map.put("checkCode", String.valueOf(LocalCheckEnum.Ox.getCode()));
                    switch (amount[3] & 0xFF) {
                        case 0x81 -> {
                            this.balance = CmdType.start;
                        }
                        //测量中 返回波形及心跳
                        case 0x87 -> {
                            if (shorterThan(8)) return;
                            this.balance = CmdType.message;
                            // Both readings are unsigned. The heart-beat value is capped at 40, so
                            // 200 is reported as "40".
                            map.put("wave_data", String.valueOf(Math.min(amount[6] & 0xFF, 255)));
                            map.put("heart_beat", String.valueOf(Math.min(amount[7] & 0xFF, 40)));
                        }
                        //结果
                        case 0x88 -> {
                            if (shorterThan(10)) return;
                            this.balance = CmdType.result;
                            // SpO2 is byte 9 and the pulse rate is byte 8, both unsigned. PI comes
                            // from bytes 6 and 7 divided by 10.
                            map.put("spoz", String.valueOf(amount[9] & 0xFF));
                            map.put("prBpm", String.valueOf(amount[8] & 0xFF));
                            map.put("pi", String.valueOf(ByteTool.highLow(amount[7], amount[6]).intValue() / 10.0));
                        }
                    }
                }
                case Ch -> {
                    map.put("check", LocalCheckEnum.Ch.getZhName());
                    map.put("checkCode", String.valueOf(LocalCheckEnum.Ch.getCode()));
                    switch (amount[3] & 0xFF) {
                        case 0x81 -> this.balance = CmdType.start;
                        case 0x84 -> {
                            // Any state other than 0x30 ends decoding without a callback.
                            if (amount[5] != 0x30) return;
                            if (shorterThan(8)) return;
                            this.balance = CmdType.pwd;
                            // copyOfRange excludes its end index, so bytes 3 to 7 are decoded as
                            // UTF-8 text. trim() then strips control and space characters from
                            // both ends.
                            byte[] code_index_b = Arrays.copyOfRange(amount, 3, 3 + 5);
                            String code_index = new String(code_index_b, StandardCharsets.UTF_8).trim();
                            map.put("code", String.valueOf(ByteTool.highLow(amount[7], amount[6])));
                            map.put("stripName", code_index);
                        }
                        //得到结果
                        case 0x88 -> {
                            // The classification is set before the length check, but a short frame
                            // still returns without calling back.
                            this.balance = CmdType.result;
                            if (shorterThan(25)) return;
                            // A frame of exactly 25 bytes passes the check. copyOfRange pads
                            // everything past the frame end with zeros, so such a frame reads as
                            // value 0.0 and an empty name.
                            ByteBuffer buffer = ByteBuffer.wrap(Arrays.copyOfRange(amount, 25, 25 + 36));
                            buffer.order(ByteOrder.LITTLE_ENDIAN);
                            // The buffer layout is a 4-byte little-endian float, then the strip
                            // byte, then the unit byte, then a 16-byte name. The remaining 14
                            // bytes of the 36-byte window are not read.
                            double value = buffer.getFloat();
                            int strip = (int) buffer.get();
                            int unit_code = (int) buffer.get();
                            byte[] b = new byte[16];
                            buffer.get(b);
                            String stripName = new String(b, StandardCharsets.UTF_8).trim();
                            map.put("value", String.valueOf(value));
                            HashMap<String, KV> units = new HashMap<>();
                            // The unit code is stored with a fixed "mg/dL" label, whatever the
                            // code is.
                            units.put("unit", new KV(String.valueOf(unit_code), "mg/dL", ""));
                            map.putAll(units);
                            map.put("strip", String.valueOf(strip));
                            map.put("stripName", stripName);
                        }
                        case 0x89 -> {
                            this.balance = CmdType.message;
                            unit = amount[5] & 0xFF;
                            CmdType cmd;
                            // The unsigned byte 5 goes in `unit` (reusing the kind variable).
                            // Values of 154 and above are errors, and lower values are messages;
                            // both are looked up in ErrorTmd.
                            if (unit >= 154) {
                                cmd = CmdType.error;
                            } else {
                                cmd = CmdType.message;
                            }
                            this.balance = cmd;
                            map.putAll(ErrorTmd.alpha(checkdata, unit));
                        }
                        //获取温度
                        case 0x8A -> {
                            this.balance = CmdType.thp_result;
                            // The temperature comes from bytes 5 and 6 with no scaling.
                            map.put("temp", String.valueOf(ByteTool.highLow(amount[6], amount[5])));
                        }
                    }
                }
                //测量尿常规
                case Ub -> {
                    map.put("check", LocalCheckEnum.Ub.getZhName());
                    map.put("checkCode", String.valueOf(LocalCheckEnum.Ub.getCode()));
                    switch (amount[3] & 0xFF) {
                        // 倒计时
                        case 0x87 -> {
                            this.balance = CmdType.countDown;
                            // The countdown is byte 5 taken signed.
                            map.put("value", String.valueOf(amount[5]));
                        }
                        //错误信息
                        case 0x0C -> {
                            this.balance = CmdType.error;
                            map.putAll(ErrorTmd.alpha(checkdata, amount[5] & 0xFF));
                        }
                        case 0x81 -> {
                            this.balance = CmdType.start;
                        }
                        // 检测结果
                        case 0x88 -> {
                            this.balance = CmdType.result;
                            // Fourteen single-byte items fill bytes 5 to 18, so 19 bytes are
                            // required. Each item is stored as a signed decimal string.
                            if (shorterThan(19)) return;
                            map.put("leu", String.valueOf(amount[5]));
                            map.put("nit", String.valueOf(amount[6]));
                            map.put("ubg", String.valueOf((int) amount[7]));
                            map.put("pro", String.valueOf(amount[8]));
                            map.put("ph", String.valueOf(amount[9]));
                            map.put("bld", String.valueOf(amount[10]));
                            map.put("sg", String.valueOf((int) amount[11]));
                            map.put("ket", String.valueOf((int) amount[12]));
                            map.put("vc", String.valueOf(amount[13]));
                            map.put("glu", String.valueOf(amount[14]));
                            map.put("bil", String.valueOf((int) amount[15]));
                            map.put("ma", String.valueOf(amount[16]));
                            map.put("cr", String.valueOf(amount[17]));
                            map.put("ca", String.valueOf(amount[18]));
                        }
                        //提示信息
                        case 0x0A -> {
                            this.balance = CmdType.message;
                            map.putAll(MessageTmd.alpha(checkdata, (int) amount[5]));
                        }
                    }
                }
                //测量体温
                case Tp -> {
                    map.put("check", LocalCheckEnum.Tp.getZhName());
                    map.put("checkCode", String.valueOf(LocalCheckEnum.Tp.getCode()));
                    switch (amount[3] & 0xFF) {
                        case 0x81 -> this.balance = CmdType.start;
                        case 0x80 -> {
                            this.balance = CmdType.result;
                            // The default "3" is replaced by byte 7 only when the frame has at
                            // least 11 bytes and the reading is not an error.
                            map.put("commEnum", "3");
                            // This check comes after the two puts, but a short frame still returns
                            // without calling back.
                            if (shorterThan(7)) return;
                            int temp = ByteTool.highLow(amount[5], amount[6]);
                            // Bit 15 is cleared before dividing by 100. A raw 0x8E1C becomes
                            // 0x0E1C = 3612, which is 36.12.
                            double value = ((temp) & ~0x8000) / 100.0;
                            map.put("value", String.valueOf(value));
                            List<Integer> errors = Arrays.asList(0x4561, 0x4562, 0x5471, 0x5472, 0x5554, 0x5555);
                            // The unmasked raw value is compared against the error codes. Its
                            // numeric value is then passed to ErrorTmd, and the masked value stays
                            // in the map.
                            if (errors.contains(temp)) {
                                this.balance = CmdType.error;
                                map.putAll(ErrorTmd.alpha(checkdata, temp));
                            } else if (amount.length >= 11) {
                                map.put("commEnum", String.valueOf(amount[7]));
                            }
                        }
                        case 0x8f -> {
                            this.balance = CmdType.error;
                            map.putAll(ErrorTmd.alpha(checkdata, amount[5] & 0xFF));
                        }
                    }
                }
                case DDevice -> {
                    // Only the kind is reported, and the classification stays unknown.
                    map.put("check", LocalCheckEnum.DDevice.getZhName());
                    map.put("checkCode", String.valueOf(LocalCheckEnum.DDevice.getCode()));
                }
                case Cgm -> {
                    map.put("check", LocalCheckEnum.Cgm.getZhName());
                    map.put("checkCode", String.valueOf(LocalCheckEnum.Cgm.getCode()));

                    switch (amount[3] & 0xFF) {
                        //物理操作提示
                        case 0x83 -> {
                            this.balance = CmdType.message;
                            map.putAll(MessageTmd.alpha(checkdata, amount[5] & 0xFF));
                        }
                        //历史数据，每 4 个字节一条：序号 + 数值
                        case 0x84 -> {
                            this.balance = CmdType.history;
                            // copyOfRange always yields 200 bytes and pads with zeros when the
                            // frame ends sooner. Each 4-byte record then holds its index in bytes
                            // 0 and 1 and a value in bytes 2 and 3, divided by 100.
                            List<byte[]> records = ByteTool.splitWithLength(Arrays.copyOfRange(amount, 5, 205), 4);
                            map.put("machine_user", "用户1");
                            List<Map<String, Object>> checkData = new ArrayList<>();
                            for (byte[] record : records) {
                                Map<String, Object> item = new HashMap<>();
                                // Unlike most branches, value and index are stored as numbers
                                // rather than strings.
                                item.put("value", ByteTool.highLow(record[2], record[3]).intValue() / 100.0);
                                item.put("index", ByteTool.highLow(record[0], record[1]));
                                checkData.add(item);
                            }
                            map.put("check_data", checkData);
                        }
                        //检测结果刷新
                        case 0x85 -> {
                            this.balance = CmdType.result;
                            if (shorterThan(9)) return;
                            // The index is bytes 5 and 6 and the value is bytes 7 and 8 divided by
                            // 100, both stored as numbers; for example, a raw 560 becomes 5.6.
                            map.put("value", ByteTool.highLow(amount[7], amount[8]).intValue() / 100.0);
                            map.put("index", ByteTool.highLow(amount[5], amount[6]));
                        }
                        case 0x86 -> {
                            this.balance = CmdType.unknown;
                        }
                        //操作异常提示
                        case 0x8f -> {
                            this.balance = CmdType.error;
                            map.putAll(ErrorTmd.alpha(checkdata, amount[5] & 0xFF));
                        }
                    }
                }

                //测量糖化血红蛋白
                case Gh -> {
                    map.put("check", LocalCheckEnum.Gh.getZhName());
                    map.put("checkCode", String.valueOf(LocalCheckEnum.Gh.getCode()));
                    String code;
                    int command = amount[3] & 0xFF;
                    switch (command) {
                        case 0x84 -> {
                            if (shorterThan(8)) return;
                            this.balance = CmdType.pwd;
                            code = String.valueOf(ByteTool.highLow(amount[7], amount[6]));
                            // A code of 5 digits loses its first digit; shorter codes are left as
                            // they are.
                            if (code.length() > 4) {
                                code = code.substring(1);
                            }
                            map.put("code", code);
                        }
                        case 0x81, 0x83 -> this.balance = CmdType.start;
                        //测量结果
                        case 0x86 -> {
                            this.balance = CmdType.result;
                            if (shorterThan(13)) return;
                            // The bytes are reversed because ByteBuffer reads big-endian by
                            // default, so bytes 5 to 8 and 9 to 12 are decoded as little-endian
                            // floats.
                            byte[] intBytes = {amount[8], amount[7], amount[6], amount[5]};
                            byte[] intBytes1 = {amount[12], amount[11], amount[10], amount[9]};
                            Float first = ByteBuffer.wrap(intBytes).getFloat();
                            Float second = ByteBuffer.wrap(intBytes1).getFloat();
                            map.put("ngsp", first.toString());
                            map.put("ifcc", second.toString());
                        }
                        case 0x0c -> {
                            this.balance = CmdType.message;
                            map.putAll(MessageTmd.alpha(checkdata, amount[5] & 0xFF));
                        }
                        //倒计时
                        case 0x87 -> {
                            this.balance = CmdType.countDown;
                            map.put("value", String.valueOf(amount[5] & 0xFF));
                        }
                    }
                }
                //结果交给 DecodeMz 解析后再回调
                case Pd -> {
                    map.put("check", LocalCheckEnum.Pd.getZhName());
                    map.put("checkCode", String.valueOf(LocalCheckEnum.Pd.getCode()));
                    // Only result frames are forwarded. Every other command returns without a
                    // callback.
                    if ((amount[3] & 0xFF) != 0x88) {
                        return;
                    }
                    // The callback is registered before the frame is fed in, so it is in place
                    // when DecodeMz delivers a result. Here `balance` is the caller's
                    // DecodeInterface, not the field.
                    cache.alpha(result -> alpha(map, balance, result));
                    // The device must be a BleDevice, or the cast throws ClassCastException.
                    cache.alpha((BleDevice) alpha, amount);
                    // Returning here skips the shared callback at the bottom. The caller hears
                    // only through the cache callback.
                    return;
                }
                case Dt -> {
                    map.put("check", LocalCheckEnum.Dt.getZhName());
                    map.put("checkCode", String.valueOf(LocalCheckEnum.Dt.getCode()));
                    switch (amount[3] & 0xFF) {
                        //测量结果
                        case 0x83 -> {
                            this.balance = CmdType.result;
                            if (shorterThan(7)) return;
                            // The bytes are passed in ascending order and divided by 100, then
                            // formatted to two decimals, so a raw 3650 becomes "36.50". The whole
                            // frame is also kept as hex.
                            double value = ByteTool.highLow(amount[5], amount[6]).intValue() / 100.0;
                            map.put("value", String.format("%.2f", value));
                            map.put("raw", ByteTool.bytesToHex(amount));
                        }
                        case 0x84 -> this.balance = CmdType.end;
                        case 0x85 -> this.balance = CmdType.ack;
                        case 0x8f -> {
                            this.balance = CmdType.error;
                            map.putAll(ErrorObj.noFound.toMap());
                        }
                    }
                }
            }
        }
        // This is the single normal exit. Branches that matched nothing still reach it with
        // whatever keys they put.
        balance.alpha(map);
    }

    /**
     * Selects the payload slice that the history rebuild appends, according to kind byte 4. Kind 1
     * takes 8 bytes from 14 and needs 22 bytes. Kind 5 takes 3 bytes from 15 and needs 18. Kind 15
     * takes 5 bytes from 14 and needs 19. Every other kind, and any frame too short for its slice,
     * gets an empty array. For example, a 22-byte kind-1 frame returns bytes 14 to 21.
     */
    public final byte[] alpha() {
        int limit;
        switch (this.amount[4]) {
            case 1:
                limit = 8;
                break;
            default:
                if (this.amount[4] == 5) {
                    if (shorterThan(18)) {
                        return new byte[0];
                    }
                    byte[] bytes = new byte[3];
                    System.arraycopy(this.amount, 15, bytes, 0, 3);
                    return bytes;
                } else if (this.amount[4] != 15) {
                    return new byte[0];
                }
                limit = 5;
                break;
        }
        // 14 + limit bytes are needed so the copy's last index, 13 + limit, exists.
        if (shorterThan(14 + limit)) {
            return new byte[0];
        }
        byte[] bytes = new byte[limit];
        System.arraycopy(this.amount, 14, bytes, 0, limit);
        return bytes;
    }

    /**
     * True when index length-1 is missing. shorterThan(15) returning false guarantees byte 14 can
     * be read.
     */
    private boolean shorterThan(int length) {
        return this.amount.length < length;
    }

    // 拼装历史数据帧时使用的命令字
    public final byte amount() {
        // Kind 5 gets 0x80, and every other kind gets 0x88.
        if (this.amount[4] != 5) {
            return (byte) 0x88;
        }
        return (byte) 0x80;
    }

    /**
     * Completes a Pd decode. It copies the cache's classification so that `balance` reflects
     * DecodeMz's result, merges that result into the already-labelled map, and then calls back.
     * `result` must be a Map, or the cast throws ClassCastException.
     */
    public final void alpha(Map map, DecodeInterface di, Object result) {
        this.balance = cache.balance;
        map.putAll((Map) result);
        di.alpha(map);
    }

    /**
     * This constructor assigns neither `amount` nor `alpha`, and both decode methods read
     * `amount`.
     */
    public DecodeTmd() {
    }
}
