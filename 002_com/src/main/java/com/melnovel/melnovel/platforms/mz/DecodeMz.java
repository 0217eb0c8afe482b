/*
 * Runs a timed measurement session on a BLE device and turns the collected samples into a result
 * table. setMode sends 0x6E to start with codeIndex at 0, or sends 0x66 to stop and clears
 * StaticMz and the timer. startTimer then schedules tick, which ends a round once its counter,
 * raised by 10 per tick, reaches 15000, then advances codeIndex and shuts the executor down; after
 * the codeIndex-5 round it sends stop and reports end through the callback. finishMeasure, posted
 * to the app handler by postCacheTask, reads StaticMz.buckets, picks one steady sample group per
 * channel, and calls back with either a tab-separated table or an error. The callback set by
 * execute and the commandType field are shared by these paths, so execute must run before any
 * round can finish.
 */
package com.melnovel.melnovel.platforms.mz;

import com.melnovel.melnovel.core.configs.AppState;
import com.melnovel.melnovel.core.tools.ThreadHandlers;

import android.os.Handler;

import com.melnovel.melnovel.Melnovel;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.LocalCheckEnum;
import com.melnovel.melnovel.core.models.ErrorObj;
import com.melnovel.melnovel.protocols.ble.BleDevice;
import com.melnovel.melnovel.protocols.ble.DeviceDataCallback;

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

import com.melnovel.melnovel.core.interfaces.ResultCallback;

import com.melnovel.melnovel.core.abstracts.BleCommand;

/**
 * Drives a six-round measurement over BLE. codeIndex counts finished rounds, and the timer ends
 * each round.
 */
public class DecodeMz extends BleCommand {

    //region 声明与初始化
    public CmdType commandType = CmdType.unknown;
    /**
     * Both tick and finishMeasure call onResult on this without a null check, so it must be set
     * through execute first.
     */
    public DeviceDataCallback callback;
    /**
     * When null, setMode and tick skip the start and stop bytes but still move codeIndex and stop
     * the timer.
     */
    public BleDevice bleDevice;
    public boolean left = true;
    public final List thresholdVoltages = Arrays.asList(70f, 95f, 125f, 150f, 175f, 200f);
    /**
     * 6 means idle. setMode(true, ...) sets codeIndex to 0, and the round that ends while codeIndex
     * is 5 is the last one.
     */
    public int codeIndex = 6;
    /**
     * Rebuilt with two threads whenever it is null or shut down; each round's end shuts it down,
     * so every startTimer call gets a fresh pool.
     */
    public ScheduledExecutorService executor = null;
    public ScheduledFuture scheduledFuture;
    public boolean stopSent = false;
    public boolean requested = false;
    public boolean waveformOn = false;

    //endregion

    //region 测量环节控制
    public final void setMode(boolean deviceOpen, boolean left) {
        // Samples are cleared on open only for the left side, so starting the right side keeps
        // whatever StaticMz already holds.
        if (deviceOpen && left) StaticMz.reset();
        this.codeIndex = deviceOpen ? 0 : 6;
        this.left = left;
        if (!deviceOpen) {
            this.waveformOn = false;
            StaticMz.reset();
            if (bleDevice != null) {
                stopSent = requested = false;
                bleDevice.send(new byte[]{0x66}, false);
            }
            try {
                // When no round is running, scheduledFuture is null, this call throws, and the
                // catch swallows it before the executor lines run.
                this.scheduledFuture.cancel(false);
                scheduledFuture = null;
                if (executor == null || executor.isShutdown())
                    executor = Executors.newScheduledThreadPool(2);
                executor.shutdownNow();
            } catch (Exception e) {
                e.getLocalizedMessage();
            }

        } else {
            this.waveformOn = true;
            if (bleDevice != null) {
                stopSent = requested = false;
                bleDevice.send(new byte[]{0x6E}, false);
            }
        }
    }

    //endregion

    //region 数据解包

    @Override
    public final CmdType getCmdType() {
        // Reports the last state set by tick or finishMeasure: unknown until then, then end,
        // result or error.
        return commandType;
    }

    @Override
    public final void execute(ResultCallback command) {
        // Any other ResultCallback type makes this cast throw ClassCastException.
        this.callback = (DeviceDataCallback) command;
    }

    /**
     * Runs finishMeasure on the looper thread of AppState's handler; if that handler is null the
     * task is dropped and the callback never hears a result or an error.
     */
    public final void postCacheTask() {
        ThreadHandlers holder = AppState.handlerHolder;
        Runnable runnable = this::finishMeasure;
        Handler handler;
        if ((handler = holder.handler) != null) {
            handler.post(runnable);
        }
    }

