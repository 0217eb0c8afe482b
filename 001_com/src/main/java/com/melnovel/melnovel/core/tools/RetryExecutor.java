/*
 * Runs each task through a Worker on a cached thread pool, giving each attempt 1000 ms and
 * retrying up to 3 more times. It then reports on the main looper through ResultCallback.
 * executeAll resets cancelled and starts one pool job per task; that job calls executeWithRetry,
 * which submits the attempts and blocks on each Future. Callbacks receive the task object itself,
 * not a value from the worker. Setting cancelled stops new attempts and suppresses callbacks that
 * have not yet been posted.
 */
package com.melnovel.melnovel.core.tools;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 使用这个，可以带超时的重发任务
 */
public final class RetryExecutor {

    public final ExecutorService executor;
    public final Handler mainHandler;
    public final int maxRetries;
    public final long timeoutMillis;

    public final AtomicBoolean cancelled = new AtomicBoolean(false);

    public RetryExecutor() {
        executor = Executors.newCachedThreadPool(); // 并发线程池
        mainHandler = new Handler(Looper.getMainLooper());
        this.maxRetries = 3;   // 最大重试次数
        this.timeoutMillis = 1000L; // 超时时间（毫秒）
    }

    public final void executeAll(List tasks, Worker worker, ResultCallback callback) {
        cancelled.set(false);
        for (Object task : tasks) {
            // Each task gets its own pool job, and its attempts are submitted to the same pool,
            // which grows so that a waiting job never holds back the attempt it waits for.
            executor.submit(() -> {
                if (!cancelled.get()) {
                    executeWithRetry(task, worker, callback);
                }
            });
        }
    }

    public final void executeWithRetry(Object task, Worker worker, ResultCallback callback) {
        int attempts = 0;

        // With maxRetries 3 the loop runs attempts 1 to 4. A task that always fails or times out
        // is therefore submitted four times, each waiting up to 1000 ms, before onFailure.
        while (attempts <= maxRetries && !cancelled.get()) {
            attempts++;

            // 创建一个任务并提交到线程池
            Future<?> future = executor.submit(() -> {
                worker.execute(task);
                return null; // Callable 返回值
            });

            try {
                // 等待任务完成，若超时则抛出异常
                future.get(timeoutMillis, TimeUnit.MILLISECONDS);
                // 如果任务未取消且成功完成，调用成功回调
                if (!cancelled.get()) {
                    // A successful attempt posts onSuccess once and returns, so no further
                    // attempts follow.
                    mainHandler.post(() -> callback.onSuccess(task));
                }
                return; // 结束执行
            } catch (TimeoutException e) {
                // 如果超时，取消当前任务
                future.cancel(true);
                // onFailure is posted only after the final attempt fails, whether by timeout here
                // or by any other exception below.
                if (attempts > maxRetries && !cancelled.get()) {
                    mainHandler.post(() -> callback.onFailure(task));
                }
            } catch (Exception e) {
                // 如果发生其他异常，进入重试逻辑
                if (attempts > maxRetries && !cancelled.get()) {
                    mainHandler.post(() -> callback.onFailure(task));
                }
            }
        }
    }
}
