/*
 * Decodes three-axis sensor packets from a BLE device and runs a six-stage measurement with them.
 * Packets are posted to the app handler and decoded in processData. It stores samples by group,
 * axis and stage in StaticMz.alpha, reports battery and live readings through the callback, and
 * sends hold or lift commands when the averaged reading crosses the stage threshold. Crossing the
 * threshold starts a 15 s timer on a separate executor, whose checkTimeout moves to the next stage
 * and, after stage 5, ends the measurement. computeResult then picks one list per group and axis
 * from the stored samples and reports a text result or an error.
 */
package com.melnovel.melnovel.platforms.mz;

import android.os.Handler;

import com.melnovel.melnovel.Melnovel;
import com.melnovel.melnovel.core.abstracts.Device;
import com.melnovel.melnovel.core.configs.AppState;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.LocalCheckEnum;
import com.melnovel.melnovel.core.interfaces.DecodeInterface;
import com.melnovel.melnovel.core.models.ErrorObj;
import com.melnovel.melnovel.core.tools.ByteTool;
import com.melnovel.melnovel.protocols.ble.BleDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import melnovel.d;

public class DecodeMz extends d {

    /**
     * When true, commands go out as 7-byte frames and packets are read as 12-byte rows after a
     * 5-byte header. When false, single-byte commands go out and packets are split on a 4-byte
     * prefix.
     */
    public final boolean cache;
    public boolean primaryGroup = true; // true时数据存入第一组, false时存入第二组
    public DecodeInterface callback;
    /**
     * Per-stage limits, indexed by stage 0 to 5, for the mean of the three axis readings divided
     * by 45; e.g. stage 2 needs a mean above 125.
     */
    public final List thresholds = Arrays.asList(70f, 95f, 125f, 150f, 175f, 200f);
    /**
     * 0 to 5 while a measurement is active and 6 when idle; it indexes thresholds and the third
     * level of StaticMz.alpha, and processData skips both at 6.
     */
    public int stage = 6;
    /**
     * Non-null only while a 15 s timer is scheduled; processData reads it to decide between
     * starting a timer and sending the hold command.
     */
    public ScheduledFuture timerTask;
    /**
     * startTimer recreates it when it is null or shut down, since each stage timeout and each stop
     * shuts it down.
     */
    public ScheduledExecutorService executor = null;
    /**
     * Set once the hold command has gone out, so it is not repeated on every packet below the
     * threshold.
     */
    public boolean holdSent = false;
    /**
     * Set only when the lift command went out and a new timer was started in the same step.
     */
    public boolean liftSent = false;
    public boolean measuring = false; // 采集的标记位.用于控制三轴传感器开始测量.
    /**
     * Last level reported; starting at 100 means a first reading of exactly 100 is not reported.
     */
    public float battery = 100; //电池电量

    public DecodeMz(boolean cache) {
        this.cache = cache;
    }

    /**
     * The packet is decoded on the handler's thread; with no handler it is dropped. Each post
     * carries its own packet, so packets are decoded one by one in arrival order.
     */
    public final void alpha(BleDevice device, byte[] result) {
        // Kept so that commands sent later from processData and sendQuery go to the device that
        // delivered this packet.
        this.alpha = device;
        Handler handler = AppState.handlerHolder.handler;
        if (handler != null) {
            handler.post(() -> {
                // amount is set inside the posted task, right before decoding, so a packet
                // arriving meanwhile cannot replace it first.
                this.amount = result;
                this.processData();
            });
        }
    }

