package app.main.data.mapdownload;

import android.content.Context;
import android.os.Environment;

import app.download.FileDownloader;
import app.mapsupport.MapFileUtil;

/**
 * Downloads a catalogue map through FileDownloader into Downloads plus the vector map folder; the
 * listener hears the status and the downloaded file.
 */
public class MapDownloadManager {

    private final FileDownloader downloader;

    public MapDownloadManager(Context context, FileDownloader.DownloadListener listener) {
        downloader = new FileDownloader(context, listener);
    }

    public void download(ListEntry entry) {
        downloader.download(entry.getUrl(), Environment.DIRECTORY_DOWNLOADS + MapFileUtil.getVectorMapSubPath(), entry.getPath());
    }

    public void cancel() {
        downloader.cancel();
    }

    public void release() {
        downloader.unregisterReceiver();
    }
}
