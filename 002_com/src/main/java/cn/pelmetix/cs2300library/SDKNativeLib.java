/*
 * Declares the JNI entry points of the native CS2300 library, which is loaded once when the class
 * initializes. cs2300SDK drives them in order: start a white-cell check, process the pulse data
 * with the patient's age, then fetch the resulting exportSample.
 */
package cn.pelmetix.cs2300library;

import cn.pelmetix.cs2300library.model.exportSample;

@SuppressWarnings("unused")
class SDKNativeLib {
    static final String TAG = "SDKNativeLib";

    static {
        //预先加载导出的模型类，再加载native库
        try {
            // A failure to find the model class is ignored, and the native library still loads.
            Class.forName("cn.pelmetix.cs2300library.model.exportSample");
        } catch (Exception e) {

        }
        // On Android the name resolves to the file libndkcs2300native-lib.so, and an
        // UnsatisfiedLinkError is thrown if it cannot be found.
        System.loadLibrary("ndkcs2300native-lib");

    }

    /**
     * 初始化核心
     */
    native void initCore();

    /**
     * 销毁核心
     */
    native void disPoseall();

    /**
     * 查询机器ID
     */
    native String queryMachineID();

    /**
     * 重置机器
     */
    native boolean resetMachine();

    /**
     * 开始测量白细胞
     * @return
     * -2 SDK已过期
     * -1 设备通讯失败
     * 0 成功
     * 1 芯片异常
     */
    native short startWBCCheck();

    native short querySOC();

    /**
     * 开始分析数据
     * @return
     *          -1  没有接收到脉冲
     *          0 分析成功,且正常
     *          1 芯片空载或堵塞
     *          2 检测被中断
     */
    native short processPluseData(int nAge, int nAgemonth, int nAgeday);

    /**
     * 获得底层分析后的数据
     */
    native exportSample getWBCCheckdata(int nstatus);
}