    /**
     * Starts (start true) or stops the measurement for one group. Starting sets stage 0, enables
     * decoding and sends the command processData uses below the threshold; stopping sets stage 6,
     * disables decoding, sends the query command and cancels the timer and executor.
     */
    public final void alpha(Device obj, boolean start, boolean primary) {
        this.alpha = (BleDevice) obj;
        if (start && primary) {
            StaticMz.alpha();
        }
        // Stage 6 is the idle value: processData stores no samples and sends no commands at that
        // stage.
        this.stage = start ? 0 : 6;
        this.primaryGroup = primary;
        if (!start) {
            this.measuring = false;
            StaticMz.alpha();
            this.sendQuery();
            // With no timer scheduled, timerTask is null and cancel throws; the catch absorbs it,
            // so the executor steps are skipped while the earlier stop steps have already run.
            try {
                this.timerTask.cancel(false);
                this.timerTask = null;
                if (this.executor == null || this.executor.isShutdown()) {
                    this.executor = Executors.newScheduledThreadPool(2);
                }
                this.executor.shutdownNow();
            } catch (Exception e) {
                if (Melnovel.getSingle().logConfig.open) {
                    e.getLocalizedMessage();
                }
            }
        } else {
            this.measuring = true;
            if (this.alpha != null) {
                if (this.cache) {
                    this.alpha.send(new byte[]{(byte) 0xAA, 0x55, 0x06, (byte) 0x83, 0x12, 0x00, 0x00}, true);
                } else {
                    this.alpha.send(new byte[]{0x62}, false);
                }
            }
        }
    }

    @Override
    public final void alpha(DecodeInterface result) {
        // Must be set before a stage-5 timeout or computeResult runs, as both call it without a
        // null check; processData does check for null.
        this.callback = result;
    }

    // 在主线程中计算测量结果
    public final void postCacheTask() {
        // With no handler the computation never runs and neither a result nor an error reaches the
        // callback.
        Handler handler = AppState.handlerHolder.handler;
        if (handler != null) {
            handler.post(this::computeResult);
        }
    }

    public final void startTimer() {
        // Each timer gets its own counter and map, so a restarted timer counts from zero again.
        AtomicInteger elapsed = new AtomicInteger(0);
        HashMap<String, Object> info = new HashMap<>();
        // info reaches the callback only when a timeout ends stage 5, with codeIndex added then.
        info.put("check", LocalCheckEnum.Pd.getZhName());
        info.put("checkCode", String.valueOf(LocalCheckEnum.Pd.getCode()));
        // 创建常任务，确认按压保持
        if (this.executor == null || this.executor.isShutdown()) {
            this.executor = Executors.newScheduledThreadPool(2);
        }
        // First run after 30 ms, then 10 ms after each run finishes; checkTimeout adds 10 per run,
        // so expiry comes after 1500 runs, at least 15 s.
        this.timerTask = this.executor.scheduleWithFixedDelay(() -> checkTimeout(elapsed, info), 30, 10, TimeUnit.MILLISECONDS);
    }

    /**
     * Sends the query command and re-arms both one-shot flags; with no device nothing is sent and
     * the flags keep their values.
     */
    public final void sendQuery() {
        if (this.alpha == null) {
            return;
        }
        this.holdSent = false;
        this.liftSent = false;
        if (this.cache) {
            this.alpha.send(new byte[]{(byte) 0xAA, 0x55, 0x06, (byte) 0x84, 0x12, 0x00, 0x00}, true);
        } else {
            this.alpha.send(new byte[]{0x66}, false);
        }
    }

    /**
     * Runs on the executor thread. At expiry, stages 0 to 4 just move to the next stage; stage 5
     * stops decoding and reports the end with codeIndex 2 for the primary group or 3 for the
     * second.
     */
    public final void checkTimeout(AtomicInteger elapsed, HashMap<String, Object> result) {
        if (elapsed.get() >= 15000) {  // 15s超时,中断本次测量
            // 数据够了,结束本次测量.
            if (this.stage == 5) {
                this.measuring = false;
                this.sendQuery();
                if (!this.primaryGroup) {
                    // sendQuery runs a second time in either branch, so the query command is sent
                    // again.
                    this.sendQuery();
                    this.balance = CmdType.end;
                    result.put("codeIndex", "3");
                    this.callback.alpha(result);
                } else {
                    this.sendQuery();
                    this.balance = CmdType.end;
                    result.put("codeIndex", "2");
                    this.callback.alpha(result);
                }
                // Only stage 5 resets the counter; for other stages the counter is dropped with
                // the cancelled task, and the next timer starts a new one.
                elapsed.set(0);
            }
            // Moves to the next threshold and sample list; from stage 5 it becomes 6, the idle
            // value.
            this.stage = this.stage + 1;
            this.holdSent = false;
            this.liftSent = false;
            // The task cancels itself and the executor is shut down, so the next lift in
            // processData finds timerTask null and startTimer builds a new executor.
            this.timerTask.cancel(true);
            this.timerTask = null;
            if (this.executor == null || this.executor.isShutdown()) {
                this.executor = Executors.newScheduledThreadPool(2);
            }
            this.executor.shutdownNow();
        }
        elapsed.set(elapsed.get() + 10);
    }

