/*
 * Owns one serial port: it opens the port, runs a read loop on its own HandlerThread and writes
 * bytes back. Incoming bytes are buffered and cut into frames that start with 0xAA 0x55 and a
 * length byte. Each frame is answered or echoed by its type, then, if long enough, decoded with
 * DecodeTmd and published through DataFrameNotifier. The running flag and the identity of thread
 * decide whether a read loop keeps going, so open, stop and close must keep them in step. The join
 * and unplug receivers are registered once, in the constructor.
 */
package com.melnovel.melnovel.protocols.serial;

import android.os.Handler;
import android.os.HandlerThread;
import android.serialport.SerialPort;

import com.melnovel.melnovel.core.configs.SerialConfig;
import com.melnovel.melnovel.core.tools.ByteTool;
import com.melnovel.melnovel.core.tools.YLocalBroadcast;
import com.melnovel.melnovel.platforms.tmd.CheckSignTMD;
import com.melnovel.melnovel.platforms.tmd.DecodeTmd;

import com.melnovel.melnovel.core.configs.LogFlags;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * 串口数据处理管理器
 */
public final class SerialManager {
    /**
     * Built when the class loads, so the broadcast receivers are registered at that moment.
     */
    public static final SerialManager INSTANCE = new SerialManager();
    public SerialPort port;
    public InputStream input;
    public OutputStream output;
    public HandlerThread thread;
    public Handler handler;
    /**
     * Volatile because it is set from the caller's thread and read by the reader thread.
     */
    public volatile boolean running = false;
    public SerialConfig config;

    public final LogFlags logFlags = new LogFlags();

    public final EmptyMarker marker = new EmptyMarker();

    /**
     * Takes the first list entry, so the port is opened at 9600 baud.
     */
    public final Integer baudRate = Arrays.asList(9600, 115200).get(0);

    public SerialManager() {
        new CheckSignTMD();
        //串口进入
        SerialJoinReceiver serialJoin = new SerialJoinReceiver(this);
        //串口接线断开
        SerialOutReceiver serialOut = new SerialOutReceiver(this);

        YLocalBroadcast.receiver("serial_join", serialJoin);

        YLocalBroadcast.receiver("serial_out", serialOut);
    }

    /**
     * Does nothing while a read loop is running. Otherwise it keeps config for write-failure
     * recovery, opens /dev/<nodeFile> and starts a new reader thread. Any failure is rethrown
     * unchecked.
     */
    public final void open(SerialConfig config) {
        if (this.running) {
            return;
        }
        this.config = config;
        try {
            this.port = new SerialPort(new File("/dev/" + config.nodeFile), this.baudRate);
            this.input = port.getInputStream();
            this.output = port.getOutputStream();
            this.thread = new HandlerThread("melnovel_serial_thread");
            this.thread.start();
            this.handler = new Handler(this.thread.getLooper());
            this.startReading(this.marker);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Drops data silently before open(). On an IOException it closes everything and reopens with
     * the saved config; the bytes that failed are not resent.
     */
    public final void write(byte[] data) {
        if (this.output == null) return;
        try {
            ByteTool.bytesToHex(data);
            output.write(data);
            output.flush();
        } catch (IOException io) {
            // 发送失败, 尝试恢复
            this.close();
            this.open(config);
        }
    }

    /**
     * Stops reading and releases the streams and port; unlike stop(), it rethrows an IOException
     * unchecked.
     */
    public final void close() {
        try {
            this.stop();
            if (input != null) {
                input.close();
                input = null;
            }
            if (output != null) {
                output.close();
                output = null;
            }
            if (port != null) {
                port.close();
                port = null;
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * running must be true before the post, or readLoop would exit at its first check.
     */
    public final void startReading(EmptyMarker marker) {
        this.running = true;
        this.handler.post(() -> {
            this.readLoop(marker);
        });
    }

    /**
     * Clearing running and thread ends any readLoop at its next check, and quitSafely lets the
     * looper finish its current message first. The finally block nulls the fields even when a
     * close throws, so later write() calls become no-ops.
     */
    public final void stop() {
        this.running = false;
        try {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            if (thread != null) {
                thread.interrupt();
                thread.quitSafely();
            }
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
            if (port != null) {
                port.close();
            }
        } catch (IOException io) {
            io.printStackTrace();
        } finally {
            thread = null;
            input = null;
            output = null;
            port = null;
        }
    }

    public final void readLoop(EmptyMarker marker) {
        byte[] data = new byte[1024];
        ByteArrayOutputStream accumulator = new ByteArrayOutputStream();
        // A write failure reopens the port on a new thread; this loop then leaves its old one.
        while (this.running && Thread.currentThread() == this.thread) {
            try {
                if (this.input == null) continue;
                int n = input.read(data);
                if (n <= 0) continue;
                // A lone zero byte is treated as noise and dropped.
                if (n == 1 && data[0] == 0) continue;
                // 拷贝实际读到的数据（避免缓冲区脏数据）
                byte[] chunk = new byte[n];
                System.arraycopy(data, 0, chunk, 0, n);
                // A chunk identical to the whole current buffer is treated as a repeat and
                // skipped.
                if (Arrays.equals(chunk, accumulator.toByteArray())) {
                    continue;
                }
                accumulator.write(data, 0, n);
                data = new byte[1024];
                // Three bytes are the minimum needed to read the header and length, so parsing
                // repeats until a frame is incomplete or the buffer is empty.
                while (accumulator.size() >= 3) {
                    if (accumulator.toByteArray()[0] == (byte) 0xAA && accumulator.toByteArray()[1] == (byte) 0x55) {
                        // The length byte counts the bytes after itself: for AA 55 04 81 FF 01 80
                        // it is 4, giving 4 + 3 = 7 bytes in all.
                        int messageLen = (accumulator.toByteArray()[2] & 0xFF) + 3;
                        if (accumulator.size() < messageLen) {
                            break;
                        }
                        byte[] frame = new byte[messageLen];
                        byte[] buffered = accumulator.toByteArray();
                        System.arraycopy(buffered, 0, frame, 0, messageLen);
                        // The bytes after this frame stay for the next pass.
                        accumulator.reset();
                        accumulator.write(buffered, messageLen, buffered.length - messageLen);
                        // 处理一帧
                        int head = (frame[3] & 0xFF);
                        // Byte 3 is the frame type: 0x81 frames get no reply, 0x80 frames are
                        // acknowledged with the fixed 0x81 frame, and any other frame is written
                        // back unchanged.
                        switch (head) {
                            case 0x81:
                                break;
                            case 0x80:
                                // 回复确认帧
                                byte[] ack = new byte[]{
                                        (byte) 0xAA, 0x55,
                                        0x04,        // FrameLen
                                        (byte) 0x81, // FrameType
                                        (byte) 0xFF,
                                        0x01,
                                        (byte) 0x80
                                };
                                write(ack);
                                break;
                            default:
                                write(frame);
                        }
                        ByteTool.bytesToHex(frame);
                        // Frames under six bytes are acknowledged or echoed above but never
                        // decoded.
                        if (frame.length < 6) continue;
                        DecodeTmd decodeTmd = new DecodeTmd(new SerialDevice("M10"), frame);
                        decodeTmd.execute(new DataFrameNotifier(frame, decodeTmd));
                    } else {
                        // Without the header at the very start, the whole buffer is dropped,
                        // including any header that appears later in it.
                        accumulator.reset(); // 丢弃无效数据
                    }
                }
            } catch (Exception io_stream_error) {
                // Any exception in one pass is swallowed, and the loop carries on while running
                // still holds.
                io_stream_error.getLocalizedMessage();
            }

        }
    }
}
