/*
 * Holds two string values and two int values as public static fields, read directly by class name.
 */
package eu.alvavan.common.android.util.helper;

public class CommonUtilConstants {
	
	public static String SELECTED_SAMPLING_FACTOR_PREF_KEY = "selectedSamplingFactor";
	
	public static String SELECTED_SAMPLING_RATE = "selectedSamplingRate";
	
	public final static int REQUEST_BLUETOOTH = 1;

	public static final int DISCOVER_DURATION_SEC = 300;

}
