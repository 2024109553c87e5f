/*
 * Maps the overlay and leak-score code to drawable resource ids. Each constant holds the same int
 * as the R field it copies, so either can be passed wherever a drawable id is expected.
 */
package app;

import eu.alvavan.easyscan.R;

/**
 * Marker drawables of the map overlays and leak scores, aliases of the generated R.
 */
public final class LeakColors {
	public static final int BLUE_SENSOR = R.drawable.map_sensor_blue;
	public static final int RED_SENSOR = R.drawable.map_sensor_red;
	public static final int PIPE_NODE = R.drawable.map_pipe_node;
	public static final int LEAK = R.drawable.map_leak;
	public static final int LEAK_REGION = R.drawable.map_leak_region;
	public static final int GPSPOSITION = R.drawable.map_gps_position;
	public static final int PIPECONNECTOR = R.drawable.map_pipe_connector;
	public static final int EVENT_LEAK = R.drawable.map_event_leak;
	public static final int EVENT_NO_LEAK = R.drawable.map_event_no_leak;
	public static final int EVENT_INVESTIGATION = R.drawable.map_event_investigation;
	public static final int ALPHA_INSTALL = R.drawable.map_alpha_install;
	public static final int REPEATER_INSTALL = R.drawable.map_repeater_install;
	public static final int LOGGER_INSTALL = R.drawable.map_logger_install;
	/**
	 * The LOW_ group draws a leak score; its NULL and NULL_ON entries are two separate drawables,
	 * kept apart from the three colours.
	 */
	public static final int LOW_GREEN = R.drawable.leak_green;
	public static final int LOW_YELLOW = R.drawable.leak_yellow;
	public static final int LOW_RED = R.drawable.leak_red;
	public static final int LOW_NULL = R.drawable.leak_null;
	public static final int LOW_NULL_ON = R.drawable.leak_null_on;
	/**
	 * Each HIGH_ constant names the same drawable as the LOW_ constant of its colour, so a high
	 * and a low score of one colour draw the same image.
	 */
	public static final int HIGH_GREEN = R.drawable.leak_green;
	public static final int HIGH_YELLOW = R.drawable.leak_yellow;
	public static final int HIGH_RED = R.drawable.leak_red;
	public static final int HIGH_NULL = R.drawable.leak_null;
	public static final int HIGH_NULL_ON = R.drawable.leak_null_on;
}
