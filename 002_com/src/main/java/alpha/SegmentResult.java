package alpha;

/**
 * ByteTool.findAA55Segments 的结果
 */
public final class SegmentResult {
}
