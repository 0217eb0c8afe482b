/*
 * Stand-in for the scale SDK (cn.icomon.icdevicemanager), which no reachable registry serves.
 * The constants and callbacks the program names.
 */
package cn.icomon.icdevicemanager.model.other;

import cn.icomon.icdevicemanager.model.device.ICDevice;

public class ICConstant {
    public enum ICKitchenScaleUnit {ICKitchenScaleUnitG}

    public enum ICRulerUnit {ICRulerUnitInch}

    public enum ICSexType {ICSexTypeMale, ICSexTypeFemale}

    public enum ICPeopleType {ICPeopleTypeNormal}

    public enum ICBleState {ICBleStatePoweredOff, ICBleStatePoweredOn}

    public enum ICDeviceConnectState {ICDeviceConnectStateConnected, ICDeviceConnectStateDisconnected}

    public enum ICMeasureStep {ICMeasureStepMeasureWeightData, ICMeasureStepMeasureOver}

    public enum ICWeightUnit {ICWeightUnitKg}

    public enum ICRulerMeasureMode {ICRulerMeasureModeLength}

    public enum ICUpgradeStatus {ICUpgradeStatusSuccess, ICUpgradeStatusFail}

    public enum ICConfigWifiState {ICConfigWifiStateSuccess, ICConfigWifiStateFail}

    public enum ICAddDeviceCallBackCode {ICAddDeviceCallBackCodeSuccess, ICAddDeviceCallBackCodeFailedAndExist}

    public enum ICRemoveDeviceCallBackCode {ICRemoveDeviceCallBackCodeSuccess, ICRemoveDeviceCallBackCodeFailedAndNotExist}

    public interface ICAddDeviceCallBack {
        void onCallBack(ICDevice device, ICAddDeviceCallBackCode code);
    }

    public interface ICRemoveDeviceCallBack {
        void onCallBack(ICDevice device, ICRemoveDeviceCallBackCode code);
    }
}
