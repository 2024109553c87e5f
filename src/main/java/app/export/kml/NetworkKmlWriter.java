/*
 * Exports a zone's pipe network as KML or KMZ: each pipe segment becomes a coloured LineString
 * placemark and each logger deployment a point placemark tied, where possible, to a segment end.
 * The constructor loads the segments and builds two lookups, node id to segment and logger id to
 * node id, which writeLogger uses to fill the Pipe UUID and Node No fields. Output order is styles
 * and schemas, then all segments, then all loggers in one Folder.
 */
package app.export.kml;

import static app.export.kml.DataType2.STRING;
import static app.export.kml.DataType2.UINT;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

import app.deployment.Deployment;
import app.deployment.logger.LoggerDeployment2;
import app.device.model.Identifiable;
import app.schedule.ScheduleProvider;
import app.schedule.source.ViewSource;
import melbetix.pipe.PipeMaterial;
import melbetix.pipe.PipeNode2;
import melbetix.pipe.PipeSegment2;

public class NetworkKmlWriter<DT> extends KmlWriter<DT> {

    /**
     * Keyed by the id of a segment's first node; when several segments share that node, the last
     * one loaded wins.
     */
    private final Map<Integer, PipeSegment2<?>> pipesBySource = new HashMap<Integer, PipeSegment2<?>>();
    /**
     * Keyed by the id of a segment's second node, with the same last-one-wins rule.
     */
    private final Map<Integer, PipeSegment2<?>> pipesByTarget = new HashMap<Integer, PipeSegment2<?>>();
    private final List<? extends PipeSegment2<DT>> pipes;
    /**
     * Maps logger id to pipe node id; a logger listed under several nodes keeps the last.
     */
    private Map<Integer, Integer> loggerNodes = new HashMap<Integer, Integer>();

    private NetworkKmlWriter(ScheduleProvider<?, DT, ?> dataSource, Deployment<?> zone) {
        super(dataSource, zone);
        ViewSource<DT> viewSource = dataSource.getViews();
        Integer zoneId = zone.getId();
        pipes = viewSource.findPipeSegments(zoneId);

        for (PipeSegment2<DT> pipe : pipes) {
            Identifiable source = pipe.getNode1();
            Identifiable target = pipe.getNode2();
            pipesBySource.put(source.getId(), pipe);
            pipesByTarget.put(target.getId(), pipe);
        }

        try {
            // The bulk per-node lookup may throw UnsupportedOperationException, in which case the
            // map is built by querying each node in turn.
            Map<Integer, Collection<Integer>> nodesForZones = viewSource.findDeploymentsPerPipeNode(zoneId);
            for (Map.Entry<Integer, Collection<Integer>> entry : nodesForZones.entrySet()) {
                Integer node = entry.getKey();
                Collection<Integer> loggerIds = entry.getValue();
                for (Integer loggerId : loggerIds) {
                    loggerNodes.put(loggerId, node);
                }
            }
        } catch (UnsupportedOperationException e) {
            // Fall back to looking up the loggers node by node.
            for (PipeNode2 node : viewSource.findPipeNodes(zoneId)) {
                for (LoggerDeployment2 logger : viewSource.findDeploymentsForNode(node)) {
                    loggerNodes.put(logger.getId(), node.getId());
                }
            }
        }
    }

    /**
     * Builds the data source from the zone; exportNetwork lets a caller supply its own.
     */
    public static void export(Deployment<?> zone, OutputStream out, boolean kmz) throws IOException {
        ScheduleProvider<?, ?, ?> dataSource = ScheduleProvider.forTimeZoneSource(zone);
        exportNetwork(dataSource, zone, out, kmz);
    }

    public static <DT> void exportNetwork(ScheduleProvider<?, DT, ?> dataSource, Deployment<?> zone, OutputStream out, boolean kmz) throws IOException {
        NetworkKmlWriter<DT> writer = new NetworkKmlWriter<DT>(dataSource, zone);
        if (kmz) {
            writer.writeKmz(out);
        } else {
            writer.writeKml(out);
        }
    }

