/*
 * Maps the band's answer codes to ErrorObj entries. Only 0 and -1 exist, so any other code gets
 * null from get.
 */
package com.melnovel.melnovel.platforms.lanrovio;

import com.melnovel.melnovel.core.models.ErrorObj;

import java.util.HashMap;

/**
 * 手环应答码对应的信息
 */
final class ErrorYc {

    public static final HashMap<Integer, ErrorObj> errors = new HashMap<Integer, ErrorObj>() {{
        put(0, new ErrorObj(0, "操作成功", "操作成功"));
        put(-1, new ErrorObj(-1, "操作失败", "请重试"));
    }};
}
