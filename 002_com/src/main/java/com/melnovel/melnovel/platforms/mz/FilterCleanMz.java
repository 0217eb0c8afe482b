/*
 * Holds the grid it is given, the fixed factors finishMeasure applies (averages divided by 45, row
 * samples times 0.009), and a table header stamped at construction time.
 */
package com.melnovel.melnovel.platforms.mz;

import java.util.ArrayList;
import java.util.Date;

public class FilterCleanMz {

    public final float scale0;
    public final float scale1;
    public final float scale2;
    public final float divisor;
    public final ArrayList[][][] grid;
    public final StringBuilder header = new StringBuilder().append("%#用户名：家庭版\n%#备注：没有备注输入框\n%#文件存盘时间").append(new Date()).append(" 11:08\n%%左手寸\t左手关\t左手尺\t右手寸 \t右手关 \t右手尺\n");

    public FilterCleanMz(ArrayList[][][] src) {
        this.grid = src;
        this.scale0 = 0.009f;
        this.scale1 = 0.009f;
        this.scale2 = 0.009f;
        this.divisor = 45f;
    }

    public static float average(ArrayList<Float> list) {
        // An empty list averages to 0 rather than dividing by zero.
        if (list.size() == 0) return 0;
        float sum = 0;
        for (float temp : list) {
            sum += temp;
        }
        return sum / list.size();
    }
}
