/*
 * Eagerly created singleton whose private constructor runs once when the class initialises. It
 * builds KangYun context and token settings and initialises KangYunApiManager with a login
 * callback whose three methods are all empty. It then loads OpenCV through initDebug.
 */
package com.melnovel.melnovel.platforms.ky;

import beta.a;

import com.kangyun.camera.api.ContextInfo;
import com.kangyun.camera.api.KangYunApiManager;
import com.kangyun.camera.api.LoginCallBack;
import com.kangyun.camera.api.OAuth2Token;
import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.interfaces.DecodeInterface;
import com.melnovel.melnovel.core.models.NotifyResp;

import org.opencv.android.OpenCVLoader;

public class PlatformKy {

    public static final PlatformKy instance = new PlatformKy();

    /**
     * PlatformKyReceiver sets this decoder's balance field to CmdType.result on every broadcast it
     * handles.
     */
    public final DecodeKy decode = new DecodeKy();

    private PlatformKy() {
        ContextInfo contextInfo = new ContextInfo();
        contextInfo.setPostId("");
        contextInfo.setAppName("YOUR_APP_NAME");
        contextInfo.setThemeColor(0xFF2094FF);//设置皮肤色
        contextInfo.setTestResultBroadcastPermissionName("com.melnovel.melnovel.receiver.permission");
        OAuth2Token token = new OAuth2Token();
        token.setUserName("YOUR_USERNAME");        //设置第三方服务的账号
        token.setPassword("YOUR_PASSWORD");     //设置第三方服务的密码
        token.setUrl("https://biztest.example:48044/");  //第三方服务的URL
        KangYunApiManager.init(new LoginCallBack() {

            @Override
            public void onLoginFail(int resultCode, String message) {
            }

            @Override
            public void onLoginSuccess() {
            }

            @Override
            public void onGetToken(String token) {

            }
        }, null);
        OpenCVLoader.initDebug();
        // Wraps a decoded result as a deviceData notification with CmdType.result and an empty
        // byte array, then pushes it to the Notify singleton.
        DecodeInterface callback = result -> {
            NotifyResp.BleNotifyData notifyData = new NotifyResp.BleNotifyData(new a(), new byte[0], CmdType.result, result);
            NotifyResp notifyObj = new NotifyResp(true, "获取成功", NotifyType.deviceData, notifyData);
            Notify.getSingle().onNext(notifyObj);
        };
    }
}
