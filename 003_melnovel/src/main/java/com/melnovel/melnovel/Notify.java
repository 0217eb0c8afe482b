/*
 * Delivers notifications to listeners registered per NotifyType. onNext may be called from any
 * thread; it stores each response in a 1024-slot ring under the object's lock and wakes a
 * background HandlerThread. That thread takes pending entries in batches of at most 50 and posts
 * each batch as one main-thread task that calls the listeners of each entry's type.
 */
package com.melnovel.melnovel;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.interfaces.NotifyInterface;
import com.melnovel.melnovel.core.models.NotifyResp;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

public class Notify {

    public static final Notify instance = new Notify();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Handler queueHandler;
    // 固定大小缓冲区，1024 个槽位
    public final NotifyResp[] queue = new NotifyResp[1024];
    // 读写索引（写入加锁，读取依赖单线程 Handler）
    public int writeIndex = 0;
    /**
     * Both indices only grow; a slot is index & 1023, so index 1030 uses slot 6.
     */
    public int readIndex = 0;
    // 监听器注册表
    public final EnumMap<NotifyType, List<NotifyInterface>> listeners = new EnumMap<>(NotifyType.class);
    // 分发任务（复用 Runnable，避免每次 post 创建新对象）
    public final Runnable dispatchTask = this::dispatch;

    public static Notify getSingle() {
        return instance;
    }

    public Notify() {
        HandlerThread queueThread = new HandlerThread("NotifyQueueThread");
        queueThread.start();
        queueHandler = new Handler(queueThread.getLooper());
    }

    public synchronized void listen(NotifyInterface listener) {
        if(!Melnovel.getSingle().verifyOk()) {
            return;
        }
        List<NotifyInterface> interfaces = listeners.get(listener.getType());
        if(interfaces==null){
            interfaces=new ArrayList<>(4);
            listeners.put(listener.getType(), interfaces);
        }
        // 避免重复添加同一监听实例
        if (!interfaces.contains(listener)) {
            interfaces.add(listener);
        }
    }

    public synchronized void remove(NotifyInterface listener) {
        List<NotifyInterface> interfaces = listeners.get(listener.getType());
        if(interfaces!=null){
            interfaces.remove(listener);
            if(interfaces.isEmpty()){
                listeners.remove(listener.getType());
            }
        }
    }

    /**
     * Resetting the indices makes a pending dispatch find nothing, so entries not yet taken are
     * not delivered.
     */
    public synchronized void clear() {
        listeners.clear();
        readIndex = 0;
        writeIndex = 0;
    }

    public synchronized void onNext(NotifyResp resp) {
        int index = writeIndex;
        queue[index & 1023] = resp;
        writeIndex = index + 1;
        queueHandler.post(dispatchTask);
    }

    public final void dispatch() {
        int start = readIndex;
        // Example: readIndex 0 and writeIndex 120 give batches 0 to 50, 50 to 100 and 100 to 120,
        // each pass reposting itself while entries remain.
        int end = Math.min(writeIndex, start + 50); // 每次批量处理最多50条

        if (start >= end) return;

        // 所有数据处理都在主线程进行，确保单线程
        mainHandler.post(() -> {
            for (int i = start; i < end; i++) {
                NotifyResp resp = queue[i & 1023];
                if (resp == null) continue;

                List<NotifyInterface> list = listeners.get(resp.notifyType);
                if (list == null) continue;
                // A copy, so that a listener may listen or remove while it is called.
                for (NotifyInterface l : new ArrayList<>(list)) {
                    l.message(resp);
                }
            }
        });
        // Advanced as soon as the batch is posted, before its listeners have run on the main
        // thread.
        readIndex = end;

        // 如果还有剩余，继续处理
        if (end < writeIndex) {
            queueHandler.post(dispatchTask);
        }
    }

}
