/*
 * Routes typed messages from producers, such as Devices and BleController, to registered listeners
 * on the main thread. onNext queues a message and then calls dispatch. dispatch takes one message
 * off the queue and picks the listeners whose getType equals the message type. It posts their
 * delivery to the main looper and recurses while the queue is not empty. The listener list is a
 * CopyOnWriteArrayList, so it can be filtered while other threads add or remove listeners.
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

public class Notify {
    public static Notify getSingle() {
        return instance;
    }

    public static final Notify instance = new Notify();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final CopyOnWriteArrayList<NotifyInterface> listeners = new CopyOnWriteArrayList<>();
    public final ConcurrentLinkedQueue<NotifyResp> pending = new ConcurrentLinkedQueue<>();

    public Notify() {

    }

    public void listen(NotifyInterface callback) {
        // Registrations are dropped while unverified; the same callback added twice is called
        // twice for each message.
        if (!Melnovel.getSingle().verifyOk()) return;
        listeners.add(callback);
    }

    public void remove(NotifyInterface callback) {
        listeners.remove(callback);
    }

    public void clear() {
        listeners.clear();
        // Drops queued messages, but deliveries already posted to the main looper still run.
        pending.clear();
    }

    public void onNext(NotifyResp resp) {
        pending.offer(resp);
        dispatch();
    }

    // delivers queued messages to the listeners of their type on the main thread
    public final void dispatch() {
        pending.size();
        NotifyResp resp = pending.poll();
        pending.size();
        if (resp != null) {
            NotifyType notifyType = resp.notifyType;
            // The recipient list is fixed when the message is dispatched, so a listener removed
            // before the main thread runs the delivery still receives it.
            List<NotifyInterface> callbacks = listeners.stream()
                    .filter(notifyInterface -> notifyInterface.getType().equals(notifyType))
                    .collect(Collectors.toList());
            // All deliveries go through one main-looper Handler, so listeners see messages in
            // dispatch order.
            mainHandler.post(() -> {
                for (NotifyInterface callback : callbacks) {
                    callback.message(resp);
                }
            });
            if (!(pending.isEmpty())) {
                dispatch();
            }
        }
    }

}
