/*
 * Queues notification responses and delivers each on the Android main thread to the listeners
 * whose type equals its notifyType. onNext enqueues and then calls dispatch, which polls one item,
 * selects matching listeners, posts their calls to the main Looper and repeats while the queue
 * still holds items.
 */
package com.melnovel.melnovel;

import android.os.Handler;
import android.os.Looper;

import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.interfaces.NotifyInterface;
import com.melnovel.melnovel.core.models.NotifyResp;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * 通知中心
 */
public class Notify {
    public final static Notify INSTANCE = new Notify();

    public static Notify getSingle() {
        return INSTANCE;
    }

    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lets listen and remove run while dispatch streams over the list without a
     * ConcurrentModificationException.
     */
    public final CopyOnWriteArrayList<NotifyInterface> listeners = new CopyOnWriteArrayList<>();
    public final ConcurrentLinkedQueue<NotifyResp> pending = new ConcurrentLinkedQueue<>();

    public void listen(NotifyInterface ni) {
        this.listeners.add(ni);
    }

    public void remove(NotifyInterface ni) {
        this.listeners.remove(ni);
    }

    public void clear() {
        this.listeners.clear();
        this.pending.clear();
    }

    public void onNext(NotifyResp resp) {
        /// 保存
        this.pending.offer(resp);

        /// 分发
        this.dispatch();
    }

    /**
     * 背压分发队列
     */
    public final void dispatch() {

        final NotifyResp resp = this.pending.poll();


        if (resp != null) {

            NotifyType notifyType = resp.notifyType;

            // Listeners are chosen on the calling thread, so one added after this point misses
            // this response even though delivery happens later.
            final List<NotifyInterface> ls = this.listeners.stream().filter(listener -> listener.getType().equals(notifyType)).collect(Collectors.toList());

            this.handler.post(() -> {
                for (NotifyInterface it : ls) {
                    it.message(resp);
                }
            });

            /// 是否仍存在
            if (!this.pending.isEmpty()) {
                // Recursion drains the queue; responses offered by other threads meanwhile are
                // picked up in this same pass.
                this.dispatch();
            }

        }

    }
}
