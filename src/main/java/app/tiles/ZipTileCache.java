/*
 * Read-only mapsforge tile cache serving pre-rendered tiles from a zip archive inside a root
 * directory. The archive is opened once in the constructor and shared by every lookup until
 * destroy closes it. Each lookup turns the job's tile coordinates into an entry path and reads
 * that entry; get decodes it into a bitmap. Writes, purges, observers and working sets are
 * ignored, so tile contents come only from the archive.
 */
package app.tiles;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.mapsforge.core.graphics.CorruptedInputStreamException;
import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.core.graphics.TileBitmap;
import org.mapsforge.core.util.IOUtils;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.cache.TileStore;
import org.mapsforge.map.layer.queue.Job;
import org.mapsforge.map.model.common.Observer;

public class ZipTileCache implements TileCache {
    private static final Logger LOG = Logger.getLogger(TileStore.class.getName());

    private final File rootDirectory;
    private final GraphicFactory graphicFactory;
    private final String tileSuffix;
    private final String zipFileName;
    private ZipFile zipFile = null;

    /**
     * Throws IllegalArgumentException unless rootDirectory is an existing readable directory.
     */
    public ZipTileCache(File rootDirectory, String mapFileName, String tileSuffix, GraphicFactory graphicFactory) {
        this.rootDirectory = rootDirectory;
        this.graphicFactory = graphicFactory;
        this.tileSuffix = tileSuffix;
        this.zipFileName = mapFileName;

        if (rootDirectory != null && rootDirectory.isDirectory() && rootDirectory.canRead()) {
            if(zipFile == null)
                zipFile = openZipFile();

        } else {
            throw new IllegalArgumentException("Root directory must be readable");
        }
    }

    /**
     * A failed open is only logged and yields null, after which every lookup misses.
     */
    private ZipFile openZipFile() {
        try {
            return new ZipFile(new File(this.rootDirectory, this.zipFileName));
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Error creating zip file "+ e.getMessage());
        }
        return null;
    }

    /**
     * Builds "MapTiles/<zoom>/<x>/<y><suffix>"; zoom 15, x 17500, y 10700 with suffix ".png" gives
     * "MapTiles/15/17500/10700.png". A missing entry or a read error returns null.
     */
    protected InputStream openTileStream(Job job) {
        StringBuilder builder = new StringBuilder();
        builder.append("MapTiles");
        builder.append('/');
        builder.append(Byte.toString(job.tile.zoomLevel));
        builder.append('/');
        builder.append(Long.toString(job.tile.tileX));
        builder.append('/');
        builder.append(Long.toString(job.tile.tileY));
        builder.append(this.tileSuffix);
        try {
            // Taking a local copy means a zip set to null by destroy is seen as a miss rather than
            // dereferenced.
            ZipFile warmZip = this.zipFile;
            if(warmZip != null) {
                ZipEntry tileZip = warmZip.getEntry(builder.toString());
                if (tileZip != null)
                    return zipFile.getInputStream(tileZip);
            }
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Error getting zip stream: "+e.getMessage());
        }
        return null;
    }

    @Override
    public synchronized boolean containsKey(Job job) {
        // Opens and closes the entry stream just to test that the entry exists.
        InputStream inputStream = openTileStream(job);
        IOUtils.closeQuietly(inputStream);
        return inputStream != null;
    }

    @Override
    public synchronized void destroy() {
        // Closes the archive; later lookups miss.
        IOUtils.closeQuietly(this.zipFile);
        this.zipFile = null;
    }

    @Override
    public synchronized TileBitmap get(Job job) {
        // A missing entry returns null.
        InputStream inputStream = openTileStream(job);
        if (inputStream == null) {
            return null;
        }
        try {
            // Corrupt image data or a read error also returns null; the stream is closed in every
            // case.
            return this.graphicFactory.createTileBitmap(inputStream, job.tile.tileSize, job.hasAlpha);
        } catch (CorruptedInputStreamException e) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    @Override
    public synchronized int getCapacity() {
        // Reports unlimited capacity since the archive, not memory, holds the tiles.
        return Integer.MAX_VALUE;
    }

    @Override
    public synchronized int getCapacityFirstLevel() {
        return getCapacity();
    }

    @Override
    public TileBitmap getImmediately(Job key) {
        // Delegates to get, so it reads and decodes from the archive on the calling thread.
        return get(key);
    }

    @Override
    public synchronized void purge() {
        // do nothing
    }

    @Override
    public synchronized void put(Job job, TileBitmap bitmap) {
        // do nothing
    }

    @Override
    public void addObserver(Observer observer) {
        // do nothing
    }

    @Override
    public void removeObserver(Observer observer) {
        // do nothing
    }

    @Override
    public void setWorkingSet(Set<Job> set) {
        // do nothing
    }
}
