package com.melnovel.melnovel.core.configs;

import com.melnovel.melnovel.core.tools.ThreadHandlers;

/**
 * 全局运行状态
 */
public final class AppState {
    /**
     * 工作线程与主线程的 Handler，首次使用时创建
     */
    public static final ThreadHandlers handlerHolder = new ThreadHandlers();
}
