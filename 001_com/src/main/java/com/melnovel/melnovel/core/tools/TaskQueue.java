/*
 * Runs queued Runnables one at a time, starting them at least 100 ms apart, with busy marking that
 * a task has started. When the queue is idle, enqueue runs the task at once on the calling thread.
 * A task still waiting when its predecessor's delay ends runs on the QueueThread handler thread.
 */
package com.melnovel.melnovel.core.tools;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.LinkedList;

/**
 * 使用这个，来确置所有的任务按指定的时机顺序执行
 */
public final class TaskQueue {
    public final LinkedList<Runnable> tasks = new LinkedList<>();
    public final Handler handler;
    public boolean busy = false;
    public final int delayMs = 100; // 每个任务间隔的延迟时间（防止太快发送）

    public TaskQueue() {
        HandlerThread thread = new HandlerThread("QueueThread");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    // 外部调用：往队列里加命令
    public final synchronized void enqueue(Runnable command) {
        tasks.add(command);
        runNext();
    }

    // 运行下一个任务
    public final synchronized void runNext() {
        if (busy || tasks.isEmpty()) {
            return;
        }

        Runnable next = tasks.poll();
        busy = true;
        // The task runs while holding this object's lock, so enqueue calls from other threads wait
        // until it returns.
        next.run();
        handler.postDelayed(() -> {
            busy = false;
            runNext();
        }, delayMs);
    }
}
