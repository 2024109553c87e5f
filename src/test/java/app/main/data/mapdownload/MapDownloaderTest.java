/*
 * Checks the map download flow end to end under Robolectric. A local StubServer serves map files
 * that the test writes. A MapDownloader fetches the catalogue and hands the parsed entries to a
 * listener, and a MapDownloadManager queues one entry with the platform DownloadManager. The
 * shadow download manager moves no bytes, so completeDownload copies the file itself and
 * broadcasts completion. setUp gives each test a new server and activity, and tearDown closes the
 * server and calls AppReset.clear.
 */
package app.main.data.mapdownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.download.DownloadStatus;
import app.download.FileDownloader;
import eu.alvavan.easyscan.stub.MapCatalogue;
import eu.alvavan.easyscan.stub.StubServer;

import eu.alvavan.easyscan.AppReset;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MapDownloaderTest {

    private static final String CODE_URL = "https://vendor.example//mapsFrgVectMaps/mapfile.xml";

    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Points the catalogue URL preference at the local server's catalogue path; the entry URLs
        // asserted below begin with server.address() + MapCatalogue.PATH.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(MapDownloader.CATALOGUE_URL_KEY, server.address() + MapCatalogue.PATH + MapCatalogue.CATALOGUE).commit();
    }

    @After
    public void tearDown() {
        server.close();
        AppReset.clear();
    }

    /**
     * Polls up to 200 times. Each round advances the paused main looper by 50 ms and sleeps 25 ms
     * so background work can finish, which caps real waiting near 5 s. The final assert fails the
     * test if the condition still does not hold.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    private List<ListEntry> loadCatalogue() throws InterruptedException {
        List<List<ListEntry>> loaded = new ArrayList<>();
        // The listener receives the parsed entry list. Only the first delivery is returned, and
        // only after it arrives or waitFor fails.
        new MapDownloader(activity, "loading", "failed", loaded::add).download(CODE_URL, "mapfile.xml");
        waitFor(() -> !loaded.isEmpty());
        return loaded.get(0);
    }

    /** Acts as the system download service: fetches the queued request into its destination. */
    private long completeDownload() throws Exception {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one queued request is expected, so the id scan below has one request to find.
        assertEquals(1, downloads.getRequestCount());
        long id = 0;
        // The shadow assigns the request ids, so the test searches upward from 0 for the one that
        // exists.
        while (downloads.getRequest(id) == null) {
            id++;
        }
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
        File target = new File(request.getDestination().getPath());
        // Fetches the request's URI from the local server and writes the bytes to the destination
        // the downloader chose, as the system service would.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.write(target.toPath(), in.readAllBytes());
        }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The status is set before the broadcast so that a lookup of this id sees a finished
        // download; idling the looper then delivers the broadcast.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        return id;
    }

    @Test
    public void catalogueListsTheServedMapsAndAChosenOneDownloadsIntoTheMapFolder() throws Exception {
        // Five bytes sit in a Germany subfolder and one byte at the top level, so the catalogue
        // should list one group and one single map, with the group first.
        byte[] berlin = {1, 2, 3, 4, 5};
        File group = new File(server.maps.folder(), "Germany");
        assertTrue(group.mkdir());
        Files.write(new File(group, "berlin.map").toPath(), berlin);
        Files.write(new File(server.maps.folder(), "potsdam.map").toPath(), new byte[]{9});

        List<ListEntry> maps = loadCatalogue();

        assertEquals(2, maps.size());
        ListEntry germany = maps.get(0);
        assertTrue(germany.isGroup());
        assertEquals("Germany", germany.getName());
        ListEntry entry = germany.getChildren().get(0);
        assertEquals("berlin", entry.getName());
        assertEquals(server.address() + MapCatalogue.PATH + "Germany/berlin.map", entry.getUrl());
        assertEquals(berlin.length, entry.getSize());
        // berlin has not been downloaded yet, so it has an update date but no local date.
        assertNotNull(entry.getUpdateDate());
        assertNull(entry.getLocalDate());
        assertFalse(maps.get(1).isGroup());
        assertEquals("potsdam", maps.get(1).getName());

        List<DownloadStatus> statuses = new ArrayList<>();
        List<String> files = new ArrayList<>();
        MapDownloadManager manager = new MapDownloadManager(activity, new FileDownloader.DownloadListener() {
            @Override
            public void onStatusChanged(DownloadStatus status) {
                statuses.add(status);
            }

            @Override
            public void onFileDownloaded(String path) {
                files.add(path);
            }
        });
        manager.download(entry);
        completeDownload();
        manager.release();

        // The listener sees IN_PROGRESS on queueing and SUCCESS after completeDownload. The
        // reported path is the local map folder plus the file's own name.
        assertEquals(List.of(DownloadStatus.IN_PROGRESS, DownloadStatus.SUCCESS), statuses);
        File downloaded = new File(files.get(0));
        assertEquals(new File(MapDownloader.localMapDirectory(activity), "berlin.map"), downloaded);
        assertArrayEquals(berlin, Files.readAllBytes(downloaded.toPath()));
        // A map on the device is listed with its local date.
        assertNotNull(loadCatalogue().get(0).getChildren().get(0).getLocalDate());
    }
}
