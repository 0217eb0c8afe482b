/*
 * Static helpers with no shared state for byte-level conversions: 16-bit values, hex text, floats,
 * JSON and the current time, plus three separate ways to cut a buffer. A buffer can be cut at each
 * occurrence of a head pattern, into fixed sizes, or into AA 55 frames whose third byte gives the
 * payload length. revertBytes is the only method that changes the array it is given; the others
 * read their input and return new arrays or values.
 */
package com.melnovel.melnovel.core.tools;

import com.melnovel.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 一些和字节转换相关的工具方法
 */
public class ByteTool {

    /**
     * Joins two bytes as an unsigned big-endian value in 0..65535. Masking with 0xFF stops sign
     * extension, so 0x12, 0x34 gives 0x1234 = 4660, and 0xFF, 0xFF gives 65535, not -1.
     */
    public static Integer highLow(byte high, byte low) {
        int highi = (high & 0xFF) << 8;
        return highi | (low & 0xFF);
    }

    public static String bytesToUtf8(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Builds lowercase hex with two characters per byte. The mask turns byte -1 into 255, which
     * prints as "ff", and a single digit gets a leading zero, so 0x0A becomes "0a".
     */
    public static String bytesToHex(byte[] data) {
        StringBuilder hexString = new StringBuilder();
        for (byte byteData : data) {
            String hex;
            if ((hex = Integer.toHexString(byteData & 0xFF)).length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /**
     * 通过前缀，从字节组读取一定长度的子字节组
     */
    static public byte[] extractDataByPrefix(byte[] data, byte[] prefix, int length) {
        if (data == null || prefix == null || prefix.length == 0 || length <= 0) {
            return null;
        }

        int index = 0;
        // Returns only the first match, and the copy starts at the prefix itself, so length counts
        // the prefix bytes. For example, data 01 AA 55 03 09 with prefix AA 55 and length 3 gives
        // AA 55 03. If too few bytes follow that first match, the result is null without trying
        // later matches.
        while (index <= data.length - prefix.length) {
            boolean prefixMatched = true;
            for (int i = 0; i < prefix.length; i++) {
                if (data[index + i] != prefix[i]) {
                    prefixMatched = false;
                    break;
                }
            }
            if (prefixMatched) {
                int endIndex = index + length;
                if (endIndex > data.length) {
                    return null;
                }
                return Arrays.copyOfRange(data, index, endIndex);
            }
            index++;
        }
        return null;
    }

    /**
     *
     * @param bytes bytes which will split
     * @param head head set split pattern
     */
    static public ArrayList<byte[]> splitWithPrefix(byte[] bytes, byte[] head) {
        ArrayList<byte[]> chunks = new ArrayList<>();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Each chunk starts with head, so the first chunk gets head even when bytes does not begin
        // with it. For example, bytes 01 02 AA 03 with head AA gives AA 01 02 and AA 03. Empty
        // bytes gives one chunk that is head alone.
        byteArrayOutputStream.write(head, 0, head.length);
        // Stops one byte short of the end; the last byte, unless a head match took it, is written
        // after the loop.
        int i = 0;
        for (; i < bytes.length - 1; i++) {
            boolean headFound = false;
            for (int j = 0; j < head.length; j++) {
                if (i + j < bytes.length && head[j] == bytes[i+j]) {
                    headFound = true;
                } else {
                    headFound = false;
                    break;
                }
            }
            if (headFound) {
                chunks.add(byteArrayOutputStream.toByteArray());
                byteArrayOutputStream.reset();
                byteArrayOutputStream.write(head, 0, head.length);
                // Skips the rest of the matched head, so with the loop's own i++ the scan resumes
                // right after it. A match ending at the last byte leaves i past bytes.length - 1,
                // so that byte is not written a second time.
                i += head.length - 1;
            } else {
                byteArrayOutputStream.write(bytes[i]);
            }
        }
        if (i == bytes.length - 1) byteArrayOutputStream.write(bytes[bytes.length - 1]);
        chunks.add(byteArrayOutputStream.toByteArray());
        return chunks;
    }

    /**
     * 按照指定大小，将一字节组分割为多个小字节组
     */
    public static List<byte[]> splitWithLength(byte[] data, int chunkSize) {
        List<byte[]> chunks = new ArrayList<>();

        if (chunkSize <= 0) {
            throw new IllegalArgumentException("块大小必须大于0");
        }

        if (data == null || data.length == 0) {
            return chunks;
        }

        // Ceiling division: 10 bytes with chunkSize 4 gives 3 chunks of 4, 4 and 2 bytes, with
        // only the last one shorter.
        int totalChunks = (data.length + chunkSize - 1) / chunkSize;

        for (int i = 0; i < totalChunks; i++) {
            int start = i * chunkSize;
            int end = Math.min(data.length, start + chunkSize);
            byte[] chunk = new byte[end - start];

            System.arraycopy(data, start, chunk, 0, chunk.length);
            chunks.add(chunk);
        }

        return chunks;
    }

    /**
     *  查找并拆分符合 AA 55 start 协议的片段
     */
    public static e findAA55Segments(byte[] bytes) {
        ArrayList<byte[]> chunks = new ArrayList<>();
        if (bytes == null || bytes.length < 2) return new e(); // 如果数据为空或长度不足，返回剩余数据为空

        int startIndex = -1; // 找到的 AA 55 的起始索引
        int endIndex = -1;   // 片段的结束索引
        byte[] leftoverData = null; // 剩余数据（未被处理的部分）

        int i = 0;
        while (i < bytes.length - 2) { // 至少需要 3 字节以包含 AA 55 长度
            if (bytes[i] == (byte) 0xAA && bytes[i + 1] == (byte) 0x55) {
                // 找到开头
                if (startIndex == -1) {
                    startIndex = i;
                }

                // 提取长度字节
                int lengthIndex = i + 2;
                if (lengthIndex >= bytes.length) break; // 如果长度字节超出范围，停止处理

                int segmentLength = bytes[lengthIndex] & 0xFF; // 无符号字节长度
                // A frame is AA, 55, one unsigned length byte and that many payload bytes. A
                // length of 2 at index i therefore ends the frame at i + 5, as in AA 55 02 01 02.
                endIndex = i + 2 + 1 + segmentLength;

                // 检查片段是否超出范围
                if (endIndex - 1 >= bytes.length) {
                    break; // 如果片段不完整，停止处理
                }

                // 提取片段并加入结果
                byte[] segment = Arrays.copyOfRange(bytes, i, endIndex);
                chunks.add(segment);
                // 更新索引，跳过当前片段
                i = endIndex;
            } else {
                i++;
            }
        }

        // 如果找到 AA 55 开头，确定剩余数据
        if (startIndex > 0) {
            leftoverData = Arrays.copyOfRange(bytes, 0, startIndex); // 未处理的前置数据
        }
        // The scan stops when fewer than 3 bytes remain or a frame is cut off, so i < bytes.length
        // means bytes were left unframed at the end. That tail then replaces any leading leftover
        // set above. For example, AA 55 01 07 09 09 gives the frame AA 55 01 07 and the leftover
        // 09 09.
        if (i < bytes.length) {
            leftoverData = Arrays.copyOfRange(bytes, i, bytes.length); // 后半部分未处理的数据
        }

        return  new e(chunks, leftoverData);
    }

    /**
     * 把字节组转换为浮点值
     */
    static public Float bytes2Float(byte[] data, boolean isBigEndian) {
        // Reads the first four bytes of data in the chosen byte order and ignores any further
        // bytes. Fewer than four bytes throws BufferUnderflowException.
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(isBigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        return buffer.getFloat();
    }

    /**
     * 将十六进制字符串转换为字节组
     */
    static public byte[] hexStringToByteArray(String str) {
        // Each pair of characters, in either case, becomes one byte, so "0aFF" gives 0x0A and
        // 0xFF. An odd-length string reads charAt(len) and throws.
        int len = str.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(str.charAt(i), 16) << 4) +
                    Character.digit(str.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * 将多个字节组拼接为一个字节组
     */
    static public byte[] zipBytes(byte[]... bytes) {
        // Sums all lengths first so the result is allocated once, then reuses length as the write
        // offset. For example, {1,2} and {3} give {1,2,3}.
        int length = 0;
        for (byte[] b: bytes) {
            length += b.length;
        }
        byte[] result = new byte[length];
        length = 0;
        for (byte[] b: bytes) {
            System.arraycopy(b, 0, result, length, b.length);
            length += b.length;
        }
        return result;
    }

    /**
     * 反转字节组
     */
    public static byte[] revertBytes(byte[] bytes) {
        // Swaps from both ends toward the middle in place and returns the same array, so the
        // caller's array is reversed too.
        for (int i = 0, j = bytes.length - 1; i < j; i++, j--) {
            byte tmp;
            tmp = bytes[i];
            bytes[i] = bytes[j];
            bytes[j] = tmp;
        }
        return bytes;
    }

    /**
     * 字典转字节组;
     */
    public static byte[] map2Bytes(Map map) {
        // Any exception while serialising the map or encoding the text gives an empty array
        // instead of propagating.
        try {
            Gson gson = new Gson();
            String jsonString = gson.toJson(map);
            return jsonString.getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /**
     * 将当前时间转换为6字节的字节组
     */
    static public byte[] now2Bytes() {
        Calendar calendar = Calendar.getInstance();
        // Uses the default time zone. The year keeps only its last two digits, and Calendar.MONTH
        // counts from 0, so 1 is added; every field then fits in one byte.
        int year = calendar.get(Calendar.YEAR) % 100;
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        return new byte[] {(byte) year, (byte) month, (byte) day,
                (byte) hour, (byte) minute, (byte) second};
    }

    /**
     * Writes only the low 16 bits of value, high byte first when isBigEndian. For example, 0x1234
     * gives 12 34 big-endian or 34 12 little-endian. A null value throws on unboxing. The
     * big-endian form is the inverse of highLow.
     */
    static public byte[] int2Bytes(Integer value, boolean isBigEndian) {
        byte [] ys = new byte[2];
        ys[isBigEndian ? 0 : 1] = (byte) (value >> 8 & 0x00FF);
        ys[isBigEndian ? 1 : 0] = (byte) (value & 0x00FF);
        return ys;
    }
}
