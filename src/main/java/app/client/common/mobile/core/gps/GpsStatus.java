package app.client.common.mobile.core.gps;

/**
 * State of the GPS as GpsController reports it: the provider's availability and the tracking
 * switch.
 */
public enum GpsStatus {
    AVAILABLE,
    UNAVAILABLE,
    TRACKING_ENABLED,
    TRACKING_DISABLED
}
