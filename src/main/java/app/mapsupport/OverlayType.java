/*
 * Kinds of map overlay; MapFileUtil maps them to colours and maps event statuses onto the three
 * EVENT_ kinds.
 */
package app.mapsupport;

public enum OverlayType {
    LOGGER,
    CORRELATION,
    TOUCH,
    SELECTION,
    TEXT,
    PIPE_SEGMENT,
    RED_SENSOR,
    BLUE_SENSOR,
    EVENT_LEAK,
    EVENT_NO_LEAK,
    EVENT_INVESTIGATION,
    ALPHA_INSTALL,
    REPEATER_INSTALL,
    LOGGER_INSTALL,
    PIPE_NODE,
    LEAK,
    LEAK_REGION,
    GPSPOSITION,
    PIPECONNECTOR
}
