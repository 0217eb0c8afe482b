/*
 * First step of the client-side UI-file OTA handshake. It reads the device's stored UI-file state,
 * picks a resume offset, then asks for the chip scheme through a YCBTClientChipSchemeResponse that
 * carries this object and that offset.
 */
package com.lanrovio.ycbtsdk;

import com.lanrovio.ycbtsdk.response.BleDataResponse;

import java.util.HashMap;

class YCBTClientOtaResponse implements BleDataResponse {
    final int length;
    final int crc;
    final BleDataResponse dataResponse;
    YCBTClientOtaResponse(int length, int crc , BleDataResponse dataResponse){
        this.length = length;
        this.crc = crc;
        this.dataResponse = dataResponse;
    }
    @Override
    public void onDataResponse(int code, float ratio, HashMap data) {
        if(code == 0 && data != null){
            int uiFileTotalLen = (int)data.get("uiFileTotalLen");
            int uiFileOffset = (int)data.get("uiFileOffset");
            int uiFileCheckSum = (int)data.get("uiFileCheckSum");
            // The device's offset is kept only when its nonzero total length and its checksum both
            // match this file; otherwise sending restarts at 0.
            if(uiFileTotalLen != 0 && uiFileTotalLen == length && uiFileCheckSum == crc){

            }else{
                uiFileOffset = 0;
            }
            YCBTClient.getChipScheme(new YCBTClientChipSchemeResponse(this, uiFileOffset));
        }else{
            // On an error code or null data the chain stops here, and the caller's callback gets
            // code 1 with no data.
            dataResponse.onDataResponse(1, 1f, null);
        }
    }
}
