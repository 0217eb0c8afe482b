/*
 * Stand-in for the scale SDK (cn.icomon.icdevicemanager), which no reachable registry serves.
 * A weighing: the weight and, once the user is known, the body fat computed from it.
 */
package cn.icomon.icdevicemanager.model.data;

public class ICWeightData {
    public boolean isStabilized;
    public double weight_kg;
    public double bmi;
    public double bodyFatPercent;
    public long time;
}
