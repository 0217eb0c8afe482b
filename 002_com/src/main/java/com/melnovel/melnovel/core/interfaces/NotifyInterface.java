/*
 * Listener that names its notification kind through getType and receives each matching NotifyResp
 * in message.
 */
package com.melnovel.melnovel.core.interfaces;

import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.NotifyResp;

/**
 * 通知监听: 只收到 getType 类型的通知
 */
public interface NotifyInterface {
    NotifyType getType();

    void message(NotifyResp resp);
}
