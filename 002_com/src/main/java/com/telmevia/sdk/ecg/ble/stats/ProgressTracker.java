/*
 * Estimates time left and percentage done for a counted transfer. Each advance() records the gap
 * since the previous call in a 200-sample SlidingAverage. formatEta() multiplies that average gap
 * by the remaining count. changed() compares the estimate that formatEta() last stored, so it must
 * be called after formatEta().
 */
package com.telmevia.sdk.ecg.ble.stats;

/**
 * 进度计算
 */
public class ProgressTracker {
    final SlidingAverage window;
    public final int max;
    public int current;

    long lastTimeMs = 0;
    long estimateSec = 0;
    long lastEstimate = 0;
    long lastShown = 0;

    long warmupCount = 0;
    int stableCount = 0;

    public ProgressTracker(int max) {
        window = new SlidingAverage(200);
        this.max = max;
    }

    public void advance(int v) {
        if (lastTimeMs == 0) {
            lastTimeMs = System.currentTimeMillis();
        } else {
            long now = System.currentTimeMillis();
            window.add(now - lastTimeMs);
            lastTimeMs = now;
        }
        this.current = v;
    }

    public String formatEta() {
        // Remaining count times average milliseconds per step, in seconds: 50 left at 400 ms each
        // gives 20.
        estimateSec = (max - current) * window.average() / 1000;
        // The first 21 calls return "--" while the average settles.
        if (warmupCount <= 20) {
            warmupCount++;
            return "--";
        }
        long v = estimateSec;
        // 显示的是本次判断前的值
        long shown = this.lastShown;
        // A rise of up to 120 s over the shown value keeps the old value on screen: with 300
        // shown, a new 350 still prints 05:00, while a drop to 250 prints 04:10. After more than
        // 100 such holds, the shown value is cleared, so the next call takes the fresh estimate.
        if (v > shown && shown != 0 && v - shown <= 120) {
            stableCount++;
            if (stableCount > 100) {
                this.lastShown = 0;
            }
        } else {
            stableCount = 0;
            this.lastShown = v;
            shown = v;
        }
        return String.format("%02d:%02d", shown / 60, shown % 60);
    }

    public boolean changed() {
        if (this.lastEstimate != this.estimateSec) {
            this.lastEstimate = this.estimateSec;
            return true;
        }
        if (current == max) return true;
        return false;
    }

    public String percentText() {
        // Float division: current 1 of max 3 gives "33.33%".
        double percent = (current * 100f / max);
        return String.format("%.2f", percent) + "%";
    }
}
