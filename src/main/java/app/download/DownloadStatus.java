/*
 * Download states that FileDownloader reports to its listener through onStatusChanged.
 */
package app.download;

public enum  DownloadStatus {
    SUCCESS, FAILURE, IN_PROGRESS, ABORTED
}
