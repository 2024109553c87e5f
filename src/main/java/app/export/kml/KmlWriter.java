/*
 * Base for KML exporters: holds the zone, its time zone, a data source and its metadata, and a
 * serializer shared by the helpers. Subclasses must call startDocument first, since it creates the
 * serializer and opens the kml and Document elements, then write styles, schemas and placemarks,
 * and end with finishDocument to close both elements.
 */
package app.export.kml;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.TimeZone;

import org.xmlpull.mxp1_serializer.MXSerializer;
import org.xmlpull.v1.XmlSerializer;

import app.axis.AxisType;
import app.deployment.Deployment;
import app.schedule.ScheduleProvider;
import geo.model.GeoPoint;

public class KmlWriter<DT> extends KmlPatterns {

    protected XmlSerializer serializer;

    protected final AxisType<?, DT, ?> lookup;
    protected final ScheduleProvider<?, DT, ?> dataSource;
    protected final Deployment<?> zone;
    protected final TimeZone timeZone;

    /**
     * Derives the data source from the zone itself.
     */
    protected KmlWriter(Deployment<?> zone) {
        this(ScheduleProvider.forTimeZoneSource(zone), zone);
    }

    protected KmlWriter(ScheduleProvider<?, DT, ?> dataSource, Deployment<?> zone) {
        this.dataSource = dataSource;
        this.zone = zone;
        this.lookup = dataSource.getMetadata();
        // The time zone comes from the zone's id and is what subclasses use when formatting dates.
        this.timeZone = TimeZone.getTimeZone(zone.getTimeZoneId());
    }

    /**
     * Writes lon,lat pairs in KML order, longitude first, separated by single spaces and without
     * altitude; two points give '1.0,2.0 3.0,4.0'.
     */
    protected void writeCoordinates(List<GeoPoint> coords) throws IOException {
        serializer.startTag("http://www.opengis.net/kml/2.2", "coordinates");

        boolean start = true;
        for (GeoPoint coord : coords) {
            if (start) {
                start = false;
            } else {
                serializer.text(" ");
            }

            serializer.text(Double.toString(coord.getLon()));
            serializer.text(",");
            serializer.text(Double.toString(coord.getLat()));
        }

        serializer.endTag("http://www.opengis.net/kml/2.2", "coordinates");
    }

    protected void writeIconStyle(String id, String icon) throws IOException {
        serializer.startTag("http://www.opengis.net/kml/2.2", "Style");
        // The id is what placemarks reference as '#id' in styleUrl.
        serializer.attribute("", "id", id);

        serializer.startTag("http://www.opengis.net/kml/2.2", "IconStyle");

        serializer.startTag("http://www.opengis.net/kml/2.2", "Icon");
        serializer.startTag("http://www.opengis.net/kml/2.2", "href");
        serializer.text(icon);
        serializer.endTag("http://www.opengis.net/kml/2.2", "href");
        serializer.endTag("http://www.opengis.net/kml/2.2", "Icon");

        serializer.endTag("http://www.opengis.net/kml/2.2", "IconStyle");

        serializer.endTag("http://www.opengis.net/kml/2.2", "Style");
    }

    /**
     * Name and id are attributes, so they are set before any SimpleField child is written.
     */
    protected void writeSchema(String name, String id, SimpleField... fields) throws IOException {
        serializer.startTag("http://www.opengis.net/kml/2.2", "Schema");
        serializer.attribute("", "name", name);
        serializer.attribute("", "id", id);

        for (SimpleField field : fields) {
            field.write(serializer);
        }

        serializer.endTag("http://www.opengis.net/kml/2.2", "Schema");
    }

    protected void finishDocument() throws IOException {
        // The serializer's own line separator is added after the closing kml tag so the file ends
        // with a newline.
        String lf = serializer.getProperty("http://xmlpull.org/v1/doc/properties.html#serializer-line-separator").toString();

        serializer.endTag("http://www.opengis.net/kml/2.2", "Document");
        serializer.endTag("http://www.opengis.net/kml/2.2", "kml");

        serializer.ignorableWhitespace(lf);
        serializer.endDocument();
    }

    protected void startDocument(OutputStream out) throws IOException {
        serializer = new MXSerializer();

        // Tab indentation is set before output starts; the line separator after the XML
        // declaration puts the root element on its own line.
        String lf = serializer.getProperty("http://xmlpull.org/v1/doc/properties.html#serializer-line-separator").toString();
        serializer.setProperty("http://xmlpull.org/v1/doc/properties.html#serializer-indentation", "\t");
        serializer.setOutput(out, "UTF-8");
        serializer.startDocument("UTF-8", null);
        serializer.ignorableWhitespace(lf);

        // Binding the KML namespace as default makes every tag below appear without a prefix.
        serializer.setPrefix("", "http://www.opengis.net/kml/2.2");
        serializer.startTag("http://www.opengis.net/kml/2.2", "kml");
        serializer.startTag("http://www.opengis.net/kml/2.2", "Document");

    }

}