    // 每10ms执行一次tick
    public final void startTimer() {
        // A fresh counter and result map per startTimer call; tick reuses the same map, so the
        // final callback gets check, checkCode and codeIndex together.
        AtomicInteger schedulerCount = new AtomicInteger(0);
        HashMap<String, Object> result = new HashMap<>();
        result.put("check", LocalCheckEnum.Pd.getZhName());
        result.put("checkCode", String.valueOf(LocalCheckEnum.Pd.getCode()));
        if (executor == null || executor.isShutdown())
            executor = Executors.newScheduledThreadPool(2);
        // Fixed delay, not fixed rate: each 10 ms wait starts after the previous tick finishes, so
        // a round lasts at least about 15 s after the first 30 ms.
        scheduledFuture = executor.scheduleWithFixedDelay(() -> {
            tick(schedulerCount, result);
        }, 30, 10, TimeUnit.MILLISECONDS);
    }

    // 计满15000后结束本轮; 第5轮结束时回调结果
    public final void tick(AtomicInteger schedulerCount, HashMap<String, Object> result) {
        // The counter starts at 0 and gains 10 per tick, so this test first passes on the 1501st
        // tick, which reads 15000.
        if (schedulerCount.get() >= 15000) {
            if (codeIndex == 5) {
                waveformOn = false;
                if (bleDevice != null) {
                    stopSent = requested = false;
                    bleDevice.send(new byte[]{0x66}, false);
                }
                if (!left) {
                    if (bleDevice != null) {
                        stopSent = requested = false;
                        bleDevice.send(new byte[]{0x66}, false);
                    }
                    this.commandType = CmdType.end;
                    // codeIndex is 3 when left is false and 2 when it is true. commandType is set
                    // before the callback so getCmdType matches the result.
                    result.put("codeIndex", "3");
                    callback.onResult(result);
                } else {
                    if (bleDevice != null) {
                        stopSent = requested = false;
                        bleDevice.send(new byte[]{0x66}, false);
                    }
                    this.commandType = CmdType.end;
                    result.put("codeIndex", "2");
                    callback.onResult(result);
                }
                schedulerCount.set(0);
            }

            // After the codeIndex-5 round this lands on 6, the same idle value setMode(false)
            // sets.
            codeIndex += 1;
            stopSent = requested = false;
            // 轮询批次结束
            scheduledFuture.cancel(true);
            scheduledFuture = null;
            if (executor == null || executor.isShutdown())
                executor = Executors.newScheduledThreadPool(2);
            // shutdownNow runs from inside the task itself, so the next round needs another
            // startTimer call to get a new executor.
            executor.shutdownNow();
        }
        // Still runs once after a round ends, but the cancelled future schedules no further tick.
        schedulerCount.set(schedulerCount.get() + 10);
    }

