/*
 * Holds BLE options: reconnect on by default, service filtering fixed off, the scan timer from the
 * constructor, and a lazily compiled name pattern.
 */
package com.melnovel.melnovel.core.configs;

import java.util.regex.Pattern;

/**
 * BLE 相关配置
 */
public class BleConfig {
    public boolean reconnect;
    public Integer scanTimer;
    public final boolean filterWithServices;      // 是否按服务过滤设备
    public Pattern pattern;

    {
        this.reconnect = true;                  // 是否自动重连
        this.filterWithServices = false;
    }

    public BleConfig(Integer time) {
        this.scanTimer = time;
    }

    public Pattern getPattern() {
        // Compiled on the first call and cached; a pattern assigned to the field beforehand is
        // returned unchanged.
        if (this.pattern == null) {
            this.pattern = Pattern.compile("^[YTM]\\d{0,5}[-\\s_].*|^E(5[12]00Y)(A|C|D1)[-\\s_].*|^(E22017|E263)[-\\s_].*|^(Y163D|Y610B|Y623B)[-\\s_].*|^GLM[-\\s_].*|^MIWD.*");
        }
        return pattern;
    }

}
