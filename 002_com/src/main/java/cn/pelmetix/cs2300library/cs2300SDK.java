/*
 * Wraps the native CS2300 library in a callback API that runs each white-cell check on one
 * background thread, so checks submitted together run one after another. A check starts the native
 * measurement and waits about 26 seconds while polling a cancel flag. It then processes pulse data
 * with the patient's age, fills an exportSample and hands it to OnSuccess. Errors and progress
 * notices both go through OnFail, with progress using code 500. The volatile state and usecancel
 * fields are shared between the caller's thread and the worker, and init must run before WBCCheck.
 */
package cn.pelmetix.cs2300library;

import android.content.Context;
import android.util.Log;

import cn.pelmetix.cs2300library.model.errMsg;
import cn.pelmetix.cs2300library.model.exportSample;
import cn.pelmetix.cs2300library.model.machineState;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class cs2300SDK {
    private static final String TAG="cs2300SDK";

    private SDKNativeLib lib=new SDKNativeLib();
    /**
     * Null until init and again after dispose; WBCCheck treats null as an uninitialised SDK.
     */
    private ExecutorService executorService=null;
    private volatile machineState state = machineState.FREE;
    private Context m_context;
    /**
     * Set by resetMachine and read by the worker between waits to abandon a running check; cleared
     * at the start of each check.
     */
    private volatile boolean usecancel = false;
    /**
     * 初始化CS2300
     * @param context 上下文
     */
    public void init(Context context)
    {
        // A single thread means a second WBCCheck queues behind the first instead of driving the
        // device at the same time.
        executorService=Executors.newSingleThreadExecutor();
        machineState state = machineState.FREE;
        m_context = context;
        lib.initCore();
    }

    /**
     * 资源销毁
     */
    public void dispose()
    {
        if(executorService!=null)
        {
            // shutdown lets a running or queued check finish, while nulling the field makes later
            // WBCCheck calls report error 300.
            executorService.shutdown();
            executorService=null;
        }
        machineState state = machineState.FREE;
        lib.disPoseall();
    }

    /**
     * Carries errors and progress messages alike; with a null callback both are dropped.
     */
    private void callerrinterface(WBCCheckCallBack callBack,errMsg msg)
    {
        if(callBack!=null) {
            callBack.OnFail(msg);
        }
    }


    /**
     * 获得设备状态
     */
    public machineState queryMachineState()
    {
        return state;
    }


    /**
     * 重置设备状态
     */
    public boolean resetMachine()
    {
        // Marks the device free at once; a running check sees usecancel at its next poll and
        // reports 305 before exiting.
        state=machineState.FREE;
        usecancel = true;
        return lib.resetMachine();
    }


    public short querySOC()
    {
        return lib.querySOC();
    }

    /**
     * 返回机器ID
     */
    public String queryMachineID()
    {
        String name = lib.queryMachineID();
        // A null ID or one shorter than 24 characters is returned as an empty string.
        if(name!=null && name.length()>=24) {
            return name;
        }
        else
        {
            return "";
        }
    }

    /**
     * Returns at once; the callbacks run on the executor thread, not the caller's. age, monthofage
     * and dayofage go unchanged to processPluseData and are stored on the sample.
     */
    public void WBCCheck(final int age, final int monthofage, final int dayofage, final WBCCheckCallBack wbcCheckCallBack)
    {
        if(executorService==null) {
            callerrinterface(wbcCheckCallBack, new errMsg(300, "cs2300sdk没有初始化"));
            return;
        }

        Runnable runnable=new Runnable() {
            @Override
            public void run() {
                try {
                    state = machineState.WORKING;
                    // Clearing the flag here means a reset requested before this task started does
                    // not cancel it.
                    usecancel = false;
                    int r= lib.startWBCCheck();
                    // Only 1, -1 and -2 are mapped to messages; any other nonzero value ends the
                    // check without a callback.
                    switch (r) {
                        case 1: {
                            state = machineState.FREE;
                            callerrinterface(wbcCheckCallBack, new errMsg(302, "芯片异常，请更换芯片重试！"));
                            break;
                        }
                        case -1: {
                            state = machineState.FREE;
                            callerrinterface(wbcCheckCallBack, new errMsg(301, "设备通讯失败,请重试"));
                            break;
                        }

                        case -2:
                        {
                            state = machineState.FREE;
                            callerrinterface(wbcCheckCallBack, new errMsg(311, "SDK已过期"));
                            break;
                        }

                    }
                    if (r != 0) {
                        return;
                    }
                    if (usecancel == true) {
                        state = machineState.FREE;
                        callerrinterface(wbcCheckCallBack, new errMsg(305, "用户主动放弃检测"));
                        return;
                    }
                    //提示用户已经启动检测
                    callerrinterface(wbcCheckCallBack, new errMsg(500, "正在启动检测"));
                    try {
                        // The 5 s wait plus 7 waits of 3 s below gives about 26 s before data
                        // processing; an interrupt cuts a wait short and is only printed.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (usecancel == true) {
                        state = machineState.FREE;
                        callerrinterface(wbcCheckCallBack, new errMsg(305, "用户主动放弃检测"));
                        return;
                    }

                    //提示用户设备正在进样
                    callerrinterface(wbcCheckCallBack, new errMsg(500, "设备正在进样"));
                    // Polling every 3 s means a cancel request takes effect within about 3 s.
                    for (int i=0;i<7;i++) {
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (usecancel == true) {
                            state = machineState.FREE;
                            callerrinterface(wbcCheckCallBack, new errMsg(305, "用户主动放弃检测"));
                            return;
                        }
                    }

                    //提示用户正在数据采集
                    callerrinterface(wbcCheckCallBack, new errMsg(500, "正在采集数据"));

                    int rs = lib.processPluseData(age,monthofage,dayofage);
                    Log.i(TAG, "rs=" + rs);
                    if (rs != 0) {
                        switch (rs) {
                            case -1:
                                state = machineState.FREE;
                                callerrinterface(wbcCheckCallBack, new errMsg(303, "通讯错误，没有接收到脉冲信号"));
                                break;
                            case 1:
                                state = machineState.FREE;
                                callerrinterface(wbcCheckCallBack, new errMsg(304, "芯片空载或堵塞"));
                                break;
                            // Code 2 means the native side saw the check interrupted; it is
                            // reported with the same 305 as a user cancel.
                            case 2:
                                state = machineState.FREE;
                                callerrinterface(wbcCheckCallBack, new errMsg(305, "用户主动放弃检测"));
                                break;
                        }
                        return;
                    }
                    //提示用户正在数据分析
                    callerrinterface(wbcCheckCallBack, new errMsg(500, "正在分析数据"));
                    // rs is always 0 here, since every nonzero result has already returned.
                    exportSample s=lib.getWBCCheckdata(rs);
                    s.setAge(age);
                    s.setAgemonth(monthofage);
                    s.setAgeday(dayofage);
                    s.setCreatetime(new Date());
                    utils.AnalysisRecvData(s);
                    // With a null callback the result is discarded, and the finally block still
                    // frees the device.
                    if(wbcCheckCallBack!=null)
                    {
                        state = machineState.FREE;
                        wbcCheckCallBack.OnSuccess(s);
                    }
                    } catch (Exception er) {
                    state = machineState.FREE;
                    Log.e(TAG, er.getMessage());
                    } finally {
                        // Runs on every path (success, error or cancel), so the device is reset
                        // and marked free after each check.
                        state = machineState.FREE;
                        lib.resetMachine();
                    }

            }
        };
        executorService.submit(runnable);
    }
}
