/*
 * Appends a two-byte checksum to a packet: the unsigned sum of every byte from index 3 on, high
 * byte first.
 */
package com.melnovel.melnovel.platforms.tmd;

import com.melnovel.melnovel.core.abstracts.PacketHandler;

public class CheckSignTMD extends PacketHandler {

    @Override
    public final boolean needsResponse() {
        return true;
    }

    @Override
    public final byte[] handle(byte[] data) {
        // 跳过前3字节
        int sum = 0;

        // 计算内容部分的累加和
        for (int i = 3; i < data.length; i++) {
            sum += (data[i] & 0xFF); // 无符号累加
        }

        // 高字节在前，低字节在后
        int high = (sum >> 8) & 0xFF;
        int low = sum & 0xFF;

        // 在原数据后面拼接两位校验
        byte[] newPacketData = new byte[data.length + 2];
        System.arraycopy(data, 0, newPacketData, 0, data.length); // 拷贝原命令
        newPacketData[data.length] = (byte) high;
        newPacketData[data.length + 1] = (byte) low;

        return newPacketData;
    }


}
