package app.ui.map;

import org.mapsforge.core.util.MercatorProjection;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Writes the small offline maps that the tests open: a mapsforge vector map with one road, and a
 * raster zip of PNG tiles.
 */
public final class MapFiles {
    private static final byte BASE_ZOOM = 14;

    private MapFiles() {
    }

    /**
     * A mapsforge binary map (version 3) covering the base-zoom tile around (lat, lon), with one
     * way "highway=primary" from its south-west to its north-east corner.
     */
    public static File vectorMap(File file, double lat, double lon) throws IOException {
        long tileX = MercatorProjection.longitudeToTileX(lon, BASE_ZOOM);
        long tileY = MercatorProjection.latitudeToTileY(lat, BASE_ZOOM);
        int north = micro(MercatorProjection.tileYToLatitude(tileY, BASE_ZOOM)) - 10;
        int west = micro(MercatorProjection.tileXToLongitude(tileX, BASE_ZOOM)) + 10;
        int south = micro(MercatorProjection.tileYToLatitude(tileY + 1, BASE_ZOOM)) + 10;
        int east = micro(MercatorProjection.tileXToLongitude(tileX + 1, BASE_ZOOM)) - 10;

        ByteArrayOutputStream way = new ByteArrayOutputStream();
        way.write(new byte[]{(byte) 0xff, (byte) 0xff}); // sub tile bitmap: all
        way.write(0x50 | 1); // layer 0 (+5), one tag
        unsigned(way, 0); // tag 0
        way.write(0); // no name, ref, label, single data block, single delta
        unsigned(way, 1); // one coordinate block
        unsigned(way, 2); // two nodes: the first relative to the tile's north-west corner
        signed(way, south - north - 10);
        signed(way, 0);
        signed(way, north - south);
        signed(way, east - west);

        ByteArrayOutputStream tile = new ByteArrayOutputStream();
        unsigned(tile, 0); // zoom 0: no POI, one way
        unsigned(tile, 1);
        for (int z = 1; z <= 21; z++) {
            unsigned(tile, 0);
            unsigned(tile, 0);
        }
        unsigned(tile, 0); // first way offset
        unsigned(tile, way.size());
        way.writeTo(tile);

        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(3); // file version
        int fileSizeAt = h.size();
        h.writeLong(0);
        h.writeLong(System.currentTimeMillis());
        h.writeInt(south);
        h.writeInt(west);
        h.writeInt(north);
        h.writeInt(east);
        h.writeShort(256);
        string(h, "Mercator");
        h.writeByte(0); // no optional fields
        h.writeShort(0); // POI tags
        h.writeShort(1); // way tags
        string(h, "highway=primary");
        h.writeByte(1); // one zoom interval
        h.writeByte(BASE_ZOOM);
        h.writeByte(0);
        h.writeByte(21);
        int startAt = h.size();
        h.writeLong(0);
        h.writeLong(5 + tile.size());
        long start = 24 + header.size();

        byte[] head = header.toByteArray();
        long fileSize = start + 5 + tile.size();
        putLong(head, fileSizeAt, fileSize);
        putLong(head, startAt, start);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.write("mapsforge binary OSM".getBytes(StandardCharsets.US_ASCII));
            out.writeInt(head.length);
            out.write(head);
            out.write(new byte[]{0, 0, 0, 0, 5}); // index: the one tile starts after it
            tile.writeTo(out);
        }
        return file;
    }

    /** A zip with MapTiles/zoom/x/y.png for the 3 x 3 tiles around (lat, lon). */
    static File rasterZip(File file, double lat, double lon, byte zoom) throws IOException {
        long tileX = MercatorProjection.longitudeToTileX(lon, zoom);
        long tileY = MercatorProjection.latitudeToTileY(lat, zoom);
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(0, 0, 256, 256);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (long x = tileX - 1; x <= tileX + 1; x++) {
                for (long y = tileY - 1; y <= tileY + 1; y++) {
                    zip.putNextEntry(new ZipEntry("MapTiles/" + zoom + "/" + x + "/" + y + ".png"));
                    png.writeTo(zip);
                }
            }
        }
        return file;
    }

    private static int micro(double degrees) {
        return (int) Math.round(degrees * 1e6);
    }

    private static void putLong(byte[] b, int at, long v) {
        for (int i = 7; i >= 0; i--, v >>>= 8) {
            b[at + i] = (byte) v;
        }
    }

    private static void string(DataOutputStream out, String s) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream len = new ByteArrayOutputStream();
        unsigned(len, b.length);
        len.writeTo(out);
        out.write(b);
    }

    private static void unsigned(ByteArrayOutputStream out, int v) {
        while (v > 0x7f) {
            out.write((v & 0x7f) | 0x80);
            v >>>= 7;
        }
        out.write(v);
    }

    private static void signed(ByteArrayOutputStream out, int v) {
        int abs = Math.abs(v);
        while (abs > 0x3f) {
            out.write((abs & 0x7f) | 0x80);
            abs >>>= 7;
        }
        out.write(abs | (v < 0 ? 0x40 : 0));
    }
}
