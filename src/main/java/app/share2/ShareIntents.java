package app.share2;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.resources2.StringIds;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.util.helper.MimeType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * This creates intents that can be fired to share content with other applications at any place in the UI.
 */
public class ShareIntents {

    private static Logger log = LoggerFactory.getLogger(ShareIntents.class);

    /**
     * Errors are only logged and the destination is deleted, so a failed copy leaves no file.
     */
    private static void copyFile(File src, File dst) {
        try {
            // Returns false when the file already exists; the output stream below then truncates
            // and overwrites it.
            boolean newFile = dst.createNewFile();
            log.info("New file created at {} : {}", dst.getPath(), newFile);
            try (InputStream in = new FileInputStream(src);
                    OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1 KB chunks until read reports the end of the stream.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            }
        } catch (IOException e) {
            log.error("Error copying to {} : {} ", dst.getPath(), e.getMessage());
            dst.delete();
        }
    }

    /**
     * Builds a single-attachment send intent. The read grant lets the receiving app open the
     * content URI.
     */
    public static Intent createEmailIntent(String email, String subject, String body,
            Uri attachment, MimeType mimeType) {

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType(mimeType.getContentType());
        i.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT, body);

        i.putExtra(Intent.EXTRA_STREAM, attachment);
        // setFlags replaces every flag set earlier on this intent.
        i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return i;
    }

    /**
     * Create intent to send multiple files as email
     *
     * @param email
     *            the email address
     * @param subject
     *            the email subject
     * @param body
     *            the email body
     * @param attachments
     *            the list of uris, each uri points to a resource such as a file or an image
     * @return intent
     */

    public static Intent createMultipleIntent(String email, String subject, String body,
            ArrayList<Uri> attachments, MimeType mimeType) {
        // The ClipData is built from attachments.get(0), so it is only set when attachments
        // holds at least one Uri.
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        ArrayList<String> extra_text = new ArrayList<String>();
        extra_text.add(body);
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        emailIntent.setType(mimeType.getContentType());
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { email });
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putStringArrayListExtra(Intent.EXTRA_TEXT, extra_text);

        // The read grant applies to URIs carried in the ClipData, so every attachment is added
        // there as well as to EXTRA_STREAM.
        if (!attachments.isEmpty()) {
        ClipData cd = new ClipData(
                null,
                new String[] { mimeType.getContentType() },
                new ClipData.Item(null, null, null, attachments.get(0)));
        // the first item is added by the constructor, the rest here
        int i = 1;
        for (; i < attachments.size(); i++) {
            cd.addItem(new ClipData.Item(null, null, null, attachments.get(i)));
        }
        emailIntent.setClipData(cd);
        }
        emailIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, attachments);
        return emailIntent;
    }

    /**
     * Create intent for database.
     */
    public static Intent createDatabaseIntent(Context ctx, String dbName, String subject) {
        // Returns null when the database is too large, missing or cannot be copied, so callers
        // must check the result.
        File db = ctx.getDatabasePath(dbName);

        // The limit is 20,000,000 bytes. length() is 0 for a missing file, so a missing database
        // passes here and is caught below.
        if (db.length() > 20_000_000) {
            Toast.makeText(ctx, StringIds.databaseTooLargeMessage, Toast.LENGTH_LONG).show();
            return null;
        }
        if (db.exists()) {
            // The shared copy sits in the cache directory under the database name and is
            // overwritten on each call.
            File support = new File(ctx.getCacheDir() + File.separator + dbName);
            copyFile(db, support);
            if (!support.exists()) {
                return null;
            }

            // file provider authority must match what's in AndroidManifest.xml.
            String fileProviderAuthority = ctx.getPackageName() + ".fileprovider";
            // getUriForFile throws IllegalArgumentException unless the cache path is covered by
            // the provider's configured paths.
            Uri archive = FileProvider.getUriForFile(ctx, fileProviderAuthority, support);

            String subTitle = subject;
            String body = "";
            Intent emailIntent = createEmailIntent("support@vendor.example", subTitle, body, archive,
                    MimeType.BIN);
            return emailIntent;
        }
        log.error("Database not found " + db.getAbsolutePath());
        return null;
    }

    /**
     * Create intent to send multiple log files attached in one email.
     *
     * @param ctx
     *            the context
     * @param maxFiles
     *            at most maxFiles + 1 of the newest log files are attached.
     * @param subject
     *            the email subject
     * @return the intent
     */

    public static Intent createLogReportIntent(Context ctx, int maxFiles, String subject) {
        List<File> files = findRecentLogs(ctx, maxFiles);
        ArrayList<Uri> attachments = new ArrayList<Uri>();

        for (File f : files) {
            // Each file is checked again because it can be deleted between listing and attaching;
            // missing files are skipped.
            if (f.exists()) {
                // file provider authority must match what's in AndroidManifest.xml.
                String fileProviderAuthority = ctx.getPackageName() + ".fileprovider";
                Uri uri = FileProvider.getUriForFile(ctx, fileProviderAuthority, f);
                attachments.add(uri);
            } else {
                log.error("log report not found " + f.getAbsolutePath());
            }
        }

        String sbuTitle = subject;
        // The body starts with a numbered prompt for the user to complete.
        String body = "Steps to reproduce the problem:\n1. ";
        Intent emailIntent = createMultipleIntent("support@vendor.example", sbuTitle, body, attachments,
                MimeType.TEXT_PLAIN);
        return emailIntent;
    }

    private static List<File> findRecentLogs(Context ctx, int maxFiles) {
        List<File> logs = new ArrayList<File>();
        File[] logFiles_ = ctx.getFilesDir().listFiles(file -> {
            log.debug("log file in the files directory of the app " + file.getName());
            // Only names ending in ".log" are kept.
            return file.getName().endsWith(".log");
        });

        // newest first
        Arrays.sort(logFiles_, (file1, file2) -> {
            Date d1 = new Date(file1.lastModified());
            Date d2 = new Date(file2.lastModified());

            // Comparing d2 to d1 orders the files newest first. Files with equal times keep their
            // listing order, because object sorting is stable.
            return d2.compareTo(d1);
        });

        // Example: maxFiles 2 with five logs attaches the newest 3. With fewer logs than that, all
        // of them are attached.
        int nFiles = Math.min(maxFiles + 1, logFiles_.length);
        for (int i = 0; i < nFiles; i++) {
            File f = logFiles_[i];
            log.info("log file to be attached " + f.getName());
            logs.add(f);
        }

        return logs;
    }
}
