/*
 * Static byte helpers for building and parsing packets. They convert between bytes and hex
 * strings, UTF-8 text, unsigned 16-bit values and floats. They also cut a byte array into pieces
 * by a prefix, by a fixed length, or into AA55-marked, length-prefixed frames. The methods share
 * no state, and only revertBytes changes its argument.
 */
package com.melnovel.melnovel.core.tools;

import com.melnovel.melnovel.core.models.SegmentResult;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ByteTool {
    /**
     * Combines two bytes as an unsigned big-endian 16-bit value. Masking with 0xFF stops sign
     * extension, so high 0x01 and low 0xFF give 256 | 255 = 511 rather than a negative number.
     */
    public static Integer highLow(byte high, byte low) {
        int result = 0;
        result = (high & 0xFF) << 8;
        result |= (low & 0xFF);
        return result;
    }

    public static String bytesToUtf8(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking keeps negative bytes in 0..255. Single-digit results get a leading zero, so
            // each byte becomes exactly two lowercase hex characters; for example, 0x0A becomes
            // "0a".
            String s = Integer.toHexString(0xFF & b);
            if (s.length() == 1) {
                sb.append('0');
            }
            sb.append(s);
        }
        return sb.toString();
    }


    /**
     * 从字节数组中提取以指定前缀开头的一段数据
     *
     * @param array        字节数组
     * @param prefix       指定前缀
     * @param subarrayLength 截取长度（包括前缀）
     * @return 以前缀开头的指定长度的数据，如果找不到符合条件的数据则返回 null
     */
    public static byte[] extractDataByPrefix(byte[] array, byte[] prefix, int subarrayLength) {
        if (array == null || prefix == null || prefix.length == 0 || subarrayLength <= 0) {
            return null;
        }
        // Returns at the first position where the prefix matches. If that match leaves fewer than
        // subarrayLength bytes, null is returned and later matches are not tried. Example: array
        // {1,2,9,9,9}, prefix {2}, length 3 gives {2,9,9}.
        for (int i = 0; i <= array.length - prefix.length; i++) {
            boolean startsWithPrefix = true;
            for (int j = 0; j < prefix.length; j++) {
                if (array[i + j] != prefix[j]) {
                    startsWithPrefix = false;
                    break;
                }
            }
            if (startsWithPrefix) {
                int endIndex = i + subarrayLength;
                if (endIndex > array.length) {
                    return null;
                }
                byte[] subarray = Arrays.copyOfRange(array, i, endIndex);
                return subarray;
            }
        }
        return null;
    }

    /**
     * 将数据切割成块或者段
     *
     * @param data   待切割数据
     * @param prefix 前缀
     * @return 切割后的数据
     */
    public static ArrayList<byte[]> splitWithPrefix(byte[] data, byte[] prefix) {
        // Every chunk begins with the prefix. The first chunk is seeded with it even when data
        // does not start with it, and each match closes the current chunk and opens a new one.
        // Example: data {P,1,P,2} with one-byte prefix P gives {P}, {P,1}, {P,2}.
        ArrayList<byte[]> chunks = new ArrayList<>();
        ByteArrayOutputStream currentChunk = new ByteArrayOutputStream();
        currentChunk.write(prefix, 0, prefix.length);
        // The last byte is never tested against the prefix. Unless a prefix match took it, it is
        // appended to the final chunk after the loop.
        int i = 0;
        for (; i < data.length - 1; i++) {
            boolean match = false;
            for (int j = 0; j < prefix.length; j++) {
                if (i + j < data.length && prefix[j] == data[i + j]) {
                    match = true;
                } else {
                    match = false;
                    break;
                }
            }
            if (match) {
                // 遇到前缀时，将当前块加入结果列表
                chunks.add(currentChunk.toByteArray());
                // 重置当前块，并写入前缀数据
                currentChunk.reset();
                currentChunk.write(prefix, 0, prefix.length);
                // 跳过前缀数据
                i += prefix.length - 1;
            } else {
                // 将数据写入当前块
                currentChunk.write(data[i]);
            }
        }
        // 将最后一个字节写入当前块中
        if (i == data.length - 1) currentChunk.write(data[data.length - 1]);
        // 将最后一个块加入结果列表中
        chunks.add(currentChunk.toByteArray());
        return chunks;
    }

    public static List<byte[]> splitWithLength(byte[] data, int size) {
        List<byte[]> re = new ArrayList<>();
        if(size <= 0){
            throw new IllegalArgumentException("块大小必须大于0");
        }
        if(data == null || data.length == 0){
            return re;
        }
        // Ceiling division: 10 bytes with size 4 gives (10+3)/4 = 3 blocks of 4, 4 and 2 bytes;
        // only the last block can be shorter.
        int chain = (data.length + size - 1) / size;
        for (int i = 0; i < chain; i++) {
            int start = i * size;
            int end = Math.min(data.length,start+size);
            byte[] row = new byte[end-start];
            System.arraycopy(data,start,row,0,end-start);
            re.add(row);
        }
        return re;
    }

    /**
     * Scans for frames laid out as 0xAA, 0x55, one unsigned length byte, then that many payload
     * bytes. Back-to-back frames are collected until a marker declares a length that runs past the
     * end, which stops the scan. Non-marker bytes between frames are stepped over and appear
     * nowhere in the result. Example: {01,AA,55,02,10,20,07} gives head {01}, one segment
     * {AA,55,02,10,20} and tail {07}.
     */
    public static SegmentResult findAA55Segments(byte[] data) {
        List<byte[]> segments = new ArrayList<>();
        int start = -1;
        int i = 0;
        // Input shorter than 2 bytes returns a SegmentResult built by the no-argument constructor,
        // so no input bytes are carried over as head or tail.
        if(data == null || data.length < 2){
            return new SegmentResult();
        }
        while (i < data.length - 2) {
            // 查找 AA55 标记
            if (data[i] == (byte) 0xAA && data[i + 1] == (byte) 0x55) {
                if (start == -1) {
                    start = i; // 保存第一个段的起始位置
                }
                // 获取长度字节
                if (i + 2 < data.length) {
                    int length = (data[i + 2] & 0xFF); // 获取长度（无符号）
                    int end = i + 3 + length; // 结束位置
                    if (end <= data.length) {
                        byte[] segment = Arrays.copyOfRange(data, i, end);
                        segments.add(segment);
                        i = end; // 移动到下一个可能的起始位置
                        continue;
                    }
                }
                break; // 到达数据末尾或无效段
            } else {
                i++; // 移动到下一个字节
            }
        }

        // 获取前段和后段（剩余的数据）
        byte[] headSegment = null;
        byte[] tailSegment = null;

        // start stays -1 when no marker was found and is 0 when data opens with one; in both cases
        // head stays null.
        if (start > 0) {
            // 前段是从数据开始到第一个 AA55 段之前
            headSegment = Arrays.copyOfRange(data, 0, start);
        }

        // tail starts wherever the scan stopped: after the last frame, at an incomplete marker, or
        // at data.length - 2 when the loop ran out without one.
        if (i < data.length) {
            // 后段是从最后一个有效段之后到数据结束
            tailSegment = Arrays.copyOfRange(data, i, data.length);
        }

        return new SegmentResult(segments, headSegment, tailSegment);
    }

    /**
     * 将字节数组转换为 Float 值
     *
     * @param bytes    要转换的字节数组，应该包含至少 4 个字节
     * @param isBigEndian 字节顺序，true 为大端序，false 为小端序
     * @return 转换后的 Float 值
     * @throws java.nio.BufferUnderflowException 如果字节数组长度不足
     */
    public static Float bytes2Float(byte[] bytes, boolean isBigEndian){
        // 创建一个 ByteBuffer，并指定字节顺序
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // 设置字节顺序
        buffer.order(isBigEndian ? java.nio.ByteOrder.BIG_ENDIAN : java.nio.ByteOrder.LITTLE_ENDIAN);

        // 读取并返回 float 值
        return buffer.getFloat();
    }


    public static byte[] hexStringToByteArray(String hexString){
        byte[] byteArray = new byte[hexString.length()/2];
        for(int i=0;i<hexString.length();i+=2){
            // Each pair of characters becomes one byte, with the first character as the high
            // nibble; "1f" gives 1*16 + 15 = 31. Character.digit accepts both upper- and lowercase
            // hex digits.
            byteArray[i/2] = (byte)((Character.digit(hexString.charAt(i), 16) << 4) + Character.digit(hexString.charAt(i+1), 16));
        }
        return byteArray;
    }

    /**
     * Concatenates the arrays in argument order into one new array, so {1,2} and {3} give {1,2,3}.
     * The first pass sizes the result, so each copy lands at its running offset.
     */
    public static byte[] zipBytes(byte[]... arrays) {
        int size = 0;
        for (byte[] array : arrays) {
            size += array.length;
        }
        byte[] row = new byte[size];
        int start = 0;
        for (byte[] array : arrays) {
            System.arraycopy(array,0,row,start,array.length);
            start+=array.length;
        }
        return row;
    }

    /**
     * Reverses in place by swapping from both ends toward the middle and returns the same array,
     * so the caller's array is changed. The middle byte of an odd-length array stays where it is.
     */
    public static byte[] revertBytes(byte[] bytes) {
        int left = 0;
        int right = bytes.length - 1;
        while (left < right) {
            byte temp = bytes[left];
            bytes[left] = bytes[right];
            bytes[right] = temp;

            left++;
            right--;
        }
        return bytes;
    }

}
