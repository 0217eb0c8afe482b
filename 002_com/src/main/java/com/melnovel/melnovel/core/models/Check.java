/*
 * Turns a numeric hardware code into the ordered list of Cmd objects used to run one kind of
 * device check. For codes handled here, getCmds builds fresh Cmd objects on each call. Some carry
 * fixed byte frames. Others carry a MessageSender that builds its frame only at send time, from a
 * ParmsModel or the current user. For the remaining codes it returns a list held by a platform
 * singleton or by CmdsYc. Every non-empty inline frame starts 0xAA 0x55, and its third byte equals
 * the array length minus one. Codes with no case get an empty list.
 */
package com.melnovel.melnovel.core.models;

import android.annotation.SuppressLint;

import com.melnovel.melnovel.core.abstracts.Device;
import com.melnovel.melnovel.Melnovel;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.platforms.hlw.PlatformHlw;
import com.melnovel.melnovel.platforms.pelmetix.PlatformPelmetix;
import com.melnovel.melnovel.platforms.mz.PlatformMz;
import com.melnovel.melnovel.platforms.tmd.PlatformTmd;
import com.melnovel.melnovel.platforms.welland.PlatformWl;
import com.melnovel.melnovel.platforms.lanrovio.CmdsYc;
import com.melnovel.melnovel.protocols.ble.BleDevice;

import com.melnovel.melnovel.core.interfaces.MessageSender;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

public final class Check {

    /**
     * The name is stored as given and is not read by getCmds. handwareCode must be non-null,
     * because getCmds switches on its unboxed value.
     */
    public Check(String name, Integer handwareCode) {
        this.name = name;
        this.handwareCode = handwareCode;
    }

    public final String name;
    /**
     * Selects the command set in getCmds. The same code always yields a list of the same shape,
     * but inline cases rebuild their Cmd objects on every call, so two calls never share them.
     */
    public final Integer handwareCode;

