/*
 * Stand-in for the band SDK (com.lanrovio.ycbtsdk) that the vendored YCBTSupport calls, which no
 * reachable registry serves. Byte helpers: integers are little-endian; the CRC is CRC-16/CCITT
 * (polynomial 0x1021, start 0xFFFF).
 */
package com.lanrovio.ycbtsdk.utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

public class ByteUtil {

    public static int crc16_compute(byte[] data, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    public static byte[] fromInt(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static byte[] byteMerger(byte[] first, byte[] second) {
        byte[] merged = new byte[first.length + second.length];
        System.arraycopy(first, 0, merged, 0, first.length);
        System.arraycopy(second, 0, merged, first.length, second.length);
        return merged;
    }

    /**
     * The longest prefix of the text whose UTF-8 form fits in maxBytes.
     */
    public static String getData(String text, int maxBytes) {
        int end = text.length();
        while (end > 0 && text.substring(0, end).getBytes(StandardCharsets.UTF_8).length > maxBytes) {
            end--;
        }
        return text.substring(0, end);
    }

    /**
     * The number and the name, each cut to and padded with zeros to its size, the count, then each
     * map's values as bytes.
     */
    public static byte[] pdNumberToByte(String number, int numberSize, String name, int nameSize, List<HashMap<String, Integer>> mapList, int len) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(padded(number, numberSize), 0, numberSize);
        out.write(padded(name, nameSize), 0, nameSize);
        out.write(len);
        for (HashMap<String, Integer> map : mapList) {
            for (Integer value : map.values()) {
                out.write(value);
            }
        }
        return out.toByteArray();
    }

    /**
     * The type, the title's length, the title, then the message, cut to count bytes in all.
     */
    public static byte[] stringToByte(String title, String msg, int count, int type) {
        byte[] titleBytes = getData(title, Math.max(count - 2, 0)).getBytes(StandardCharsets.UTF_8);
        byte[] msgBytes = getData(msg, Math.max(count - 2 - titleBytes.length, 0)).getBytes(StandardCharsets.UTF_8);
        return byteMerger(new byte[]{(byte) type, (byte) titleBytes.length}, byteMerger(titleBytes, msgBytes));
    }

    private static byte[] padded(String text, int size) {
        byte[] bytes = new byte[size];
        byte[] source = getData(text, size).getBytes(StandardCharsets.UTF_8);
        System.arraycopy(source, 0, bytes, 0, source.length);
        return bytes;
    }
}
