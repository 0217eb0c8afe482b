/*
 * Stand-in for the JieLi watch libraries (com.jieli), which no reachable registry serves. No job of
 * the program reaches the watch dial, contact or file transfer: compile-level only.
 */
package com.jieli.bmp_convert;

public class BmpConvert {
    /** Nothing converts here: the listener is told the conversion failed. */
    public void bitmapConvert(int type, String inPath, String outPath, OnConvertListener listener) {
        listener.onStart(inPath);
        listener.onStop(false, outPath);
    }

    public void release() {
    }
}
