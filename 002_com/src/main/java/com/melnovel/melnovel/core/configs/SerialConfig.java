/*
 * Holds the serial node name, which each new instance defaults to ttyS1.
 */
package com.melnovel.melnovel.core.configs;

/**
 * 串口配置
 */
public class SerialConfig {

    /**
     * 默认串口节点
     */
    public String nodeFile;

    {
        nodeFile = "ttyS1";
    }

}
