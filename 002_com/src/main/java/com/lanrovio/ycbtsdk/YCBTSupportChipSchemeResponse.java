/*
 * Chip-scheme step of the UI-file OTA handshake for a YCBTSupport instance. It follows the
 * YCBTClient version but calls otaUIFileInfo on the support object held by the parent
 * YCBTSupportOtaResponse. It passes the total length, remaining bytes, block count, resume offset,
 * CRC and final callback.
 */
package com.lanrovio.ycbtsdk;

import com.lanrovio.ycbtsdk.response.BleDataResponse;

import java.util.HashMap;

class YCBTSupportChipSchemeResponse implements BleDataResponse{
    final int uiFileOffset;
    final YCBTSupportOtaResponse parent;

    YCBTSupportChipSchemeResponse(YCBTSupportOtaResponse parent, int uiFileOffset){
        this.parent = parent;
        this.uiFileOffset = uiFileOffset;
    }

    @Override
    public void onDataResponse(int i, float v, HashMap hashMap) {
        // Scheme 0, which is also what remains when the query fails or returns a null map, selects
        // 1024-byte blocks; any other value selects 4096-byte blocks.
        int chipScheme = 0;
        if(i == 0 && hashMap != null){
            // The map must hold an Integer under chipScheme, because a missing key makes the int
            // cast throw.
            chipScheme = (int)hashMap.get("chipScheme");
        }
        YCBTSupport ycBTSupport = parent.support;
        if(chipScheme == 0){
            // Counts round up: a 4096-byte file is 4 blocks of 1024, and a 4097-byte file is 5.
            if(parent.length % 1024 == 0) {
                ycBTSupport.otaUIFileInfo(parent.length, parent.length - uiFileOffset, parent.length / 1024, uiFileOffset, parent.crc, parent.dataResponse);
            }else {
                ycBTSupport.otaUIFileInfo(parent.length, parent.length - uiFileOffset, parent.length / 1024 + 1, uiFileOffset, parent.crc, parent.dataResponse);
            }
        }else{
            if(parent.length % 4096 == 0) {
                ycBTSupport.otaUIFileInfo(parent.length, parent.length - uiFileOffset, parent.length / 4096, uiFileOffset, parent.crc, parent.dataResponse);
            }else {
                ycBTSupport.otaUIFileInfo(parent.length, parent.length - uiFileOffset, parent.length / 4096 + 1, uiFileOffset, parent.crc, parent.dataResponse);
            }
        }
    }
}
