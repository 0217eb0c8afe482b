/*
 * Drives one serial port shared by the whole app. setConfig opens the device node under /dev at
 * the configured baud rate, registers local broadcast receivers for insert and remove events, and
 * starts a background reader thread. The reader collects bytes into frames and hands each one to a
 * callback. Frames of at least six bytes are parsed by FrameParser and published through Notify as
 * device data from a serial device. The send methods write to the same output stream, and close
 * unregisters the receivers, closes the streams and waits for the reader to end.
 */
package com.melnovel.melnovel.protocols.serial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.serialport.SerialPort;

import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.core.configs.SerialConfig;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.Check;
import com.melnovel.melnovel.core.models.Cmd;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.tools.YLocalBroadcast;
import com.melnovel.melnovel.platforms.tmd.CmdEncoder;
import com.melnovel.melnovel.platforms.tmd.FrameParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

/**
 * 串口管理类
 */
public class SerialTool {
    /**
     * The single eagerly created instance, so every caller shares the same port, streams, reader
     * thread and running flag.
     */
    private static final SerialTool single = new SerialTool();

    public static SerialTool getSingle() {
        return single;
    }

    public interface DataCallback {
        void onData(byte[] data);
    }

    private SerialTool() {
    }

    private SerialPort serialPort;
    private OutputStream outputStream;
    private InputStream inputStream;

    /**
     * volatile so that the reader thread sees the false written by stopReading or by its own error
     * path; setConfig also reads it.
     */
    private volatile boolean running = false;
    private Thread readThread;
    private SerialConfig config;

    /**
     * Does nothing if a reader is still alive. The callback runs on the reader thread, not on the
     * caller's thread.
     */
    private void startReading(DataCallback cb) {
        if (readThread != null && readThread.isAlive())
            return;
        running = true;
        readThread = new Thread(() -> {
            // 初始化缓冲区
            byte[] tmpBuf = new byte[1024];
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            while (running) {
                try {
                    // The loop checks again until the stream is set; setConfig assigns it before
                    // it starts the reader.
                    if (inputStream == null) continue;
                    // 读取数据
                    int size = inputStream.read(tmpBuf);
                    // A count of 0 or -1 is ignored, and the loop reads again.
                    if (size <= 0) continue;
                    // 实际读取的数据
                    byte[] tmpData = Arrays.copyOf(tmpBuf, size);
                    // 遇到帧头 0xAA 0x55 时，交出已缓存的上一帧
                    if (size > 2 && (tmpData[0] & 0xff) == 0xAA
                            && (tmpData[1] & 0xff) == 0x55 && buffer.size() != 0) {
                        // The header test looks only at the start of each chunk read, so a header
                        // in the middle of a chunk stays in the buffer with the bytes before it.
                        byte[] data = buffer.toByteArray();
                        buffer.reset();
                        cb.onData(data);
                    }
                    // 将读取到的数据缓存起来
                    buffer.write(tmpData);
                    // A frame is header, length byte L and L bytes: once all L + 3 are buffered it
                    // is handed on without waiting for the next header.
                    if (buffer.size() > 2 && buffer.size() >= (buffer.toByteArray()[2] & 0xff) + 3) {
                        // Example: if AA 55 04 is followed by four bytes, the 7 buffered bytes
                        // equal 4 + 3, so all 7 are handed on and the buffer is cleared. With only
                        // 5 bytes buffered, the frame waits for more data.
                        cb.onData(buffer.toByteArray());
                        buffer.reset();
                    }
                } catch (IOException e) {
                    // Any read error ends the thread, and setConfig may open the port again.
                    running = false;
                    break;
                }
            }
        });
        readThread.start();
    }

    private void stopReading() {
        // The reader checks this flag only between reads, so join returns once the current read
        // has ended.
        running = false;
        if (readThread != null) {
            try {
                readThread.join();
            } catch (InterruptedException e) {
                // Sets the interrupt status again so the caller can still see the interruption.
                Thread.currentThread().interrupt();
            }
            readThread = null;
        }
    }