    /**
     * Builds the six-column result table from StaticMz.buckets and always clears those samples
     * after calling back.
     */
    public final void finishMeasure() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("check", LocalCheckEnum.Pd.getZhName());
        result.put("checkCode", String.valueOf(LocalCheckEnum.Pd.getCode()));
        var context = Melnovel.getSingle().getContext();
        // The grid is read as grid[y][x][group], with y 0..1 and x 0..2 giving six channels.
        FilterCleanMz poc = new FilterCleanMz(StaticMz.buckets);
        String keyPointTable;
        try {
            // 每个通道选出平均波动最大且无突变的一组, 默认下标3
            var keyIdx = new int[]{3, 3, 3, 3, 3, 3};
            for (int y = 0; y < poc.grid.length; y++) {
                ArrayList[][] wv = poc.grid[y];
                for (int x = 0; x < wv.length; x++) {
                    ArrayList[] rv = wv[x];
                    var list = Arrays.asList(rv);
                    // Float.MIN_VALUE is the smallest positive float, so only a group with a
                    // positive average can win, and a NaN average never compares greater.
                    float variance, maxVariance = Float.MIN_VALUE;
                    for (int index = 0; index < list.size(); index++) {
                        var samples = (List<Float>) list.get(index);
                        // 每200个点的最大值与最小值之差
                        var ranges = new ArrayList<Float>();
                        // For example, 2000 samples give ten windows at steps 0, 200, ..., 1800; a
                        // tail shorter than 200 still forms its own window.
                        for (int step = 0; step < samples.size(); step += 200) {
                            var window = samples.subList(step, Math.min(step + 200, samples.size()));
                            ranges.add(Collections.max(window) - Collections.min(window));
                        }
                        var avg = 0f;
                        for (int i = 2; i < ranges.size() - 4; i++) {avg += ranges.get(i);} //首和尾不要
                        // The sum covers ranges 2 through size-5, and size-6 counts exactly those:
                        // ten windows average indexes 2..5 over 4. At least seven windows are
                        // needed for a positive divisor.
                        var average = avg / (ranges.size() - 6);
                        // 任一200点窗口的波动超过均值2倍则丢弃该组
                        boolean add = true;
                        // The window slides one sample at a time over start positions 0 through
                        // size-201.
                        for (int v = 0; v < samples.size() - 200; v++) {
                            if (Collections.max(samples.subList(v, v + 200)) - Collections.min(samples.subList(v, v + 200)) > (2 * average)) {
                                add = false;
                                break;
                            }
                        }
                        // Among surviving groups the largest average wins; because the test is
                        // strict, ties keep the earlier index.
                        if (add) {
                            variance = average;
                            if (variance > maxVariance) {
                                maxVariance = variance;
                                keyIdx[y * 3 + x] = index;
                            }
                        }
                    }
                }
            }
            //每个通道选中组的数据个数
            ArrayList<Integer> countList = new ArrayList<>();
            // Reads the size of each channel's chosen group using the same y = i/3, x = i%3
            // mapping as keyIdx.
            for (int i = 0; i < 6; i++) {
                int y = (i / 3);
                int x = (i % 3);
                int idx = keyIdx[i];
                var newList = poc.grid[y][x][idx];
                countList.add(newList.size());
            }
            // Each channel average is divided by poc.divisor, so a group averaging 90 gives 90 /
            // 45 = 2.000.
            float v0 = FilterCleanMz.average(poc.grid[0][0][keyIdx[0]]) / poc.divisor;
            float v1 = FilterCleanMz.average(poc.grid[0][1][keyIdx[1]]) / poc.divisor;
            float v2 = FilterCleanMz.average(poc.grid[0][2][keyIdx[2]]) / poc.divisor;
            float v3 = FilterCleanMz.average(poc.grid[1][0][keyIdx[3]]) / poc.divisor;
            float v4 = FilterCleanMz.average(poc.grid[1][1][keyIdx[4]]) / poc.divisor;
            float v5 = FilterCleanMz.average(poc.grid[1][2][keyIdx[5]]) / poc.divisor;
            if (Melnovel.getSingle().logConfig.open) {
                String.format("%%贴片平均值:%.3f\t%.3f\t%.3f\t%.3f\t%.3f\t%.3f\n", v0, v1, v2, v3, v4, v5);
            }
            // The row count is limited by the shortest chosen group, so every row has a value in
            // all six channels; a zero here produces the empty table and an error result.
            int key = Collections.min(countList);//按最小数据个数输出行数
            if (key == 0) {
                keyPointTable = "";
            } else {
                // Layout is the header, two summary lines carrying the same six averages, then key
                // rows of scaled samples.
                var table = new StringBuilder(poc.header);
                var createTimeText = String.format("%%贴片平均值:%.3f\t%.3f\t%.3f\t%.3f\t%.3f\t%.3f\n", v0, v1, v2, v3, v4, v5);
                table.append(createTimeText);
                createTimeText = String.format("%%克力:%.3f\t%.3f\t%.3f\t%.3f\t%.3f\t%.3f\n", v0, v1, v2, v3, v4, v5);
                table.append(createTimeText);
                for (int i = 0; i < key; i++) {
                    // Each value is the raw sample times its scale, so 1000 prints as 9.0;
                    // channels 0 and 3 use scale0, 1 and 4 scale1, 2 and 5 scale2.
                    table.append((Float) poc.grid[0][0][keyIdx[0]].get(i) * poc.scale0
                    ).append("\t").append((Float) poc.grid[0][1][keyIdx[1]].get(i) * poc.scale1
                    ).append("\t").append((Float) poc.grid[0][2][keyIdx[2]].get(i) * poc.scale2
                    ).append("\t").append((Float) poc.grid[1][0][keyIdx[3]].get(i) * poc.scale0
                    ).append("\t").append((Float) poc.grid[1][1][keyIdx[4]].get(i) * poc.scale1
                    ).append("\t").append((Float) poc.grid[1][2][keyIdx[5]].get(i) * poc.scale2
                    ).append("\t\n");
                }
                keyPointTable = table.toString();
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (Melnovel.getSingle().logConfig.open) {
                e.toString();
            }
            // Any exception during selection or table building, such as a chosen index missing
            // from a channel, ends in the same empty-table error.
            keyPointTable = "";
        }
        // An empty table, whether from zero rows or an exception, becomes an error built from
        // ErrorObj; otherwise the table goes under niu with commandType result.
        if (keyPointTable.isEmpty()) {
            this.commandType = CmdType.error;
            result.putAll(new ErrorObj(1, "数据采集异常", "请重新测量;或联系客服.").toMap());
        } else {
            this.commandType = CmdType.result;
            result.put("niu", keyPointTable);
            result.put("msg", "测量结束啦");
        }
        callback.onResult(result);
        StaticMz.reset();
    }
//endregion
}
