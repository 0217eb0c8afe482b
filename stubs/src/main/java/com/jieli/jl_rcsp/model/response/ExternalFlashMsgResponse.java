/*
 * Stand-in for the JieLi watch libraries (com.jieli), which no reachable registry serves. No job of
 * the program reaches the watch dial, contact or file transfer: compile-level only.
 */
package com.jieli.jl_rcsp.model.response;

public class ExternalFlashMsgResponse {
    public int getScreenWidth() {
        return 0;
    }

    public int getScreenHeight() {
        return 0;
    }
}
