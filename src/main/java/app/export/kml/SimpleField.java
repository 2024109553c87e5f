/*
 * Declares one typed field of a KML Schema as an empty SimpleField element carrying type and name
 * attributes.
 */
package app.export.kml;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlSerializer;

class SimpleField {

    private final String type;
    private final String name;

    public SimpleField(DataType2 type, String name) {
        // The enum name is lowercased, so DOUBLE becomes 'double' and UINT becomes 'uint'.
        this.type = type.name().toLowerCase(Locale.ENGLISH);
        this.name = name;
    }


    public void write(XmlSerializer serializer) throws IOException {
        serializer.startTag("http://www.opengis.net/kml/2.2", "SimpleField");

        serializer.attribute("", "type", type);
        serializer.attribute("", "name", name);

        serializer.endTag("http://www.opengis.net/kml/2.2", "SimpleField");
    }
}