    /**
     * 串口插入接收器
     */
    private BroadcastReceiver joinReceiver = new BroadcastReceiver() {
        // Runs on the serial_join broadcast. The intent is not read, and the notification carries
        // fixed check data and an empty byte payload.
        @Override
        public void onReceive(Context context, Intent intent) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("check", "三合一");
            data.put("checkCode", "1");
            // 串口设备
            SerialDevice serialDevice = new SerialDevice("M10");
            NotifyResp.BleNotifyData bleNotifyData =
                    new NotifyResp.BleNotifyData(serialDevice, new byte[0], CmdType.serial_join, data);
            Notify.getSingle().onNext(new NotifyResp<>(NotifyType.deviceData, bleNotifyData));
        }
    };

    /**
     * 串口移出接收器
     */
    private BroadcastReceiver outReceiver = new BroadcastReceiver() {
        // Runs on the serial_out broadcast and sends the same fixed data as the join receiver, but
        // tagged serial_out.
        @Override
        public void onReceive(Context context, Intent intent) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("check", "三合一");
            data.put("checkCode", "1");
            // 串口设备
            SerialDevice serialDevice = new SerialDevice("M10");
            NotifyResp.BleNotifyData bleNotifyData =
                    new NotifyResp.BleNotifyData(serialDevice, new byte[0], CmdType.serial_out, data);
            Notify.getSingle().onNext(new NotifyResp<>(NotifyType.deviceData, bleNotifyData));
        }
    };

    private void registerReceivers() {
        // The action names match the CmdType constants that these receivers send.
        YLocalBroadcast.receiver("serial_join", joinReceiver);
        YLocalBroadcast.receiver("serial_out", outReceiver);
    }

    private void unregisterReceivers() {
        YLocalBroadcast.unReceiver(joinReceiver);
        YLocalBroadcast.unReceiver(outReceiver);
    }

    /**
     * 设置串口配置
     */
    public void setConfig(SerialConfig config) {
        // A call made while the reader runs is ignored, so the port is not opened twice. After
        // close or a read error, running is false and the port can be opened again.
        if (running) return;

        this.config = config;
        registerReceivers();

        try {
            // For example, a nodeFile of ttyS1 opens /dev/ttyS1. If opening fails, the error is
            // thrown as a RuntimeException, and by then the receivers are already registered.
            serialPort = new SerialPort(new File("/dev/" + config.nodeFile), config.baudRate.intValue());
            inputStream = serialPort.getInputStream();
            outputStream = serialPort.getOutputStream();

            startReading(new DataCallback() {
                @Override
                public void onData(byte[] data) {
                    // Frames shorter than six bytes are dropped before they are parsed.
                    if (data.length < 6) return;
                    FrameParser parser = new FrameParser(data);
                    NotifyResp.BleNotifyData bleNotifyData =
                            new NotifyResp.BleNotifyData<>(new SerialDevice("M10"), data,
                                    parser.getCmdType(), parser.getParams());
                    // 通知回调
                    Notify.getSingle().onNext(new NotifyResp<>(NotifyType.deviceData, bleNotifyData));
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 向串口发送数据
     *
     * @param id        指令ID
     */
    public void send(Integer sid, UUID id, HashMap<String, Object> changeMap) {
        Check check = new Check("", sid);
        // The command is chosen by comparing the UUID strings of the commands in a Check built for
        // sid. If none match, an error is logged and nothing is sent.
        Cmd cmd = check.getCmds().stream().filter(c -> c.id.toString().equals(id.toString())).findFirst().orElse(null);
        if (cmd == null) {
            SerialLog.Companion.error("指令发送失败!");
            return;
        }

        try {
            // When no port has been opened, the write is skipped without any error.
            if (outputStream != null) {
                CmdEncoder cmdEncoder = new CmdEncoder();
                // Only the command's unsign value is encoded into the bytes that are sent.
                byte[] sendCmd = cmdEncoder.encode(cmd.unsign);
                outputStream.write(sendCmd);
                outputStream.flush();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 向串口发送字节
     */
    public void send(byte[] data){
        // Does nothing until setConfig has opened the port; write errors are thrown again
        // unchecked.
        if (outputStream == null) return;
        try {
            outputStream.write(data);
            outputStream.flush();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void close() {
        try {
            // Receivers go first, then the streams close, so that a read blocked on an idle port
            // returns and the reader can stop.
            unregisterReceivers();
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            // This runs after the streams close and clears readThread, so a later setConfig can
            // start a new reader.
            stopReading();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
