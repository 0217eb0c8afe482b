/*
 * Stand-in for the ECG SDK's result model (com.telmevia.sdk.ecg), which no reachable registry
 * serves.
 */
package com.telmevia.sdk.ecg.bean;

public class EcgBean {
    private String length;
    private int heart;
    private String wendu;
    private String filePath;

    public EcgBean(String length, int heart, String wendu, String filePath) {
        this.length = length;
        this.heart = heart;
        this.wendu = wendu;
        this.filePath = filePath;
    }

    public String getLength() {
        return length;
    }

    public int getHeart() {
        return heart;
    }

    public String getWendu() {
        return wendu;
    }

    public String getFilePath() {
        return filePath;
    }
}
