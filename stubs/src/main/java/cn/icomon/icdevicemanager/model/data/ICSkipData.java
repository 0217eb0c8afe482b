/*
 * Stand-in for the scale SDK (cn.icomon.icdevicemanager), which no reachable registry serves.
 * Named by the delegate; no job of the program reads it.
 */
package cn.icomon.icdevicemanager.model.data;

public class ICSkipData {
}
