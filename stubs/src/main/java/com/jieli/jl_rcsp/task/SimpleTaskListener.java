/*
 * Stand-in for the JieLi watch libraries (com.jieli), which no reachable registry serves. No job of
 * the program reaches the watch dial, contact or file transfer: compile-level only.
 */
package com.jieli.jl_rcsp.task;

public abstract class SimpleTaskListener {
    public abstract void onBegin();

    public abstract void onError(int code, String message);

    public abstract void onFinish();
}
