/*
 * Stand-in for the analyser library's machine state (cs2300library), which no reachable registry
 * serves.
 */
package cn.pelmetix.cs2300library.model;

public enum machineState {
    FREE,
    WORKING
}
