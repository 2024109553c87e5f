package eu.alvavan.common.android.io.bluetooth;

/**
 * How a sync reaches its loggers: LIST calls each listed serial number in turn, REACHABLE takes
 * the loggers that the link finds in reach.
 */
public enum ConnectMode {
    LIST,
    REACHABLE
}