    /**
     * Builds the final text from the samples in StaticMz.alpha via FilterCleanMz. It reports the
     * text under CmdType.result, or an error map under CmdType.error when the text is empty or any
     * step throws.
     */
    public final void computeResult() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("check", LocalCheckEnum.Pd.getZhName());
        result.put("checkCode", String.valueOf(LocalCheckEnum.Pd.getCode()));
        String ret;
        Melnovel.getSingle().getContext();
        FilterCleanMz filterClean = new FilterCleanMz(StaticMz.alpha);
        try {
            // 1.取各个状态下的较优的一组
            int[] selected = new int[6];
            // Index 3 is used for any group and axis where no candidate list passes the checks
            // below.
            Arrays.fill(selected, 3);
            for (int i = 0; i < filterClean.alpha.length; i++) {
                for (int j = 0; j < filterClean.alpha[i].length; j++) {
                    List groups = Arrays.asList(filterClean.alpha[i][j]);
                    // Float.MIN_VALUE is the smallest positive float, so a list is chosen only if
                    // its mean range is positive.
                    float best = Float.MIN_VALUE;
                    for (int m = 0; m < groups.size(); m++) {
                        // 分割每一组数据为200个点.然后求各个分组的最大,和最小值的差.存入新的列表.
                        List samples = (List) groups.get(m);
                        List ranges = new ArrayList();
                        // Windows hold 200 samples and the last may be shorter; e.g. 1450 samples
                        // give 8 windows, the last holding 50.
                        for (int n = 0; n < samples.size(); n = n + 200) {
                            int bottom = Math.min(n + 200, samples.size());
                            ranges.add((Float) Collections.max(samples.subList(n, bottom)) - (Float) Collections.min(samples.subList(n, bottom)));
                        }
                        // 去掉前2段和后4段后求平均行程
                        float chang = 0.0f;
                        for (int idx = 2; idx < ranges.size() - 4; idx++) {
                            chang = chang + (Float) ranges.get(idx);
                        }
                        // With six or fewer windows this is 0/0 = NaN or 0 over a negative,
                        // neither above best, so such lists are never chosen; e.g. 1400 samples
                        // give 7 windows and chang is the range of window 2 alone.
                        chang = chang / (ranges.size() - 6);
                        // 任一200点窗口的行程超过平均行程两倍,则舍弃该组
                        boolean isFind = false;
                        // Slides one sample at a time over every full 200-sample window, not only
                        // the aligned ones used for the mean; lists under 200 samples skip this
                        // check.
                        for (int p = 0; p <= samples.size() - 200; p++) {
                            if ((Float) Collections.max(samples.subList(p, p + 200)) - (Float) Collections.min(samples.subList(p, p + 200)) > chang * 2.0f) {
                                isFind = true;
                                break;
                            }
                        }
                        // Among lists that pass, the one with the largest mean range wins for this
                        // group and axis.
                        if (!isFind && chang > best) {
                            selected[i * 3 + j] = m;
                            best = chang;
                        }
                    }
                }
            }
            ArrayList count = new ArrayList();
            for (int i = 0; i < 6; i++) {
                // i / 3 picks the group and i % 3 the axis, matching the i * 3 + j index used
                // above.
                count.add(filterClean.alpha[i / 3][i % 3][selected[i]].size());
            }
            float maxValue0 = FilterCleanMz.alpha(filterClean.alpha[0][0][selected[0]]) / filterClean.amount;
            float maxValue1 = FilterCleanMz.alpha(filterClean.alpha[0][1][selected[1]]) / filterClean.amount;
            float maxValue2 = FilterCleanMz.alpha(filterClean.alpha[0][2][selected[2]]) / filterClean.amount;
            float maxValue3 = FilterCleanMz.alpha(filterClean.alpha[1][0][selected[3]]) / filterClean.amount;
            float maxValue4 = FilterCleanMz.alpha(filterClean.alpha[1][1][selected[4]]) / filterClean.amount;
            float maxValue5 = FilterCleanMz.alpha(filterClean.alpha[1][2][selected[5]]) / filterClean.amount;
            // Rows stop at the shortest chosen list, so all six columns have a value in every row.
            int size = (Integer) Collections.min(count);
            if (size == 0) {
                ret = "";
            } else {
                StringBuilder builder = new StringBuilder();
                builder.append(filterClean.data);
                // Both header lines print the same six values under different labels; the leading
                // %% prints as a single %.
                builder.append(String.format("%%贴片平均值:%.3f\t%.3f\t%.3f\t%.3f\t%.3f\t%.3f\n", maxValue0, maxValue1, maxValue2, maxValue3, maxValue4, maxValue5));
                builder.append(String.format("%%克力:%.3f\t%.3f\t%.3f\t%.3f\t%.3f\t%.3f\n", maxValue0, maxValue1, maxValue2, maxValue3, maxValue4, maxValue5));
                for (int left = 0; left < size; left++) {
                    // Columns are group 0 x, y, z, then group 1 x, y, z; each axis is scaled by
                    // its own FilterCleanMz factor, the same for both groups.
                    builder.append((Float) filterClean.alpha[0][0][selected[0]].get(left) * filterClean.balance).append("\t")
                            .append((Float) filterClean.alpha[0][1][selected[1]].get(left) * filterClean.cache).append("\t")
                            .append((Float) filterClean.alpha[0][2][selected[2]].get(left) * filterClean.counter).append("\t")
                            .append((Float) filterClean.alpha[1][0][selected[3]].get(left) * filterClean.balance).append("\t")
                            .append((Float) filterClean.alpha[1][1][selected[4]].get(left) * filterClean.cache).append("\t")
                            .append((Float) filterClean.alpha[1][2][selected[5]].get(left) * filterClean.counter).append("\t\n");
                }
                ret = builder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (Melnovel.getSingle().logConfig.open) {
                e.toString();
            }
            // Any exception, such as index 3 when fewer than four lists exist, becomes an empty
            // result and so the error branch.
            ret = "";
        }
        if (ret.isEmpty()) {
            this.balance = CmdType.error;
            result.putAll(new ErrorObj(1, "数据采集异常", "请重新测量;或联系客服.").toMap());
        } else {
            this.balance = CmdType.result;
            result.put("niu", ret);
            result.put("msg", "测量结束啦");
        }
        this.callback.alpha(result);
        StaticMz.alpha();
    }

