/*
 * Lists the band's sport types as immutable maps of type and name in a fixed-size list. BandTest
 * expects these five entries when sport types are asked for.
 */
package com.melnovel.melnovel.platforms.lanrovio;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 手环支持的运动类型: sportType 取 type
 */
final class StaticYc {

    public static final List<Map<String, Object>> sportTypes = Arrays.asList(
            Map.of("type", 1, "name", "跑步"),
            Map.of("type", 2, "name", "游泳"),
            Map.of("type", 3, "name", "骑行"),
            Map.of("type", 4, "name", "健身"),
            Map.of("type", 5, "name", "步行")
    );
}
