/*
 * Static helpers for the map screens. They pick overlay colours and leak colours, the latter from
 * preference thresholds and a density cut-off. They also locate, list and validate offline map
 * files under the public Downloads directory and save simple preferences. getVectorMapDirectory
 * builds on the private storage-directory helper and creates both folders on demand, and
 * listVectorMaps scans the result. File handling branches on Android Q: from Q on, paths are
 * treated as content Uri strings rather than plain file paths.
 */
package app.mapsupport;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import eu.alvavan.common.android.util.helper.CommonAndroidUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import app.LeakColors;
import app.leak.calc.PrefUtils;
import melbetix.status.EventStatus;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.reader.header.MapFileException;

public class MapFileUtil {
    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(MapFileUtil.class);

    /**
     * Mutable and shared by every caller: a density below this value selects the LOW_ palette in
     * getLeakColor, anything equal or above selects HIGH_.
     */
    public static double DENSITY_THRESHOLD = 0.75;

    /**
     * A null type makes the switch throw a NullPointerException.
     */
    public static int getTypeColor(OverlayType t) {
        int color;
        switch (t) {
            case BLUE_SENSOR:
                color = LeakColors.BLUE_SENSOR;
                break;
            case RED_SENSOR:
                color = LeakColors.RED_SENSOR;
                break;
            case PIPE_NODE:
                color = LeakColors.PIPE_NODE;
                break;
            case LEAK:
                color = LeakColors.LEAK;
                break;
            case LEAK_REGION:
                color = LeakColors.LEAK_REGION;
                break;
            case GPSPOSITION:
                color = LeakColors.GPSPOSITION;
                break;
            case PIPECONNECTOR:
                color = LeakColors.PIPECONNECTOR;
                break;

            case EVENT_LEAK:
                color = LeakColors.EVENT_LEAK;
                break;
            case EVENT_NO_LEAK:
                color = LeakColors.EVENT_NO_LEAK;
                break;
            case EVENT_INVESTIGATION:
                color = LeakColors.EVENT_INVESTIGATION;
                break;
            case ALPHA_INSTALL:
                color = LeakColors.ALPHA_INSTALL;
                break;
            case REPEATER_INSTALL:
                color = LeakColors.REPEATER_INSTALL;
                break;
            case LOGGER_INSTALL:
                color = LeakColors.LOGGER_INSTALL;
                break;
            // LOGGER, CORRELATION, TOUCH, SELECTION, TEXT and PIPE_SEGMENT have no case of their
            // own and get the pipe-node colour.
            default:
                color = LeakColors.PIPE_NODE;
                break;
        }
        return color;
    }

    /**
     * n is a leak value compared against two thresholds, b picks the "_ON" variant only when n is
     * null, and density chooses between the LOW_ and HIGH_ colour sets.
     */
    public static int getLeakColor(final Context c, Integer n, boolean b, double density) {
        Integer redThreshold = 70;
        Integer yellowThreshold = 40;
        // Defaults are 70 and 40 unless the preferences hold a non-empty string; a non-numeric
        // string makes Integer.valueOf throw NumberFormatException.
        String strRed = PrefUtils.getString(c, "leak_threshold_red");
        if(strRed != null && !strRed.isEmpty())
            redThreshold = Integer.valueOf(strRed);
        String strYellow = PrefUtils.getString(c, "leak_threshold_yellow");
        if(strYellow != null && !strYellow.isEmpty())
            yellowThreshold = Integer.valueOf(strYellow);

        // Example with default thresholds: n=55 and density 0.5 give LOW_YELLOW, and n=40 is still
        // green because the bounds are inclusive, as n=70 is still yellow.
        if(density < DENSITY_THRESHOLD ) {
            if(n == null) {
                return (b) ? LeakColors.LOW_NULL_ON : LeakColors.LOW_NULL;
            } else {
                if (n <= yellowThreshold) {
                    return LeakColors.LOW_GREEN;
                } else if (n <= redThreshold) {
                    return LeakColors.LOW_YELLOW;
                } else {
                    return LeakColors.LOW_RED;
                }
            }
        } else {
            if(n == null) {
                return (b) ? LeakColors.HIGH_NULL_ON : LeakColors.HIGH_NULL;
            } else {
                if (n <= yellowThreshold) {
                    return LeakColors.HIGH_GREEN;
                } else if (n <= redThreshold) {
                    return LeakColors.HIGH_YELLOW;
                } else {
                    return LeakColors.HIGH_RED;
                }
            }
        }
    }

