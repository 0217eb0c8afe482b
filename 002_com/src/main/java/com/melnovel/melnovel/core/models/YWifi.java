/*
 * Immutable pair of a Wi-Fi network's SSID and its password.
 */
package com.melnovel.melnovel.core.models;

public final class YWifi {
    public final String ssid;
    public final String password;

    public YWifi(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
    }
}
