package alpha;

/**
 * 串口日志开关
 */
public final class LogFlags {
}