    /**
     * Decodes the packet in amount into rows of axis floats and stores every row in
     * StaticMz.alpha. It reports a battery change and the live readings from the first row, then
     * sends the hold or lift command for the current stage.
     */
    public final void processData() {
        if (!this.measuring) {
            return;
        }
        // 三轴数据为 4byte一组.
        ArrayList<byte[]> arrayList = new ArrayList<>();
        if (this.cache) { // 处理缓存数据
            // The whole packet is kept as row 0; with the 1-byte shift below it reads bytes 5 to
            // 16, the first row's axis bytes, so the built rows start from the second.
            arrayList.add(this.amount);
            // The packet holds 6 bytes besides the rows; e.g. 54 bytes give (54 - 6) / 12 = 4
            // rows, where row 0 is the packet itself and rows 1 to 3 are built here.
            int size = (this.amount.length - 6) / 12;  //数据行数
            // Each built row is 19 bytes, so with the 1-byte shift x, y and z come from bytes 5 to
            // 16 and battery reads bytes 16 and 17, where 17 is a zero byte.
            for (int i = 1; i < size; i++) {
                // 每行: 5字节包头 + x轴,y轴,z轴各4字节
                arrayList.add(
                        new byte[]{
                                this.amount[0], this.amount[1], this.amount[2], this.amount[3], this.amount[4],
                                this.amount[i * 12 + 5], this.amount[i * 12 + 6], this.amount[i * 12 + 7], this.amount[i * 12 + 8],
                                this.amount[i * 12 + 9], this.amount[i * 12 + 10], this.amount[i * 12 + 11], this.amount[i * 12 + 12],
                                this.amount[i * 12 + 13], this.amount[i * 12 + 14], this.amount[i * 12 + 15], this.amount[i * 12 + 16],
                                (byte) 0x0, (byte) 0x0
                        }
                );
            }
        } else {
            byte[] start = new byte[]{
                    (byte) 0x00, (byte) 0x00, (byte) 0x80, (byte) 0x7F
            };//无效值的cmd字符串,判断滤除用
            // Each remaining piece is read with x at bytes 4 to 7, y at 8 to 11, z at 12 to 15 and
            // battery from 16 and 17, so each needs at least 18 bytes.
            ArrayList data = ByteTool.splitWithPrefix(this.amount, start);
            data.remove(0);//无效值去掉
            arrayList = data;
        }
        float x_axis = 0;
        float y_axis = 0;
        float z_axis = 0;
        // This local ends as the last row's battery value; the field of the same name keeps the
        // last reported one.
        float battery = 100;
        ByteTool.bytesToHex(this.amount);
        for (int idx = 0; idx < arrayList.size(); idx++) {
            byte[] disposal = arrayList.get(idx);
            int offset = this.cache ? 1 : 0; // 缓存模式下数据后移1字节
            // Absolute values are taken, so stored and displayed readings are never negative.
            float xValue = (float) Math.abs(ByteTool.bytes2Float(new byte[]{disposal[offset + 4], disposal[offset + 5], disposal[offset + 6], disposal[offset + 7]}, false));
            float yValue = (float) Math.abs(ByteTool.bytes2Float(new byte[]{disposal[offset + 8], disposal[offset + 9], disposal[offset + 10], disposal[offset + 11]}, false));
            float zValue = (float) Math.abs(ByteTool.bytes2Float(new byte[]{disposal[offset + 12], disposal[offset + 13], disposal[offset + 14], disposal[offset + 15]}, false));
            // Linear mapping where 615 gives 0 and 838 gives 100; it is not clamped, so 1061 gives
            // 200, and abs turns values below 615 positive.
            battery = (float) Math.abs(((ByteTool.highLow(disposal[17], disposal[16]) - 615) / 223f) * 100);
            // Only the first row feeds the live readings and the threshold check; later rows are
            // only stored.
            if (idx == 0) {
                x_axis = xValue;
                y_axis = yValue;
                z_axis = zValue;
            }
            // Samples go to StaticMz.alpha[group][axis][stage]; group 0 when primaryGroup is true.
            // stage is read once, as the timer thread may move it on meanwhile.
            int stage = this.stage;
            if (stage < 6) {
                if (!this.primaryGroup) {
                    StaticMz.alpha[1][0][stage].add(xValue);
                    StaticMz.alpha[1][1][stage].add(yValue);
                    StaticMz.alpha[1][2][stage].add(zValue);
                } else {
                    StaticMz.alpha[0][0][stage].add(xValue);
                    StaticMz.alpha[0][1][stage].add(yValue);
                    StaticMz.alpha[0][2][stage].add(zValue);
                }
            }
        }
        HashMap<String, Object> battery_dict = new HashMap<>();
        this.balance = CmdType.battery;
        if (this.callback != null) {
            // Reported only when it changed, as a truncated integer string, e.g. 99.7 is sent as
            // "99"; with no callback the field is not updated.
            if (this.battery != battery) {
                this.battery = battery;
                battery_dict.put("battery", String.valueOf((int) this.battery));
                this.callback.alpha(battery_dict);
            }
        }
        // E.g. a raw x of 4500 gives 40.5 here and 100 after the division by 45 below.
        float cunGram = x_axis * 0.009f;
        float guanGram = y_axis * 0.009f;
        float chiGram = z_axis * 0.009f;

        x_axis = x_axis / 45;
        y_axis = y_axis / 45;
        z_axis = z_axis / 45;

        // The stage threshold is compared with this mean; raw readings of 4500 on every axis give
        // 100, above the limits of stages 0 and 1 but not stage 2.
        float value = (x_axis + y_axis + z_axis) / 3;
        HashMap<String, Object> result = new HashMap<>();
        result.put("check", LocalCheckEnum.Pd.getZhName());
        result.put("checkCode", String.valueOf(LocalCheckEnum.Pd.getCode()));

        result.put("codeIndex", String.valueOf(this.stage));
        // balance was battery during the battery report and is switched to countDown before the
        // live readings go out.
        this.balance = CmdType.countDown;
        result.put("cun", cunGram);
        result.put("guan", guanGram);
        result.put("chi", chiGram);

        //将原始改变值返回给客户.
        if (Math.abs(x_axis - StaticMz.amount) > 3) {
            StaticMz.amount = x_axis;
        }
        // Sent values are capped at 350, and NaN or infinite ones become 0.
        result.put("cunG", (Float.isInfinite(StaticMz.amount) || Float.isNaN(StaticMz.amount)) ? 0f : Math.min(StaticMz.amount, 350f));//发送给客户

        if (Math.abs(y_axis - StaticMz.balance) > 3) {
            StaticMz.balance = y_axis;
        }
        result.put("guanG", (Float.isInfinite(StaticMz.balance) || Float.isNaN(StaticMz.balance)) ? 0f : Math.min(StaticMz.balance, 350f));//发送给客户

        if (Math.abs(z_axis - StaticMz.cache) > 3) {
            StaticMz.cache = z_axis;
        }
        result.put("chiG", (Float.isInfinite(StaticMz.cache) || Float.isNaN(StaticMz.cache)) ? 0f : Math.min(StaticMz.cache, 350f));//发送给客户

        if (this.callback != null) {
            this.callback.alpha(result);
        }
        // Above the stage threshold the 0x85 or 0x6B command goes out once and the 15 s timer
        // starts; below it the 0x83 or 0x62 command goes out once, only while no timer runs. Both
        // flags clear in sendQuery and at each stage timeout. stage is read once here too.
        int stage = this.stage;
        if (stage < 6) {
            // A mean exactly equal to the limit counts as below it.
            boolean isUp = value > (Float) this.thresholds.get(stage);
            if (isUp) {
                if (!this.liftSent) {
                    if (this.alpha != null) {
                        if (this.cache) {
                            this.alpha.send(new byte[]{(byte) 0xAA, 0x55, 0x06, (byte) 0x85, 0x12, 0x00, 0x00}, true);
                        } else {
                            this.alpha.send(new byte[]{0x6B}, false);
                        }
                    }
                    if (this.timerTask == null) {
                        this.startTimer();
                        this.liftSent = true;
                    }
                }
            } else {
                if (!this.holdSent && this.timerTask == null) {
                    if (this.alpha != null) {
                        if (this.cache) {
                            this.alpha.send(new byte[]{(byte) 0xAA, 0x55, 0x06, (byte) 0x83, 0x12, 0x00, 0x00}, true);
                        } else {
                            this.alpha.send(new byte[]{0x62}, false);
                        }
                    }
                    this.holdSent = true;
                }
            }
        }
    }

}
