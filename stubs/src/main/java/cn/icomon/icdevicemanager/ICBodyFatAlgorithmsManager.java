/*
 * Stand-in for the scale SDK's body-fat algorithms (cn.icomon.icdevicemanager), which no reachable
 * registry serves. BMI from the weight and the user's height; body fat from BMI, age and sex by
 * the Deurenberg formula.
 */
package cn.icomon.icdevicemanager;

import cn.icomon.icdevicemanager.model.data.ICWeightData;
import cn.icomon.icdevicemanager.model.device.ICUserInfo;
import cn.icomon.icdevicemanager.model.other.ICConstant;

public class ICBodyFatAlgorithmsManager {

    public ICWeightData reCalcBodyFatWithWeightData(ICWeightData data, ICUserInfo user) {
        ICWeightData result = new ICWeightData();
        result.isStabilized = data.isStabilized;
        result.weight_kg = data.weight_kg;
        result.time = data.time;
        if (user == null || user.height <= 0) return result;
        double meters = user.height / 100.0;
        result.bmi = Math.round(data.weight_kg / (meters * meters) * 10) / 10.0;
        int male = user.sex == ICConstant.ICSexType.ICSexTypeFemale ? 0 : 1;
        result.bodyFatPercent = Math.round((1.2 * result.bmi + 0.23 * user.age - 10.8 * male - 5.4) * 10) / 10.0;
        return result;
    }
}
