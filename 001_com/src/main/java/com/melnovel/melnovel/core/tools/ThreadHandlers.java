package com.melnovel.melnovel.core.tools;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * 这个工具可以辅助我们安全的创建 HandlerThread
 */
public final class ThreadHandlers {

    public HandlerThread workerThread;

    // 工作线程 Handler 和主线程 Handler
    public Handler handler;
    public Handler mainHandler;

    public ThreadHandlers() {
        super();
        synchronized (this) {
            if (this.workerThread == null || !this.workerThread.isAlive()) {
                this.workerThread = new HandlerThread("AsyncHandlerThread");
                // Each instance starts its own worker thread. getLooper waits until that thread's
                // looper exists, so handler is ready when the constructor returns.
                this.workerThread.start();
                // 创建 Handler 绑定到工作线程的 Looper
                this.handler = new Handler(this.workerThread.getLooper());
                // 创建一个 Handler 用于主线程更新 UI
                this.mainHandler = new Handler(Looper.getMainLooper());
            }
        }
    }

    //执行异步任务的方法
    public final void runOnWorker(Runnable work, long ms, Runnable callback) {
        // 将任务 wrapped 到工作的 Handler 中执行
        Runnable wrappedTask = () -> {
            // The callback is posted to the main thread only after work returns; if work throws,
            // no callback is posted. The delay ms applies before work starts.
            work.run(); // 执行异步任务
            // 任务完成后，返回主线程更新 UI
            if (mainHandler != null)
                mainHandler.post(callback);
        };
        // 将任务提交到工作线程的消息队列
        if (handler != null)
            handler.postDelayed(wrappedTask, ms);
    }

    // 在主线程执行任务的方法
    public final void runOnMain(Runnable task) {
        if (mainHandler != null) mainHandler.post(task);
    }
}
