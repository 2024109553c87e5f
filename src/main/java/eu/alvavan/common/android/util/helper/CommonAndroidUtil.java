package eu.alvavan.common.android.util.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.share2.ShareIntents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.FileUtils;

/**
 * Static helpers shared by the scan apps; most methods log or swallow failures and return an empty
 * string, null or false instead of throwing.
 */
public class CommonAndroidUtil {

    private static Logger log = LoggerFactory.getLogger(CommonAndroidUtil.class);
    private static final String DATABASE_BACK_UP_DIR = "acme-backup-db";
    private static final String MOBILE_NW = "Mobile";
    private static final String WIFI = "WIFI";

    /**
     * Each constant holds the app's label text, which getApp and isApp compare trimmed and
     * case-insensitively with the label from the package manager.
     */
    public enum App {
        EASYSCAN("EASYSCAN"), MULTISCAN("MULTISCAN"), ZONESCAN_SMART("ZONESCAN SMART"), ZONESCAN_INSTALL("ZONESCAN INSTALL");
        private String appName;

        App(String appName) {
            this.appName = appName;
        }

        public String getAppName() {
            return appName;
        }


    }

    /**
     * Converts bitmap image to a byte array
     *
     * @param bmp the bitmap which shall be converted
     * @return the bitmap converted into a byte array
     */
    public static byte[] convertBitmapToByteArray(Bitmap bmp) {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 does not change the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();

        // The passed bitmap is recycled here, so callers must not draw or read it after this call.
        bmp.recycle();

        return byteArray;
    }

    /**
     * Converts a byte array to a bitmap
     *
     * @param byteArray the byte array which shall be converted
     * @return the byte array as a bitmap
     */
    public static Bitmap convertByteArrayToBitmap(byte[] byteArray) {
        // Returns null if the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
    }

    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     *
     * @param dp      A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @param context Context to get resources and device specific display metrics
     * @return A float value to represent px equivalent to dp depending on device density
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The cast keeps the ratio fractional: 240 dpi over the default 160 gives 1.5, so 10 dp
        // becomes 15 px; integer division would give 1 and 10 px.
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * This method converts device specific pixels to density independent pixels.
     *
     * @param px      A value in px (pixels) unit. Which we need to convert into db
     * @param context Context to get resources and device specific display metrics
     * @return A float value to represent dp equivalent to px value
     */
    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of convertDpToPixel: at 320 dpi the factor is 2.0, so 30 px becomes 15 dp.
        return px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Creates a screen shot for a view as jpg file.
     *
     * @param view     the screen shot view
     * @param fileName the screen shot file name
     * @return the file of the stored jpg image or null if creating the screen shot failed
     */
    public static File createScreenShot(Context context, View view, String fileName) {
        // The file goes into the app cache directory, and an existing file with the same name is
        // overwritten.
        String mPath = context.getCacheDir() + File.separator + fileName;

        view.setDrawingCacheEnabled(true);
        // The copy is taken while the drawing cache is enabled, because disabling the cache
        // releases the bitmap it holds.
        Bitmap mBitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        File imageFile = new File(mPath);
        try {

            try (FileOutputStream fileOutputStream = new FileOutputStream(imageFile)) {
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                fileOutputStream.flush();
            }

            return imageFile;

        } catch (FileNotFoundException e) {
            log.error(e.getMessage());
            return null;
        } catch (IOException e) {
            log.error(e.getMessage());
            return null;
        }
    }

    /**
     * Returns the enum App object
     *
     * @param context the application context
     */
    public static App getApp(Context context) {
        // getAppName returns an empty string on failure, which matches no constant, so null is
        // returned then.
        String appName = getAppName(context);
        for (App app : App.values()) {
            if (appName != null && app.getAppName().trim().equalsIgnoreCase(appName))
                return app;
        }
        return null;
    }

    /**
     * Tries to get the applications launch icon
     *
     * @param context the applications context
     * @return the application launch Icon as drawable or null if launch icon could not be determined
     */
    public static Drawable getAppLaunchIcon(Context context) {
        Drawable launch_icon = null;

        try {
            PackageManager packageManager = context.getPackageManager();
            launch_icon = packageManager.getApplicationIcon(context.getPackageName());
        } catch (Resources.NotFoundException | PackageManager.NameNotFoundException e) {
            log.error(e.getMessage());
        }
        return launch_icon;
    }