    private void writePipe(PipeSegment2<DT> seg) throws IOException {
        String uuid = seg.getUuid();

        // A missing UUID aborts the export before any Placemark tag of this segment is opened.
        if (uuid == null) {
            throw new KmlException("Cannot export pipe segment as no UUID is set - " +
                "the caller should create a unique UUID for every segment that hasn't " +
                "already got one, and update it in the database before exporting.");
        }

        serializer.startTag("http://www.opengis.net/kml/2.2", "Placemark");

        double lineWidth = seg.getLineWidth();
        // A zero width is replaced by 3.
        if (0 == lineWidth) {
            lineWidth = 3;
        }

        serializer.startTag("http://www.opengis.net/kml/2.2", "Style");
        serializer.startTag("http://www.opengis.net/kml/2.2", "LineStyle");
        serializer.startTag("http://www.opengis.net/kml/2.2", "color");
        // Each segment carries its own inline style rather than a shared styleUrl.
        serializer.text(toKmlColor(seg));
        serializer.endTag("http://www.opengis.net/kml/2.2", "color");
        serializer.startTag("http://www.opengis.net/kml/2.2", "width");
        serializer.text(Double.toString(lineWidth));
        serializer.endTag("http://www.opengis.net/kml/2.2", "width");
        serializer.endTag("http://www.opengis.net/kml/2.2", "LineStyle");
        serializer.endTag("http://www.opengis.net/kml/2.2", "Style");

        DT modified = seg.getModified();
        String modifiedBy = seg.getModifiedBy();
        PipeMaterial material = seg.getMaterial();
        melbetix.pipe.PipeDiameter diameter = seg.getDiameter();

        ExtendedData data = new ExtendedData("ZONESCAN_PIPE_SEGMENT");
        data.addField(new SimpleData("UUID", uuid));
        // Modified, Modified by, Material and Diameter are optional and omitted when null; Length
        // and Sound Velocity are always written.
        if (modified != null) {
            data.addField(new SimpleData("Modified", lookup.toText(modified)));
        }
        if (modifiedBy != null) {
            data.addField(new SimpleData("Modified by", modifiedBy));
        }
        data.addField(new SimpleData("Length", Double.toString(seg.getPipeLength())));
        if (material != null) {
            data.addField(new SimpleData("Material", material.name()));
        }
        if (diameter != null) {
            String diamStr;
            // A custom diameter is written as its millimetre value, any other as the enum name.
            if (melbetix.pipe.PipeDiameter.DIAM_CUSTOM == diameter) {
                diamStr = Double.toString(seg.getDiameterMm());
            } else {
                diamStr = diameter.name();
            }

            data.addField(new SimpleData("Diameter", diamStr));
        }
        data.addField(new SimpleData("Sound Velocity", Double.toString(seg.getSoundVelocity())));
        data.write(serializer);

        serializer.startTag("http://www.opengis.net/kml/2.2", "LineString");
        // A segment is drawn as a straight line between its two node coordinates.
        writeCoordinates(Arrays.asList(seg.getNode1().getCoord(), seg.getNode2().getCoord()));
        serializer.endTag("http://www.opengis.net/kml/2.2", "LineString");

        serializer.endTag("http://www.opengis.net/kml/2.2", "Placemark");
    }

    /**
     * Each logger becomes a point placemark named by its device serial number and styled with the
     * shared logger icon.
     */
    private void writeLogger(LoggerDeployment2<DT, ?> logger) throws IOException {
        serializer.startTag("http://www.opengis.net/kml/2.2", "Placemark");

        String serialNo = Integer.toString(logger.getDevice().getSerialNo());
        serializer.startTag("http://www.opengis.net/kml/2.2", "name");
        serializer.text(serialNo);
        serializer.endTag("http://www.opengis.net/kml/2.2", "name");

        serializer.startTag("http://www.opengis.net/kml/2.2", "styleUrl");
        serializer.text("#ZONESCAN_LOGGER_STYLE");
        serializer.endTag("http://www.opengis.net/kml/2.2", "styleUrl");

        PipeSegment2<?> segment = null;
        Integer nodeNo = null;
        // A node that starts a segment gives Node No 1; only when no segment starts there is a
        // segment ending there tried, giving Node No 2. With no node or no segment, both fields
        // are left out.
        Integer nodeId = loggerNodes.get(logger.getId());
        if (nodeId != null) {
            segment = pipesBySource.get(nodeId);
            if (segment != null) {
                nodeNo = 1;
            } else {
                segment = pipesByTarget.get(nodeId);
                if (segment != null) {
                    nodeNo = 2;
                }
            }
        }

        ExtendedData data = new ExtendedData("ZONESCAN_LOGGER");
        data.addField(new SimpleData("Serial No", serialNo));
        // Deploy time is converted to text by the metadata lookup, like the pipe's Modified value.
        data.addField(new SimpleData("Deploy Time", lookup.toText(logger.getDeployTime())));
        if (segment != null) {
            data.addField(new SimpleData("Pipe UUID", segment.getUuid()));
            data.addField(new SimpleData("Node No", nodeNo.toString()));
        }
        data.write(serializer);

        serializer.startTag("http://www.opengis.net/kml/2.2", "Point");
        writeCoordinates(Collections.singletonList(logger.getCoord()));
        serializer.endTag("http://www.opengis.net/kml/2.2", "Point");

        serializer.endTag("http://www.opengis.net/kml/2.2", "Placemark");
    }

