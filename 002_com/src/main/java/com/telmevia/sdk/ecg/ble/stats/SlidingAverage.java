/*
 * Keeps a running mean of the last capacity values in a ring buffer, capping each value at 1000.
 */
package com.telmevia.sdk.ecg.ble.stats;

/**
 * 滑动平均
 */
class SlidingAverage {
    protected final int capacity;
    protected long[] samples;

    long total = 0;
    int index = 0;
    boolean filling = true;

    public SlidingAverage(int size) {
        this.capacity = size;
        samples = new long[capacity];
    }

    public void add(long value) {
        // Subtracting the slot being overwritten keeps total equal to the sum of the stored
        // values.
        this.total -= samples[index];
        if (value > 1000) {
            value = 1000;
        }
        samples[index] = value;
        this.total += value;
        if (++index == capacity) {
            if (filling) filling = false;
            index = 0;
        }
    }

    public long average() {
        if (filling) {
            // Before the first wrap only index slots are filled: after adding 200 and 400, total
            // 600 over 2 gives 300.
            if (index == 0) return 0;
            return total / index;
        } else {
            return total / capacity;
        }
    }
}