    /**
     * Tries to get the applications name.
     *
     * @param context the applications context
     * @return the applications name as a string or an empty string if the application name could not be determined
     */
    public static String getAppName(Context context) {
        String appName = "";

        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            CharSequence appNameCS = packageManager.getApplicationLabel(packageInfo.applicationInfo);
            // A missing label gives "(unknown)", while a lookup failure leaves the empty string.
            appName = (appNameCS != null) ? appNameCS.toString() : "(unknown)";
        } catch (Resources.NotFoundException | PackageManager.NameNotFoundException e) {
            log.error(e.getMessage());
        }

        return appName;
    }

    /**
     * Determines the applications version number, e.g. 1.0.3
     *
     * @param context the context which is needed for the call
     * @return the application version in human-readable form
     */
    public static String getAppVersion(Context context) {
        String appVersion = "";
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Empty string on lookup failure; versionName itself may also be null if the manifest
            // sets none.
            appVersion = packageInfo.versionName;
        } catch (Resources.NotFoundException | PackageManager.NameNotFoundException e) {
            log.error(e.getMessage());
        }
        return appVersion;
    }

    /**
     * Returns application version code.
     *
     * @param context the context which is needed for the call
     * @return the application version code in String format OR empty string in case of failure
     */
    public static String getAppVersionCode(Context context) {
        String appVersionCode = "";

        try {
            appVersionCode = Integer.toString(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Resources.NotFoundException | PackageManager.NameNotFoundException e) {
            log.error(e.getMessage());
        }
        return appVersionCode;
    }


    /**
     * Free space for the app on the volume holding path, in whole megabytes rounded down.
     */
    public static long getAvailableSpaceInMB(final String path){
        final long SIZE_KB = 1024L;
        final long SIZE_MB = SIZE_KB * SIZE_KB;
        long availableSpace;
        StatFs stat = new StatFs(path);
        long availableBlocks = (long) stat.getAvailableBlocks();
        // availableBlocks is a long, so the product is computed in long without int overflow;
        // 1,000,000 blocks of 4096 bytes give 4,096,000,000 / 1,048,576 = 3906 MB.
        availableSpace = availableBlocks*stat.getBlockSize() / SIZE_MB;
        return availableSpace;
    }

    /**
     * Anything other than a connected Wi-Fi network, including no connection at all, is reported
     * as "Mobile".
     */
    public static String getConnectionTypeString(Context context) {
        if (isWIFIActive(context))
            return WIFI;
        else
            return MOBILE_NW;
    }

    // Use the app specific Downloads path from Android 10 (Q) onwards
    public static String getDownloadDirectoryPath(Context context) {
        // Below Android 10 this is the shared public Downloads folder; from Android 10 on it is
        // the app-specific Downloads folder on external storage.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            if (context != null) {
                File appDirectory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if (appDirectory != null) {
                    return appDirectory.getAbsolutePath();
                }
            }
        // Reached on Android 10 and later when context is null or external storage is not
        // available.
        return null;
    }

    /**
     * Determines the downloads directory the application will store data to. Creates the downloads directory if needed
     *
     * @return the application directory humanreadable in string
     */
    public static String getDownloadsDirectory() {
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // mkdirs returns false when the directory already exists, so the log line appears only
        // when it was just created; the path is returned either way.
        if (path.mkdirs()) {
            log.info("Downloads path :" + path);
        }
        return path.getPath();
    }

    /**
     * Determines the filename referenced by the passed uri.
     *
     * @param context the context used to query the content resolver
     * @param fileUri the uri of the file as string
     * @return the file name, lower cased for content uris
     */
    public static String getFileName(Context context, String fileUri) {
        Uri uri = Uri.parse(fileUri);

        // File uris are not queried; their last path segment is returned as is, without
        // lower-casing.
        if ("file".equals(uri.getScheme())) {
            return uri.getLastPathSegment();
        }
        String fileName = "";
        // Content uris are resolved via the provider's display name column.
        try (Cursor returnCursor =
                     context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (returnCursor != null && returnCursor.moveToFirst()) {
                int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                fileName = returnCursor.getString(nameIndex);
                returnCursor.close();
            }
        } catch (SecurityException se) {
            log.error(se.getMessage());
        }
        // Stays empty if the provider returns no row or refuses access with a SecurityException.
        return fileName.toLowerCase();
    }

    /**
     * Returns the stored preference value
     *
     * @param context the applications context
     * @param key     the preference ID
     * @return the values stored or empty string if nothing stored
     */
    public static String getPreferenceValue(Context context, String key) {
        if (context != null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            // A missing key and a null context both give the empty string, so callers cannot tell
            // them apart.
            return sharedPref.getString(key, "");
        }
        return "";
    }

    /**
     * Returns a share intent
     *
     * @param context the context whose file provider shares the file
     * @param file the file to share, in the files or cache directory
     * @return returns the share intent
     */
    public static Intent getShareBluetoothIntent(Context context, File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // The wildcard type lets any receiving app offer itself for the file.
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * Returns true if a mobile/wifi connection exists
     *
     * @param context the application context
     * @return true if mobile/wi-fi is available, else false.
     */
    public static boolean hasInternetConnection(Context context) {
        final ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Checked in order Wi-Fi, mobile, then the active network, so other network types still
        // count as connected.
        if (isWIFIActive(context))
            return true;

        NetworkInfo mobileNetwork = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetwork != null && mobileNetwork.isConnected())
            return true;

        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();

    }

    /**
     * Human readable byte count format
     *
     * @param bytes file size in bytes
     * @param si    true return formatted string for SI units, false for base 1024 format
     * @return returns a formatted string
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        // Negative counts also fall below unit here and are printed in bytes.
        if (bytes < unit) return bytes + " B";
        // exp picks the unit power: 1536 bytes in base 1024 gives exp 1, prefix "Ki" and "1.5
        // KiB"; in SI it gives "1.5 kB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        // Long.MAX_VALUE reaches at most exp 6, so the index stays within the six prefix letters.
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        // String.format uses the default locale, so the decimal separator may be a comma.
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Imports the currently stored db from downloads directory into internal memory
     *
     * @param context   the current context
     * @param dbName    the name of the database
     * @param timestamp the timestamp to append to the DB file name
     */
    public static void importDB(Context context, String dbName, String timestamp) {
        // Copies Downloads/acme-backup-db/<dbName>_<timestamp> over the app database file,
        // replacing its current content.
        try {
            String path;
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            // If external storage is not writable nothing is copied and no message is shown.
            if (sd.canWrite()) {

                // Relative to the data directory this resolves to the app's databases folder.
                String backupDBPath = "/data/" + context.getPackageName() + "/databases/" + dbName;
                String downloadDir = getDownloadsDirectory();
                path = downloadDir + "/" + DATABASE_BACK_UP_DIR + "/" + dbName + "_" + timestamp;

                File currentDB = new File(data, backupDBPath);
                File backupDB = new File(path);

                if (backupDB.exists()) {
                    try (FileInputStream inputStream = new FileInputStream(backupDB);
                         FileOutputStream outputStream = new FileOutputStream(currentDB)) {

                        FileChannel src = inputStream.getChannel();
                        FileChannel dst = outputStream.getChannel();

                        dst.transferFrom(src, 0, src.size());
                    }

                    Toast.makeText(context, dbName + "_" + timestamp + " imported Successfully.", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(context, dbName + "_" + timestamp + " import failed.", Toast.LENGTH_SHORT).show();

                }
            }
        } catch (Exception e) {
            // Any failure during the copy ends here and only shows a toast; nothing is rethrown.
            Toast.makeText(context,
                    dbName + " import failed.\n" + "Copy the " + dbName + " to the " + DATABASE_BACK_UP_DIR + " in the Downloads folder of the SD card"
                            + " and Retry.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Import db from file uri
     *
     * @param context     the current context
     * @param dbName      the name of the database
     * @param timestamp   the timestamp shown in the success message
     * @param apkMapDBUri the uri of the database file to import
     */
    public static void importDB_Q(Context context, String dbName, String timestamp, Uri apkMapDBUri) {
        // Variant taking the source as a content uri instead of a fixed path in Downloads.
        try {
            File currentDB = context.getDatabasePath(dbName);
            // A provider stream that is not a FileInputStream fails this cast, and the exception
            // ends in the toast below.
            try (FileInputStream inputStream = (FileInputStream) context.getContentResolver().openInputStream(apkMapDBUri)) {

                // A null stream returns silently without any message.
                if (inputStream != null) {

                    try (FileOutputStream outputStream = new FileOutputStream(currentDB)) {

                        FileChannel src = inputStream.getChannel();
                        FileChannel dst = outputStream.getChannel();

                        dst.transferFrom(src, 0, src.size());
                    }

                    Toast.makeText(context, dbName + "_" + timestamp + " imported Successfully.", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(context,
                    dbName + " import failed.\n" + "Could not import " + dbName + " due to " + e.getMessage(), Toast.LENGTH_LONG
            ).show();
        }
    }

    /**
     * Checks if the running app is equal to the passed app ID
     *
     * @param context    the app context
     * @param giveAppIDs the App list
     * @return true if the running app is part of the given app list
     */
    public static boolean isApp(Context context, App... giveAppIDs) {
        // True if any given app matches; with no arguments the result is false.
        String currentAppName = CommonAndroidUtil.getAppName(context);
        for (App testAppID : giveAppIDs) {
            if (currentAppName != null && testAppID.getAppName().trim().equalsIgnoreCase(currentAppName))
                return true;
        }
        return false;
    }

    /**
     * Checks if an app is installed or not
     *
     * @param packageURI     package name of the app to check
     * @param packageManager current package manager
     * @return true if installed, else false
     */
    public static boolean isPackageInstalled(String packageURI, PackageManager packageManager) {
        try {
            // An installed but disabled package also counts as not installed.
            return packageManager.getApplicationInfo(packageURI, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isValidUTF8(String input) {
        boolean isValidUTF8 = true;
        CharsetDecoder decoder = Charset.forName("UTF-8").newDecoder();
        try {
            // The decoder from newDecoder reports malformed input by throwing instead of replacing
            // it.
            decoder.decode(ByteBuffer.wrap(input.getBytes()));
        } catch (CharacterCodingException e) {
            isValidUTF8 = false;
        }
        return isValidUTF8;
    }

    private static boolean isWIFIActive(Context context) {
        final ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiNetwork != null && wifiNetwork.isConnected();
    }

    /**
     * Reads the content of the given asset file as UTF-8 string.
     *
     * @param context  current context.
     * @param fileName full name of file with extension.
     * @return content in string format or null if the file could not be read
     */

    public static String loadAssetsFile(Context context, String fileName) {
        String text = null;
        try {
            InputStream is = context.getAssets().open(fileName);

            int size = is.available();

            byte[] buffer = new byte[size];

            // noinspection ResultOfMethodCallIgnored
            is.read(buffer);

            is.close();
            text = new String(buffer, "UTF-8");
        } catch (IOException e) {
            log.error("Error loading assets file " + e.getMessage());
        }
        // Null when the asset cannot be opened or read.
        return text;
    }

    /**
     * Logs basic Android system information and the hosting app information given in the context
     *
     * @param context the applications context
     */
    public static void logAndroidInfos(Context context) {

        final DisplayMetrics dm = context.getResources().getDisplayMetrics();

        String density;
        // Densities other than these five are logged as null.
        switch (dm.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                density = "DENSITY_LOW";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                density = "DENSITY_MEDIUM";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                density = "DENSITY_HIGH";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                density = "DENSITY_XHIGH";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                density = "DENSITY_XXHIGH";
                break;
            default:
                density = null;
        }

        String appName = getAppName(context);
        String appVersion = getAppVersion(context);
        String appVersionCode = getAppVersionCode(context);

        log.info("======== Started " + appName + " {}({}) on {} {} with Android {} Screen {} {} =========", appVersion, appVersionCode, Build.MANUFACTURER, Build.MODEL,
                Build.VERSION.RELEASE, density, dm.density);

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (activityManager != null) {
            // Both memory class values are in megabytes.
            log.info(appName + " allocated with " + activityManager.getMemoryClass() + "Mb of memory");
            log.info(appName + " allocated with " + activityManager.getLargeMemoryClass() + "Mb of memory with large heap");
        }

    }

    /**
     * Saves the currently stored db to the backup directory under downloads.
     *
     * @param context   the current context
     * @param dbName    the name of the database
     * @param timestamp the timestamp to append db file name
     */
    public static boolean saveDB(Context context, String dbName, String timestamp) {

        // Returns false without copying when the database file does not exist yet.
        File currentDB = context.getDatabasePath(dbName);
        if (currentDB.exists()) {
            log.info("Saving " + dbName + "_" + timestamp + " to Downloads-->DB directory");
            // The backup ends up as <dbName>_<timestamp> in acme-backup-db, the name importDB
            // later looks for.
            return saveToDownloadsDirectory(currentDB, timestamp, DATABASE_BACK_UP_DIR);
        }
        return false;
    }

    /**
     * Copies the passed file to downloads folder within the passed dir
     *
     * @param file      the file to copy to downloads
     * @param timestamp he timestamp to append db file name
     * @param dir       the directory in downloads folder
     */
    private static boolean saveToDownloadsDirectory(File file, String timestamp, String dir) {
        // Check if directory exists inside downloads and create if needed
        File backUpDir = new File(getDownloadsDirectory(), dir);
        boolean success = false;

        if (!backUpDir.exists()) {
            // create folder
            backUpDir.mkdir();
        }

        try {

            // Copy db source file to downloads
            FileUtils.copyFileToDirectory(file, backUpDir);

            // The copy keeps the source file name, so it is addressed by that name before the
            // rename.
            File bkpFile = new File(backUpDir.getPath(), file.getName());
            File rename = new File(backUpDir.getPath(), file.getName() + "_" + timestamp);

            // Renames the file to with the timestamp
            success = bkpFile.renameTo(rename);

        } catch (IOException e) {
            log.error("Error deleting dir " + dir + " under downloads directory " + e.getMessage());
        }
        return success;
    }

    /**
     * Shares the currently stored db
     *
     * @param context the current context
     * @param dbName  the name of the database
     */
    public static void sendDB(Context context, String dbName) {
        // No activity is started when no share intent could be built.
        Intent shareIntent = ShareIntents.createDatabaseIntent(context, dbName, getAppName(context) + " Data Base");

        if (shareIntent != null)
            context.startActivity(shareIntent);
    }

    /**
     * Offers users to send a problem report
     *
     * @param context the context
     */
    public static void sendLogReport(Context context) {

        Intent shareIntent = ShareIntents.createLogReportIntent(context, 1, getAppName(context) + " Problem Report");

        context.startActivity(shareIntent);
    }

    /**
     * Saves the given value of key in PreferenceManager
     *
     * @param context the applications context
     * @param key     the preference ID
     * @param value   the value to store
     */
    public static void setPreferenceValue(Context context, String key, String value) {
        if (context != null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(key, value);
            // apply writes asynchronously; a read right after still sees the new value through the
            // same preferences object.
            editor.apply();
        }
    }

    /**
     * Hacky, but returns a list representing the elements of the SparseArray (Not the sparse indexes)
     */
    public static <C> List<C> sparseArrayAsList(SparseArray<C> sparseArray) {
        // Null in gives null out; an empty array gives an empty list.
        if (sparseArray == null) return null;
        List<C> arrayList = new ArrayList<>(sparseArray.size());
        for (int i = 0; i < sparseArray.size(); i++)
            arrayList.add(sparseArray.valueAt(i));
        return arrayList;
    }

    /**
     * Transform xml to html given sylesheet and xml
     *
     * @param xsl xsl style sheet string
     * @param xml xml string to transform
     * @return returns the html string generated from xsl and xml
     */
    public static String transformXmlToHtml(String xsl, String xml) {
        // Stays empty if either input is null or the transformation throws.
        String html = "";

        if (xml != null && xsl != null) {
            try {

                // Both strings are encoded as UTF-8 bytes, so the parser reads them from a byte
                // stream.
                InputStream xmlStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
                StreamSource xmlStreamSource = new StreamSource(xmlStream);

                InputStream xslStream = new ByteArrayInputStream(xsl.getBytes("UTF-8"));
                StreamSource xslStreamSource = new StreamSource(xslStream);

                StringWriter writer = new StringWriter();
                StreamResult outputTarget = new StreamResult(writer);

                TransformerFactory tFactory = TransformerFactory.newInstance();

                Transformer transform = tFactory.newTransformer(xslStreamSource);

                transform.transform(xmlStreamSource, outputTarget);

                html = writer.toString();

                xmlStream.close();
                xslStream.close();

            } catch (Exception e) {
                log.error("Error transforming license xml");
            }
        }

        return html;
    }
}
