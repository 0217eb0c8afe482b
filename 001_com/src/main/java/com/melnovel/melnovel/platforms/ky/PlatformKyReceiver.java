/*
 * Handles a broadcast carrying JSON in the "jsonData" extra. It marks the shared PlatformKy
 * decoder's command type as result and parses the JSON with Gson into PlatformKyModelRoot. It then
 * turns a status code into check fields through PlatformKyEnum and LocalCheckEnum.
 */
package com.melnovel.melnovel.platforms.ky;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melnovel.gson.Gson;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.LocalCheckEnum;

import java.util.HashMap;

public class PlatformKyReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        String jsonRusult = intent.getStringExtra("jsonData");

        PlatformKy.instance.decode.balance = CmdType.result;
        Gson gson = new Gson();
        PlatformKyModelRoot kyModelRoot = gson.fromJson(jsonRusult, PlatformKyModelRoot.class);

        HashMap<String, Object> resultMap = new HashMap<>();
        // fails on a missing payload
        kyModelRoot.getClass();
        String checkStr = null;
        // Scans the constants in declaration order and, on the first code match, swaps the code
        // for its value, e.g. "cfr" becomes "9", which Integer.decode then reads as 9.
        for (PlatformKyEnum kyEnum : PlatformKyEnum.values())
            if (kyEnum.code.equals(checkStr)) {
                checkStr = kyEnum.value;
                break;
            }
        LocalCheckEnum checkEnum = LocalCheckEnum.fromCode(Integer.decode(checkStr));
        resultMap.put("check", checkEnum.getZhName() + "(比色法)");
        resultMap.put("checkCode", checkEnum.getCode());
        throw null;
    }
}
