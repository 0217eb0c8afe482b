/*
 * Sends a request for one history record by its index, as a raw frame through Device.send.
 */
package com.melnovel.melnovel.core.models;

import com.melnovel.melnovel.core.abstracts.Device;
import com.melnovel.melnovel.core.tools.ByteTool;

import open.c;

/**
 * 按序号获取历史记录
 */
class HistoryIndexSender implements c {

    @Override
    public void send(Device self, ParmsModel parmsModel) {
        byte[] parmsBytes = ByteTool.int2Bytes(parmsModel.historyIndex, false);
        // Only the first two bytes of the converted index go into the frame.
        byte[] segment0 = { (byte)0xAA, 0x55, 0x06, (byte)0x84, 0x14, parmsBytes[0], parmsBytes[1] };

        self.send(segment0, true);
    }
}
