/*
 * Exports the events of a zone, or of one area within it, over a range of days as a KML document
 * or a KMZ archive. The constructor loads the events once; export then writes styles and a schema,
 * one point placemark per event inside a single Folder, and, for KMZ, the icon images the styles
 * reference by relative name. Style ids and schema field names written by writeStyles must match
 * those used in writeEvent.
 */
package app.export.kml;

import static app.export.kml.DataType2.STRING;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

import app.axis.DateUtil;
import app.deployment.Deployment;
import app.deployment.Named;
import app.schedule.source.DateSource;

public class EventKmlWriter<DT> extends KmlWriter<DT> {

    private final List<? extends app.measurement.deployment.Deployment> events;

    /**
     * Only the first and last elements of days are used, and the end is moved one day past the
     * last, so days {d1, d2, d3} selects from d1 to d3 plus one day; an empty array fails at
     * days[0].
     */
    private EventKmlWriter(Deployment<?> zone, Named area, Date... days) {
        super(zone);
        Date startDate = days[0];
        Date endDate = DateUtil.addDays(days[days.length - 1], 1);

        DateSource<DT> dateSource = dataSource.getSortOrder();
        // With no area, the lookup covers the whole zone by its id.
        if (area != null) {
            events = dateSource.findEventsForAreaInTimeSlot(area.getId(), startDate, endDate);
        } else {
            events = dateSource.findEventsForProjectInTimeSlot(zone.getId(), startDate, endDate);
        }
    }

    /**
     * Copies a classpath resource, resolved relative to this class's package, into a new zip entry
     * of the same name; the stream is closed even when the copy fails.
     */
    private void writeResource(ZipOutputStream z, String name) throws IOException {
        z.putNextEntry(new ZipEntry(name));
        InputStream resource = EventKmlWriter.class.getResourceAsStream(name);
        try {
            z.write(IOUtils.toByteArray(resource));
        } finally {
            resource.close();
        }
        z.closeEntry();
    }

    public static void export(Deployment<?> zone, Named area, OutputStream out, boolean kmz, Date... days) throws IOException {
        EventKmlWriter writer = new EventKmlWriter(zone, area, days);
        if (kmz) {
            writer.writeKmz(out);
        } else {
            writer.writeKml(out);
        }
    }

    /**
     * Area lookup is by the zone's id and the event's area id; when nothing is found the Event
     * Area field is left out.
     */
    private void writeEvent(app.measurement.deployment.Deployment event) throws IOException {
        Named area = dataSource.getSettings().findAreaByProjectAndId(zone.getId(), event.getArea().getId());

        serializer.startTag("http://www.opengis.net/kml/2.2", "Placemark");

        String name = Integer.toString(event.getId());
        serializer.startTag("http://www.opengis.net/kml/2.2", "name");
        serializer.text(name);
        serializer.endTag("http://www.opengis.net/kml/2.2", "name");

        serializer.startTag("http://www.opengis.net/kml/2.2", "styleUrl");
        // Statuses other than LEAK and NO_LEAK all share the third style, so the three ids here
        // must match those declared in writeStyles.
        switch (event.getStatus()) {
            case LEAK:
                serializer.text("#ZONESCAN_EVENT_LEAK_STYLE");
                break;
            case NO_LEAK:
                serializer.text("#ZONESCAN_EVENT_NO_LEAK_STYLE");
                break;
            default:
                serializer.text("#ZONESCAN_EVENT_INVERSTIGATION_STYLE");
                break;
        }
        serializer.endTag("http://www.opengis.net/kml/2.2", "styleUrl");

        ExtendedData data = new ExtendedData("ZONESCAN_EVENT");
        data.addField(new SimpleData("Event Comment", event.getComment()));
        // Creation time is formatted in the zone's time zone, not the JVM default.
        data.addField(new SimpleData("Event Time", DateUtil.format(event.getCreated(), timeZone)));
        data.addField(new SimpleData("Event Type", event.getStatus().name()));
        if (area != null) {
            data.addField(new SimpleData("Event Area", area.getName()));
        }
        data.write(serializer);

        serializer.startTag("http://www.opengis.net/kml/2.2", "Point");
        writeCoordinates(Collections.singletonList(event.getCoord()));
        serializer.endTag("http://www.opengis.net/kml/2.2", "Point");

        serializer.endTag("http://www.opengis.net/kml/2.2", "Placemark");
    }

    private void writeKml(OutputStream out) throws IOException {
        startDocument(out);
        writeStyles();

        serializer.startTag("http://www.opengis.net/kml/2.2", "Folder");
        for (app.measurement.deployment.Deployment event : events) {
            writeEvent(event);
        }
        serializer.endTag("http://www.opengis.net/kml/2.2", "Folder");

        finishDocument();
    }

    /**
     * doc.kml goes in first, then the PNGs whose names the icon styles use as hrefs; closing the
     * zip also closes out.
     */
    private void writeKmz(OutputStream out) throws IOException {
        ZipOutputStream z = new ZipOutputStream(out);

        z.putNextEntry(new ZipEntry("doc.kml"));
        writeKml(z);
        z.closeEntry();

        writeResource(z, "event_leak.png");
        writeResource(z, "event_no_leak.png");
        writeResource(z, "event_investigation.png");

        z.close();
    }

    private void writeStyles() throws IOException {
        writeIconStyle("ZONESCAN_EVENT_LEAK_STYLE", "event_leak.png");
        writeIconStyle("ZONESCAN_EVENT_NO_LEAK_STYLE", "event_no_leak.png");
        writeIconStyle("ZONESCAN_EVENT_INVERSTIGATION_STYLE", "event_investigation.png");

        writeSchema("ZONESCAN Event", "ZONESCAN_EVENT",
            new SimpleField(STRING, "Event Comment"),
            new SimpleField(STRING, "Event Type"),
            new SimpleField(STRING, "Event Time"),
            new SimpleField(STRING, "Event Area"));
    }

}
