/*
 * Static state kept across packets by PlatformMz.createCommand: a 2 by 3 by 6 grid of sample lists
 * indexed as buckets[side][position][codeIndex], plus the G values last reported.
 */
package com.melnovel.melnovel.platforms.mz;

import java.util.ArrayList;
import java.util.stream.IntStream;

public class StaticMz {

    public static ArrayList<Float>[][][] buckets = IntStream.range(0, 2)
            .mapToObj(i -> IntStream.range(0, 3)
                    .mapToObj(j -> IntStream.range(0, 6)
                            .mapToObj(k -> new ArrayList<Float>())
                            .toArray(ArrayList[]::new))
                    .toArray(ArrayList[][]::new))
            .toArray(ArrayList[][][]::new);

    public static float lastCunG = 0f;
    public static float lastGuanG = 0f;
    public static float lastChiG = 0f;

    /**
     * Replaces the whole array instead of clearing the lists, so references to the old array keep
     * their samples; the last G values are left unchanged.
     */
    public static void reset() {
        buckets = IntStream.range(0, 2)
                .mapToObj(i -> IntStream.range(0, 3)
                        .mapToObj(j -> IntStream.range(0, 6)
                                .mapToObj(k -> new ArrayList<Float>())
                                .toArray(ArrayList[]::new))
                        .toArray(ArrayList[][]::new))
                .toArray(ArrayList[][][]::new);
    }
}
