/*
 * Keys used to store the last upload and share dates as project settings.
 */
package app.sync.dates;

public class DateKeys {

    public static String lastUploadDate = "last.upload.date";

    public static String lastShareDate = "last.share.date";
}