    /**
     * Segments and loggers share one Folder, segments first.
     */
    private void writeKml(OutputStream out) throws IOException {
        startDocument(out);
        writeStyles();

        serializer.startTag("http://www.opengis.net/kml/2.2", "Folder");
        for (PipeSegment2<DT> segment : pipes) {
            writePipe(segment);
        }

        for (Iterator iterator = dataSource.getCells().findDeploymentsForProject(zone.getId()).iterator(); iterator.hasNext();) {
            // Each element returned by findDeploymentsForProject must be a LoggerDeployment2 or this cast fails.
            LoggerDeployment2 logger = (LoggerDeployment2) iterator.next();
            writeLogger(logger);
        }
        serializer.endTag("http://www.opengis.net/kml/2.2", "Folder");

        finishDocument();
    }

    /**
     * Writes the document as doc.kml, then the logger icon whose name the logger style uses as
     * href; the resource stream is closed even if copying fails, and closing the zip closes out.
     */
    private void writeKmz(OutputStream out) throws IOException {
        ZipOutputStream z = new ZipOutputStream(out);

        z.putNextEntry(new ZipEntry("doc.kml"));
        writeKml(z);
        z.closeEntry();

        z.putNextEntry(new ZipEntry("logger.png"));
        InputStream logger = NetworkKmlWriter.class.getResourceAsStream("logger.png");
        try {
            z.write(IOUtils.toByteArray(logger));
        } finally {
            logger.close();
        }
        z.closeEntry();

        z.close();
    }

    private void writeStyles() throws IOException {
        writeIconStyle("ZONESCAN_LOGGER_STYLE", "logger.png");

        // Field names and ids here must match the SimpleData names and schema ids used by
        // writeLogger and writePipe.
        writeSchema("ZONESCAN Logger", "ZONESCAN_LOGGER",
            new SimpleField(UINT, "Serial No"),
            new SimpleField(STRING, "Deploy Time"),
            new SimpleField(STRING, "Pipe UUID"),
            new SimpleField(UINT, "Node No"));

        writeSchema("ZONESCAN Pipe Segment", "ZONESCAN_PIPE_SEGMENT",
            new SimpleField(STRING, "UUID"),
            new SimpleField(STRING, "Modified"),
            new SimpleField(STRING, "Modified by"),
            new SimpleField(DataType2.DOUBLE, "Length"),
            new SimpleField(STRING, "Material"),
            new SimpleField(STRING, "Diameter"),
            new SimpleField(DataType2.DOUBLE, "Sound Velocity"));
    }

    // KML colours are written as aabbggrr
    static String toKmlColor(PipeSegment2<?> segment) {
        StringBuilder b = new StringBuilder();

        // Example: opacity 0.5 and '#FF8000' lowercase to '#ff8000'; (int)127.5 gives 127, hex
        // '7f', then blue '00', green '80' and red 'ff' yield '7f0080ff'.
        double opacity = segment.getLineOpacity();
        String color = segment.getLineColor().toLowerCase(Locale.ENGLISH);

        // The colour must match '#rrggbb' exactly after lowercasing; anything else, such as a
        // three-digit form, throws KmlException.
        if (!RGB_PATTERN.matcher(color).matches()) {
            throw new KmlException("Invalid color format [" + color + "] - expected: '#rrggbb'");
        }

        // The cast truncates; opacity 1 gives 'ff', and only opacity from 0 to 1 keeps alpha at
        // one or two hex digits.
        String alpha = Integer.toHexString((int) (opacity * 255));

        // Single-digit alpha is left-padded, so opacity 0.02 gives 5 and then '05'.
        if (alpha.length() == 1) {
            b.append("0");
        }

        b.append(alpha);
        // The substrings skip the '#' and take blue, green and red in that order.
        b.append(color.substring(5, 7));
        b.append(color.substring(3, 5));
        b.append(color.substring(1, 3));

        return b.toString();
    }

}
