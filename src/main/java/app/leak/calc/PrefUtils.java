/*
 * Wraps the app's default SharedPreferences with string and boolean access that tolerates a null
 * context. It also derives the database file name from the package name or app label, and answers
 * questions about measurements held by the ProjectState singleton. Readers return "" or false when
 * the context is null or the key is unset, which is why callers such as PipeSettings test for
 * empty strings rather than null. The measurement helpers look a measurement up by id and yield
 * false or null when none is found.
 */
package app.leak.calc;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import app.core.ProjectState;
import app.measurement.signal.Measurement2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrefUtils {
	private static final Logger logger = LoggerFactory.getLogger(PrefUtils.class);

	public static String getString(Context context, String key) {
		return readString(context, key);
	}

	public static String readString(Context context, String key) {
		if (context != null) {
			SharedPreferences shrPref = PreferenceManager
					.getDefaultSharedPreferences(context);
			// Because of the "" default, an unset key and a key stored as empty text look the same
			// to callers.
			String value = shrPref.getString(key, "");
			return value;
		}
		return "";
	}

	public static boolean getBoolean(Context context, String key) {
		if (context != null) {
			SharedPreferences shrPref = PreferenceManager
					.getDefaultSharedPreferences(context);
			// An unset key reads as false, the same as a stored false.
			return shrPref.getBoolean(key, false);
		}
		return false;
	}

	private static String getAppLabel(Context context) {
		String applicationName;
		try {
			PackageManager packageManager = context.getPackageManager();
			// Reads the label through this package's ApplicationInfo. If the package or a label
			// resource cannot be found, the message is logged and the name becomes empty.
			ApplicationInfo applicationInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0).applicationInfo;
			CharSequence applicationLabel = context.getPackageManager()
					.getApplicationLabel(applicationInfo);
			if (applicationLabel != null) {
				applicationName = applicationLabel.toString();
			} else {
				// A null label is replaced by this placeholder, which getDatabaseName then turns
				// into a file name.
				applicationName = "(unknown)";
			}
		} catch (Resources.NotFoundException | PackageManager.NameNotFoundException ex) {
			logger.error(ex.getMessage());
			applicationName = "";
		}
		return applicationName;
	}

	public static void putString(Context context, String key, String value) {
		if (context != null) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString(key, value);
			// apply() updates the in-memory preferences at once and writes to disk in the
			// background, so a following readString already sees the value. A null context makes
			// the whole call do nothing.
			edit.apply();
		}
	}

	public static String getDatabaseName(Context context) {
		String s;
		String packageName = context.getPackageName();
		// Two package names, matched ignoring case, get fixed file names. Every other package uses
		// its application label plus ".db".
		if ("com.example.zonescan.smart".equalsIgnoreCase(packageName)) {
			s = "Zonescan-smart.db";
		} else if ("com.example.easyscan".equalsIgnoreCase(packageName)) {
			s = "Easyscan.db";
		} else {
			s = getAppLabel(context) + ".db";
		}
		return s;
	}

	public static String getDatabaseVersion() {
		int version = ProjectState.getDatabase().getDb().getWritableDatabase().getVersion();

		// Returns the database version number as decimal text.
		return "" + version;
	}

	public static boolean hasSoundSignalById(int id) {
		Measurement2 timeSignalById = ProjectState.getInstance().findSoundSignal(id);
		// A null lookup result is passed on, and hasSoundSignal turns it into false.
		boolean hasSoundSignal = PrefUtils.hasSoundSignal(timeSignalById);
		return hasSoundSignal;
	}

	public static boolean hasSoundSignal(Measurement2 measurement) {
		if (measurement == null) {
			return false;
		}
		boolean hasSoundSignal = measurement.getSoundSignal() != null;
		return hasSoundSignal;
	}

	public static Integer getLeakScoreById(int id) {
		Measurement2 timeSignal = ProjectState.getInstance().findSoundSignal(id);
		return toLeakScore(timeSignal);
	}

	public static Integer toLeakScore(Measurement2 measurement) {
		if (measurement != null && measurement.getLeakScore() != null) {
			// Math.round on a float rounds half up, so 2.5 gives 3 and -2.5 gives -2. The score is
			// narrowed to float first, so very large values lose precision. Null, not 0, is
			// returned when the measurement or its score is missing.
			return Math.round(measurement.getLeakScore().floatValue());
		}
		return null;
	}
}
