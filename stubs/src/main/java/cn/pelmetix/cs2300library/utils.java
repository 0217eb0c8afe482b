/*
 * Stand-in for the analyser library's utils (cs2300library), which no reachable registry serves.
 * The analysis of a sample belongs to the analyser itself, which cannot be had: the sample is
 * left as the native side filled it.
 */
package cn.pelmetix.cs2300library;

import cn.pelmetix.cs2300library.model.exportSample;

public class utils {

    public static void AnalysisRecvData(exportSample sample) {
    }
}
