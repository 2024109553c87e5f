package eu.alvavan.common.android.ui.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.ui.listening.FilterType;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

/**
 * Provides simple methods to access Android SharedPreference values
 */
public class PrefsHelper {
    private static final Logger LOG = LoggerFactory.getLogger(PrefsHelper.class);


    /**
     * Sets the String preference value
     * @param context
     * @param key
     * @param value
     */
    public static void setStringPref(Context context, String key, String value)
    {
        // A null context makes this a no-op. apply() updates the in-memory values at once and
        // writes to disk in the background.
        if(context==null)
            return;

        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = appPrefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Sets a boolean preference value
     * @param context
     * @param key
     * @param value
     */
    public static void setBooleanPref(Context context, final String key, boolean value)
    {
        if(context==null)
            return;

        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = appPrefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Returns a boolean value of a preference or false, if the pref isn't set or there is an error
     * @param context
     * @param key
     * @return the preference value or false
     */
    public static boolean getBooleanPref(Context context, final String key)
    {
        if(context!=null) {
            SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            try {
                // getBoolean throws ClassCastException when the key holds another type; the catch
                // overwrites it with false so later reads succeed.
                return appPrefs.getBoolean(key, false);
            } catch (Exception e) // recover from wrong pref type
            {
                LOG.error("wrong pref value {}",e);
                SharedPreferences.Editor editor = appPrefs.edit();
                editor.putBoolean(key, false);
                editor.apply();
            }
        }

        return false;
    }

    /**
     * Returns a boolean value of a preference, or the given default value,
     * if the pref isn't set or there is an error
     *
     * @param context
     * @param key
     * @param defaultValue the value returned, if there is an error or the pref is not set
     * @return the preference value or the default value
     */
    public static boolean getBooleanPrefOrDefault(Context context, final String key, final boolean defaultValue)
    {
        if(context!=null) {
            SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            try {
                return appPrefs.getBoolean(key, defaultValue);
            } catch (Exception e) // recover from wrong pref type
            {
                LOG.error("wrong pref value {}",e);
                SharedPreferences.Editor editor = appPrefs.edit();
                // Same recovery as getBooleanPref, but the stored and returned value is the
                // caller's default.
                editor.putBoolean(key, defaultValue);
                editor.apply();
            }
        }

        return defaultValue;
    }

    /**
     * Returns a String preference value
     * @param context
     * @param key
     * @return the preference value or empty string
     */
    public static String getStringPref(Context context, String key)
    {
        if(context!=null) {
            SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            // A missing key and a null context both yield the empty string, which getDoublePref
            // treats as unset.
            return appPrefs.getString(key, "");
        }

        return "";
    }

    /**
     * Checks if given key is set
     *
     * @param context
     * @param key
     * @return true if the pref value is set. false if not set or if context is null.
     */
    public static boolean hasPref(final Context context,final String key)
    {
        if(context!=null)  {
            SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            return appPrefs.contains(key);
        }

        return false;
    }

    /**
     * Returns a double preference value
     * @param context
     * @param key
     * @return the preference value or Double.NaN if the string pref is not set or empty.
     */
    public static double getDoublePref(Context context, int key)
    {
        // The int key is used as its decimal text, so key 42 reads the string pref "42".
        final String strVal = getStringPref(context, Integer.toString(key));
        if(strVal!=null && !strVal.isEmpty())
            return Double.parseDouble(strVal);
        else
            return Double.NaN;
    }

    public static boolean isIso88591Encodable(final String input) {
        // A new encoder is made per call because CharsetEncoder instances are not safe to share
        // across threads. canEncode is true only if every character is in ISO-8859-1: "é" passes,
        // "€" does not.
        final Charset iso88591Charset = Charset.forName("iso-8859-1");
        final CharsetEncoder iso88591Encoder = iso88591Charset.newEncoder();

        return iso88591Encoder.canEncode(input);
    }

    public static FilterType getListeningFilter(final Context context) {
        final SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String listeningFilterPrefKey = "listening.filter";
        // The value is the enum constant name written by setListeningFilter, so renaming a
        // FilterType constant makes valueOf fail for stored values. An unset or empty value falls
        // back to ROAD_FILTER.
        final String prefIndex = appPrefs.getString(listeningFilterPrefKey,"");
        if(!prefIndex.isEmpty())
          return FilterType.valueOf(prefIndex);

        return FilterType.ROAD_FILTER;
    }

    public static void setListeningFilter(final Context context, final FilterType listeningFilter) {
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = appPrefs.edit();
        // This key must match the one in getListeningFilter.
        final String listeningFilterPrefKey = "listening.filter";
        editor.putString(listeningFilterPrefKey, listeningFilter.name());
        editor.apply();
    }
}
