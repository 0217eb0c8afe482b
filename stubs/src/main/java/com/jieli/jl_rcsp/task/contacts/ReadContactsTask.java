/*
 * Stand-in for the JieLi watch libraries (com.jieli), which no reachable registry serves. No job of
 * the program reaches the watch dial, contact or file transfer: compile-level only.
 */
package com.jieli.jl_rcsp.task.contacts;

import android.content.Context;

import com.jieli.jl_rcsp.impl.WatchOpImpl;
import com.jieli.jl_rcsp.task.SimpleTaskListener;

import java.util.ArrayList;
import java.util.List;

/**
 * No watch is attached: the task ends in an error.
 */
public class ReadContactsTask {
    private SimpleTaskListener listener;

    public ReadContactsTask(WatchOpImpl watch, Context context) {
    }

    public void setListener(SimpleTaskListener listener) {
        this.listener = listener;
    }

    public List<DeviceContacts> getContacts() {
        return new ArrayList<>();
    }

    public void start() {
        listener.onBegin();
        listener.onError(-1, "no watch");
    }
}
