/*
 * Resolves a device's model string to the singleton platform object that serves it. Subclasses
 * supply getModel, and getPlatform uses it to choose among six platform families through a string
 * switch. The public fields hold a mutable state code, starting at 0, and the transport protocol,
 * which defaults to BLE.
 */
package com.melnovel.melnovel.core.abstracts;

import com.melnovel.melnovel.core.configs.CommConfig;
import com.melnovel.melnovel.core.enums.ProtocolType;
import com.melnovel.melnovel.platforms.hlw.PlatformHlw;
import com.melnovel.melnovel.platforms.pelmetix.PlatformPelmetix;
import com.melnovel.melnovel.platforms.mz.PlatformMz;
import com.melnovel.melnovel.platforms.tmd.PlatformTmd;
import com.melnovel.melnovel.platforms.welland.PlatformWl;
import com.melnovel.melnovel.platforms.lanrovio.PlatformYc;

public abstract class Device {
    public short state = 0;
    public ProtocolType protocolType = ProtocolType.ble;

    /**
     * Must not return null, because getPlatform calls split on the result and would throw a
     * NullPointerException.
     */
    public abstract String getModel();

    public DevicePlatform getPlatform() {
        // Only the part of the model before CommConfig.SPLITSTR picks the platform, so any suffix
        // after it is ignored. String.split treats SPLITSTR as a regular expression.
        String model = getModel().split(CommConfig.SPLITSTR)[0];
        DevicePlatform platform;
        // Matching uses String.equals, so it is case-sensitive: "t9" falls to the default branch,
        // while "E263" without a separator stays "E263" and maps to PlatformWl.
        switch (model) {
            case "T9":
            case "M5":
            case "M3":
            case "T20":
                // Each branch returns the shared INSTANCE, so every device of a family gets the
                // same platform object.
                platform = PlatformYc.INSTANCE;
                break;
            case "E5100YC":
            case "E5100YD1":
            case "E5200YC":
            case "E5200YA":
                platform = PlatformHlw.INSTANCE;
                break;
            case "GLM":
            case "M10":
            case "Y610B":
            case "Y623B":
            case "Y906":
            case "Y911":
            case "Y916":
            case "Y917":
            case "Y163D":
                platform = PlatformTmd.INSTANCE;
                break;
            case "E263":
            case "E22017":
                platform = PlatformWl.INSTANCE;
                break;
            case "MIWD":
                platform = PlatformMz.INSTANCE;
                break;
            case "pelmetix":
                platform = PlatformPelmetix.INSTANCE;
                break;
            // Unlisted models fall back to PlatformTmd rather than failing.
            default:
                platform = PlatformTmd.INSTANCE;
                break;
        }
        return platform;
    }
}
