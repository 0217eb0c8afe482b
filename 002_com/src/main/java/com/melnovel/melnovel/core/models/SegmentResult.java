/*
 * Immutable holder for the split result; the list itself is not copied or wrapped.
 */
package com.melnovel.melnovel.core.models;

import java.util.ArrayList;
import java.util.List;

/**
 * ByteTool.findAA55Segments 的结果：完整的 AA55 段，及其前后未成段的数据（没有则为 null）
 */
public final class SegmentResult {
    public final List<byte[]> segments;
    public final byte[] head;
    public final byte[] tail;

    /**
     * Empty result: an ArrayList the caller can add to, with both ends null.
     */
    public SegmentResult() {
        this(new ArrayList<>(), null, null);
    }

    public SegmentResult(List<byte[]> segments, byte[] head, byte[] tail) {
        this.segments = segments;
        this.head = head;
        this.tail = tail;
    }
}
