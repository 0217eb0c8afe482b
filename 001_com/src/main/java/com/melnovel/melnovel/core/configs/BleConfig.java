package com.melnovel.melnovel.core.configs;

import java.util.regex.Pattern;

public class BleConfig {
    /**
     * 指定扫描超时
     */
    public Integer scanTimer;

    /**
     * 全局开启断线重连
     */
    public boolean reconnect = true;

    //------------以下属性开发者无法变更------------
    public final boolean filterWithServices;

    public Pattern pattern;

    public BleConfig(Integer scanTimer) {
        filterWithServices = false;
        this.scanTimer = scanTimer;
    }

    /**
     * 系统支持的设备匹配
     * @return
     */
    public Pattern getPattern() {
        if(null == pattern){
            pattern = Pattern.compile("^[YTM]\\d{0,5}[-\\s_].*|" +
                    "^E(5[12]00Y)(A|C|D1)[-\\s_].*|" +//hlw
                    "^(E22017|E263)[-\\s_].*|" +
                    "^(Y163D|Y610B|Y623B|YS-912M|YS-163D)[-\\s_].*|" +
                    "^GLM[-\\s_].*|" +
                    "^MIWD.*|" +
                    "^ATSF[-\\s_].*|" +// 酒精
                    "^ET28L[-\\s_].*|" +
                    "^YMZ01[-\\s_].*\\u0000|" +
                    "^YMZ02[-\\s_].*|" +
                    "Yasee[-\\s_].*|" +
                    "^YS-(912M|163D).*|" +
                    "^USeed-V3-.*|" +
                    "^WBP[-\\s_].*");
        }
        return pattern;
    }
}