    /**
     * Lists built with Arrays.asList are fixed-size: elements can be read or replaced, but add or
     * remove throws UnsupportedOperationException. The delegating cases instead return whatever
     * list the platform object holds.
     */
    public List<Cmd> getCmds() {
        // Switching on the Integer unboxes it, so a null handwareCode throws NullPointerException
        // before any case is tried.
        switch (this.handwareCode) {
            // The start and end frames differ only in the fourth byte (0x05 versus 0x82). In cases
            // 3, 4, 6, 9, 10, 12 and 15, the fifth byte of every frame equals the case value; here
            // it is 0x03.
            case 3: {
                Cmd start = new Cmd(
                        UUID.fromString("550e8400-e29b-41d4-a716-446655440000"),
                        new byte[]{(byte) 0xAA, (byte) 0x55, (byte) 0x04, (byte) 0x05, (byte) 0x03,}
                        , CmdType.start,
                        ""
                );
                Cmd end = new Cmd(
                        UUID.fromString("550e8401-e29b-41d4-a716-446655440000"),
                        new byte[]{(byte) 0xAA, (byte) 0x55, (byte) 0x04, (byte) 0x82, (byte) 0x03,}
                        , CmdType.end,
                        ""
                );
                return Arrays.asList(start, end);
            }
            // Codes 1 and 25 build the same four commands with the same frames and UUIDs. Here the
            // end and history commands carry empty byte arrays.
            case 1: {
                Cmd end = new Cmd(
                        UUID.fromString("550e8400-e29b-41d4-a716-446655440000"),
                        new byte[]{},
                        CmdType.end,
                        ""
                );
                // The clock fields are read when getCmds runs, not when the frame is sent, so a
                // list kept around holds the time of its creation. A four-digit year keeps only
                // its last two digits through % 100, and MONTH gets 1 added because Calendar
                // counts months from 0, so January is sent as 1.
                Cmd time = new Cmd(
                        UUID.fromString("550e8401-e29b-41d4-a716-446655440000"),
                        new byte[]{
                                (byte) 0xAA,
                                (byte) 0x55,
                                (byte) 0x0A,
                                (byte) 0x24,
                                (byte) 0x01,
                                (byte) (Calendar.getInstance().get(Calendar.YEAR) % 100),
                                (byte) (Calendar.getInstance().get(Calendar.MONTH) + 1),
                                (byte) Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
                                (byte) Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                                (byte) Calendar.getInstance().get(Calendar.MINUTE),
                                (byte) Calendar.getInstance().get(Calendar.SECOND)
                        }
                        , CmdType.timing,
                        ""
                );
                // Both this command and history_send are typed CmdType.history; only their UUIDs
                // and the empty frame versus the sender tell them apart.
                Cmd history = new Cmd(
                        UUID.fromString("550e8402-e29b-41d4-a716-446655440000"),
                        new byte[]{},
                        CmdType.history,
                        ""
                );
                // This Cmd has no fixed frame: its MessageSender assembles one from the ParmsModel
                // passed at send time. That means historyUser, historyType and historyIndex must
                // be non-null then, or unboxing throws NullPointerException, and the device must
                // be a BleDevice for the cast to succeed.
                Cmd history_send = new Cmd(
                        UUID.fromString("550e8403-e29b-41d4-a716-446655440000"),
                        CmdType.history,
                        "",
                        new MessageSender() {
                            @Override
                            public void send(Device device, ParmsModel parms) {
                                // historyIndex is split into two bytes, and the frame carries the
                                // low byte before the high one. For 0x0123 (291), zIndex is 0x01
                                // and dIndex is 0x23, so the frame ends 0x23 0x01. The default
                                // index of 1 ends it 0x01 0x00. Bits above the lowest sixteen are
                                // dropped.
                                Integer zIndex = (parms.historyIndex >> 8) & 0xFF;
                                Integer dIndex = (parms.historyIndex) & 0xFF;
                                byte[] order = new byte[]{
                                        (byte) 0xAA,
                                        (byte) 0x55,
                                        (byte) 0x08,
                                        (byte) 0x22,
                                        (byte) 0x01,
                                        (byte) parms.historyUser.byteValue(),
                                        (byte) parms.historyType.byteValue(),
                                        (byte) dIndex.byteValue(),
                                        (byte) zIndex.byteValue()
                                };
                                ((BleDevice) device).send(order, true);
                            }
                        }
                );
                return Arrays.asList(end, time, history, history_send);
            }
            // setTemp and setMaxTemp share every byte but the last (0x01 versus 0x02). The
            // shutDown frame has the same layout as the pwd frames of codes 9 and 12, apart from
            // the fifth byte.
            case 4: {
                Cmd shutDown = new Cmd(
                        UUID.fromString("550e8400-e29b-41d4-a716-446655440000"),
                        new byte[]{
                                (byte) 0xAA,
                                (byte) 0x55,
                                (byte) 0x07,
                                (byte) 0x84,
                                (byte) 0x04,
                                (byte) 0x30,
                                (byte) 0x00,
                                (byte) 0x00,
                        },
                        CmdType.end,
                        ""
                );
                Cmd setTemp = new Cmd(
                        UUID.fromString("550e8401-e29b-41d4-a716-446655440000"),
                        new byte[]{
                                (byte) 0xAA,
                                (byte) 0x55,
                                (byte) 0x05,
                                (byte) 0x86,
                                (byte) 0x04,
                                (byte) 0x01,
                        },
                        CmdType.end,
                        ""
                );
                Cmd setMaxTemp = new Cmd(
                        UUID.fromString("550e8402-e29b-41d4-a716-446655440000"),
                        new byte[]{
                                (byte) 0xAA,
                                (byte) 0x55,
                                (byte) 0x05,
                                (byte) 0x86,
                                (byte) 0x04,
                                (byte) 0x02,
                        },
                        CmdType.end,
                        ""
                );
                Cmd heart = new Cmd(
                        UUID.fromString("550e8403-e29b-41d4-a716-446655440000"),
                        new byte[]{
                                (byte) 0xAA,
                                (byte) 0x55,
                                (byte) 0x04,
                                (byte) 0x82,
                                (byte) 0x04,
                        },
                        CmdType.end,
                        ""
                );
                return Arrays.asList(shutDown, setTemp, setMaxTemp, heart);
            }
            // These are the only commands with non-empty labels: "switch to Celsius" and "switch
            // to Fahrenheit". Their frames differ only in the last byte, 0x53 versus 0x54.
            case 5: {
                Cmd c = new Cmd(
                        UUID.fromString("550e8400-e29b-41d4-a716-446655440000"),
                        new byte[]{(byte) 0xAA, (byte) 0x55, (byte) 0x04, (byte) 0x05, (byte) 0x53,},
                        CmdType.end,
                        "切换为摄氏度"
                );
                Cmd f = new Cmd(
                        UUID.fromString("550e8401-e29b-41d4-a716-446655440000"),
                        new byte[]{(byte) 0xAA, (byte) 0x55, (byte) 0x04, (byte) 0x05, (byte) 0x54,},
                        CmdType.end,
                        "切换为华氏度"
                );
                return Arrays.asList(c, f);
            }
            // As with code 3, start and end differ only in the fourth byte, but here the start
            // frame uses 0x85 rather than 0x05.
            case 6: {
                Cmd start = new Cmd(
                        UUID.fromString("550e8400-e29b-41d4-a716-446655440000"),
                        new byte[]{
                                (byte) 0xAA,
                                (byte) 0x55,
                                (byte) 0x04,
                                (byte) 0x85,
                                (byte) 0x06,
                        },
                        CmdType.start,
                        ""
                );
                Cmd end = new Cmd(
                        UUID.fromString("550e8401-e29b-41d4-a716-446655440000"),
                        new byte[]{
                                (byte) 0xAA,
                                (byte) 0x55,
                                (byte) 0x04,
                                (byte) 0x82,
                                (byte) 0x06,
                        },
                        CmdType.end,
                        ""
                );
                return Arrays.asList(start, end);
            }
            // The pwd frame here matches code 12's pwd frame except for the fifth byte. The start
            // frame ends with an extra 0x01 byte.
            case 9: {
                Cmd start = new Cmd(
                        UUID.fromString("550e8400-e29b-41d4-a716-446655440000"),
                        new byte[]{(byte) 0xAA, (byte) 0x55, (byte) 0x05, (byte) 0xB0, (byte) 0x09, (byte) 0x01,},
                        CmdType.start,
                        ""
                );
                Cmd pwd = new Cmd(
                        UUID.fromString("550e8401-e29b-41d4-a716-446655440000"),
                        new byte[]{
                                (byte) 0xAA,
                                (byte) 0x55,
                                (byte) 0x07,
                                (byte) 0x84,
                                (byte) 0x09,
                                (byte) 0x30,
                                (byte) 0x00,
                                (byte) 0x00,
                        },
                        CmdType.pwd,
                        ""
                );
                Cmd end = new Cmd(
                        UUID.fromString("550e8402-e29b-41d4-a716-446655440000"),
                        new byte[]{(byte) 0xAA, (byte) 0x55, (byte) 0x04, (byte) 0x82, (byte) 0x09,},
                        CmdType.end,
                        ""
                );
                return Arrays.asList(start, pwd, end);
            }
            case 10: {
                // The sender ignores its ParmsModel argument and rereads
                // Melnovel.getSingle().getCurrentUser() on each send. A current user with non-null
                // sex, age, height, weight and smoking must therefore exist at that moment, or
                // unboxing throws.
                Cmd setUser = new Cmd(
                        UUID.fromString("550e8400-e29b-41d4-a716-446655440000"),
                        CmdType.setUser,
                        "",
                        new MessageSender() {
                            @Override
                            @SuppressLint("MissingPermission")
                            public void send(Device device, ParmsModel Parms) {
                                // sex is shifted down by one and clamped at zero: 1 gives 0, 2
                                // gives 1, and 0 or any negative value also gives 0.
                                byte gender = (byte) Math.max(Melnovel.getSingle().getCurrentUser().sex - 1, 0);
                                // byteValue keeps only the low 8 bits. A height of 180 goes out as
                                // 0xB4 (−76 as a Java byte), and a weight of 300 wraps to 44.
                                byte age = Melnovel.getSingle().getCurrentUser().age.byteValue();
                                byte height = Melnovel.getSingle().getCurrentUser().height.byteValue();
                                byte weight = Melnovel.getSingle().getCurrentUser().weight.byteValue();
                                byte smoking = Melnovel.getSingle().getCurrentUser().smoking.byteValue();
                                // The decimal literal 156 casts to 0x9C. Likewise 147, 155 and 213
                                // in the later frames become 0x93, 0x9B and 0xD5, the same bit
                                // patterns as hex literals would give.
                                byte[] order = new byte[]{
                                        (byte) 0xAA,
                                        (byte) 0x55,
                                        (byte) 0x0A,
                                        (byte) 156,
                                        (byte) 0x0A,
                                        gender, // sex
                                        age,// age
                                        height,// height
                                        weight, // weight
                                        (byte) 0x01,
                                        smoking
                                };

                                // What is sent is the array returned by PlatformTmd's checkSign
                                // handler, not order itself. This frame is sent with false as the
                                // second argument, whereas the history senders pass true.
                                byte[] b = PlatformTmd.INSTANCE.checkSign.handle(order);

                                ((BleDevice) device).send(b, false);
                            }
                        }
                );
                Cmd start = new Cmd(
                        UUID.fromString("550e8401-e29b-41d4-a716-446655440000"),
                        new byte[]{
                                (byte) 0xAA,
                                (byte) 0x55,
                                (byte) 0x05,
                                (byte) 147,
                                (byte) 0x0A,
                                (byte) 0x01,
                        },
                        CmdType.start,
                        ""
                );
                // tresult and fresult differ only in the fourth byte and in their CmdType,
                // thp_result versus points_result.
                Cmd tresult = new Cmd(
                        UUID.fromString("550e8402-e29b-41d4-a716-446655440000"),
                        new byte[]{
                                (byte) 0xAA,
                                (byte) 0x55,
                                (byte) 0x04,
                                (byte) 155,
                                (byte) 0x0A,
                        },
                        CmdType.thp_result,
                        ""
                );
                Cmd fresult = new Cmd(
                        UUID.fromString("550e8403-e29b-41d4-a716-446655440000"),
                        new byte[]{
                                (byte) 0xAA,
                                (byte) 0x55,
                                (byte) 0x04,
                                (byte) 213,
                                (byte) 0x0A,
                        },
                        CmdType.points_result,
                        ""
                );
                Cmd end = new Cmd(
                        UUID.fromString("550e8404-e29b-41d4-a716-446655440000"),
                        new byte[]{
                                (byte) 0xAA,
                                (byte) 0x55,
                                (byte) 0x04,
                                (byte) 0x82,
                                (byte) 0x0A,
                        },
                        CmdType.end,
                        ""
                );
                return Arrays.asList(setUser, start, tresult, fresult, end);
            }
            // Builds the same four commands as code 1, byte for byte and UUID for UUID, so a
            // change to one case has to be copied into the other to keep them alike.
            case 25: {
                Cmd end = new Cmd(
                        UUID.fromString("550e8400-e29b-41d4-a716-446655440000"),
                        new byte[]{},
                        CmdType.end,
                        ""
                );
                Cmd time = new Cmd(
                        UUID.fromString("550e8401-e29b-41d4-a716-446655440000"),
                        new byte[]{
                                (byte) 0xAA,
                                (byte) 0x55,
                                (byte) 0x0A,
                                (byte) 0x24,
                                (byte) 0x01,
                                (byte) (Calendar.getInstance().get(Calendar.YEAR) % 100),
                                (byte) (Calendar.getInstance().get(Calendar.MONTH) + 1),
                                (byte) Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
                                (byte) Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                                (byte) Calendar.getInstance().get(Calendar.MINUTE),
                                (byte) Calendar.getInstance().get(Calendar.SECOND)
                        },
                        CmdType.timing,
                        ""
                );
                Cmd history = new Cmd(
                        UUID.fromString("550e8402-e29b-41d4-a716-446655440000"),
                        new byte[]{},
                        CmdType.history,
                        ""
                );
                // Same sender as code 1: the index is split into low and high bytes in that order,
                // and the three ParmsModel history fields must be non-null.
                Cmd history_send = new Cmd(
                        UUID.fromString("550e8403-e29b-41d4-a716-446655440000"),
                        CmdType.history,
                        "",
                        new MessageSender() {
                            @Override
                            public void send(Device device, ParmsModel parms) {
                                Integer zIndex = (parms.historyIndex >> 8) & 0xFF;
                                Integer dIndex = (parms.historyIndex) & 0xFF;
                                byte[] order = new byte[]{
                                        (byte) 0xAA,
                                        (byte) 0x55,
                                        (byte) 0x08,
                                        (byte) 0x22,
                                        (byte) 0x01,
                                        (byte) parms.historyUser.byteValue(),
                                        (byte) parms.historyType.byteValue(),
                                        (byte) dIndex.byteValue(),
                                        (byte) zIndex.byteValue()
                                };
                                ((BleDevice) device).send(order, true);
                            }
                        }
                );
                return Arrays.asList(end, time, history, history_send);
            }
            // Returns the platform's field itself, so every call hands out the same list object,
            // and any change a caller makes to it is seen by all other callers. The same holds for
            // codes 32, 245 and 240 to 244.
            case 18: {
                return PlatformMz.INSTANCE.cmds;
            }
            // Both frames are padded with six zero bytes; they differ only in the fourth byte,
            // 0x85 for start and 0x86 for end.
            case 15: {
                Cmd start = new Cmd(
                        UUID.fromString("550e8400-e29b-41d4-a716-446655440000"),
                        new byte[]{
                                (byte) 0xAA,
                                (byte) 0x55,
                                (byte) 0x0A,
                                (byte) 0x85,
                                (byte) 0x0F,
                                (byte) 0x00,
                                (byte) 0x00,
                                (byte) 0x00,
                                (byte) 0x00,
                                (byte) 0x00,
                                (byte) 0x00,
                        },
                        CmdType.start,
                        ""
                );
                Cmd end = new Cmd(
                        UUID.fromString("550e8401-e29b-41d4-a716-446655440000"),
                        new byte[]{
                                (byte) 0xAA,
                                (byte) 0x55,
                                (byte) 0x0A,
                                (byte) 0x86,
                                (byte) 0x0F,
                                (byte) 0x00,
                                (byte) 0x00,
                                (byte) 0x00,
                                (byte) 0x00,
                                (byte) 0x00,
                                (byte) 0x00,
                        },
                        CmdType.end,
                        ""
                );
                return Arrays.asList(start, end);
            }
            // Mirrors code 9's three commands. The start frame differs there in its fourth and
            // sixth bytes (0x83 and 0x00, against 0xB0 and 0x01).
            case 12: {
                Cmd start = new Cmd(
                        UUID.fromString("550e8400-e29b-41d4-a716-446655440000"),
                        new byte[]{
                                (byte) 0xAA,
                                (byte) 0x55,
                                (byte) 0x05,
                                (byte) 0x83,
                                (byte) 0x0C,
                                (byte) 0x00,
                        },
                        CmdType.start,
                        ""
                );
                Cmd pwd = new Cmd(
                        UUID.fromString("550e8401-e29b-41d4-a716-446655440000"),
                        new byte[]{
                                (byte) 0xAA,
                                (byte) 0x55,
                                (byte) 0x07,
                                (byte) 0x84,
                                (byte) 0x0C,
                                (byte) 0x30,
                                (byte) 0x00,
                                (byte) 0x00,
                        },
                        CmdType.pwd,
                        ""
                );
                Cmd end = new Cmd(
                        UUID.fromString("550e8402-e29b-41d4-a716-446655440000"),
                        new byte[]{
                                (byte) 0xAA,
                                (byte) 0x55,
                                (byte) 0x04,
                                (byte) 0x82,
                                (byte) 0x0C,
                        },
                        CmdType.end,
                        ""
                );
                return Arrays.asList(start, pwd, end);
            }
            // The only delegating case that copies. Collecting the stream gives a new list, so
            // PlatformHlw's own collection is not handed to the caller.
            case 7: {
                return PlatformHlw.INSTANCE.commands.stream().collect(Collectors.toList());
            }
            case 32: {
                return PlatformWl.INSTANCE.commands;
            }
            case 245: {
                return PlatformPelmetix.INSTANCE.commands;
            }
            // Codes 240 to 244 each select one of five static CmdsYc lists.
            case 241: {
                return CmdsYc.measureCmds;
            }
            case 242: {
                return CmdsYc.ecgCmds;
            }
            case 243: {
                return CmdsYc.historyCmds;
            }
            case 244: {
                return CmdsYc.sportCmds;
            }
            case 240: {
                return CmdsYc.settingCmds;
            }
        }
        // An unknown code gives an empty fixed-size list rather than null, so callers can iterate
        // the result without a null check.
        return Arrays.asList();
    }
}