    public static String getFileName(Context c, String fn) {
        String name = null;
        if(fn != null && !fn.isEmpty()) {
            // From Q on, fn is resolved by the shared helper with the Context; below Q it is a
            // file path and a name comes back only if the file exists, otherwise null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                name = CommonAndroidUtil.getFileName(c, fn);
            } else {
                File f = new File(fn);
                if(f.exists())
                    name = f.getName();
            }
        }
        return name;
    }

    /**
     * Returns the offline-map folder inside the public Downloads directory, creating it when
     * absent.
     */
    private static String getMapStorageDirectory() {
        File dir, fm;
        dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        fm = new File(dir.getPath() + "/acme-offline-maps");
        // mkdirs returns true only when it actually created the folder, so the log appears once;
        // the path is returned even if creation failed.
        if(fm.mkdirs()) {
            LOG.info("Map Storage base path :" + fm);
        }

        return fm.getPath();
    }

    public static OverlayType toOverlayType(EventStatus eventStatus) {
        OverlayType overlayType;
        switch (eventStatus) {
            case LEAK:
                overlayType = OverlayType.EVENT_LEAK;
                break;
            case NO_LEAK:
                overlayType = OverlayType.EVENT_NO_LEAK;
                break;
            case INVESTIGATION:
                overlayType = OverlayType.EVENT_INVESTIGATION;
                break;
            // Any other status, including future ones, is shown as a leak event; a null status
            // throws.
            default:
                overlayType = OverlayType.EVENT_LEAK;
                break;
        }
        return overlayType;
    }

    public static List<File> listVectorMaps() {
        List<File> fList = new ArrayList<>();
        File directory = new File(getVectorMapDirectory());
        LOG.info("Getting all vector maps in "+directory.getPath()+" including those in subdirectories");

        // TrueFileFilter for both files and directories makes the listing recurse through every
        // subfolder; only names ending in the vector extension ".map" are kept.
        IOFileFilter filter = TrueFileFilter.INSTANCE;
        List<File> fListDir = (List<File>) FileUtils.listFiles(directory, filter, filter);
        for(File f : fListDir) {
            if(f.getName().endsWith(MapSourceType.OFFLINE_VECTOR.getExtension())) {
                fList.add(f);
            }
        }
        return fList;
    }

    /**
     * Hard-coded relative path that must stay in step with the folder names built by
     * getMapStorageDirectory and getVectorMapDirectory.
     */
    public static String getVectorMapSubPath() {
        return "/acme-offline-maps/mapsforge/";
    }

    /**
     * Creates the vector map folder and its parent on first use, logging only when mkdirs reports
     * a new folder.
     */
    public static String getVectorMapDirectory() {
        File fm = new File(getMapStorageDirectory() + "/mapsforge/");
        if(fm.mkdirs()) {
            LOG.info("Created vector map download directory "+fm.getPath());
        }

        return fm.getPath();
    }

    /**
     * Validity means mapsforge can open and parse the file header; the file is closed right after.
     */
    public static boolean isValidMapFile(Context c, String pathValue) {
        if (pathValue == null || pathValue.isEmpty()) {
            return false;
        }

        // try accessing or acquiring the file
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                // On Q and later the string must be a content Uri that the resolver can open.
                Uri mapFile = Uri.parse(pathValue);
                ContentResolver cr = c.getContentResolver();
                FileInputStream is = (FileInputStream) cr.openInputStream(mapFile);
                // When the resolver yields no stream, no parse is attempted and the method still
                // returns true.
                if(is != null) {
                    new MapFile(is, System.currentTimeMillis(), null).close();
                }
            } catch (FileNotFoundException | MapFileException | SecurityException e) {
                LOG.error(e.getMessage());
                return false;
            }
        } else {
            try {
                // Below Q the value is a plain file path; a MapFileException from the header read
                // marks it invalid.
                new MapFile(new File(pathValue)).close();
            } catch (MapFileException e) {
                LOG.error(e.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * Stores the name under the "last.used.map" key in the default shared preferences.
     */
    public static void saveLastUsedMap(Context c, String name) {
        savePreference(c, "last.used.map", name);
    }

    public static void savePreference(Context c, String key, String val) {
        // A null Context makes the save a silent no-op; apply writes asynchronously, so the value
        // is visible in memory at once but reaches disk later.
        if(c != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
            SharedPreferences.Editor ed = sp.edit();
            ed.putString(key, val);
            ed.apply();
        }
    }
}
