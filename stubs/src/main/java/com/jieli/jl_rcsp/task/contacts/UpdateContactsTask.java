/*
 * Stand-in for the JieLi watch libraries (com.jieli), which no reachable registry serves. No job of
 * the program reaches the watch dial, contact or file transfer: compile-level only.
 */
package com.jieli.jl_rcsp.task.contacts;

import android.content.Context;

import com.jieli.jl_rcsp.impl.WatchOpImpl;
import com.jieli.jl_rcsp.task.SimpleTaskListener;

import java.util.List;

/**
 * No watch is attached: the task ends in an error.
 */
public class UpdateContactsTask {
    private SimpleTaskListener listener;

    public UpdateContactsTask(WatchOpImpl watch, Context context, List<DeviceContacts> contacts) {
    }

    public void setListener(SimpleTaskListener listener) {
        this.listener = listener;
    }

    public void start() {
        listener.onBegin();
        listener.onError(-1, "no watch");
    }
}
