/*
 * Stand-in for the scale SDK (cn.icomon.icdevicemanager), which no reachable registry serves.
 */
package cn.icomon.icdevicemanager.model.device;

public class ICDeviceInfo {
}
