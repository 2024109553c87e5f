/*
 * Collects named values in insertion order and writes them as one ExtendedData/SchemaData block
 * whose schemaUrl points at a Schema written elsewhere with the same id.
 */
package app.export.kml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

class ExtendedData {

    private String schemaName;
    private List<SimpleData> fields = new ArrayList<SimpleData>();

    ExtendedData(String schemaName) {
        this.schemaName = schemaName;
    }

    void addField(SimpleData field) {
        fields.add(field);
    }

    void write(XmlSerializer serializer) throws IOException {
        serializer.startTag("http://www.opengis.net/kml/2.2", "ExtendedData");
        serializer.startTag("http://www.opengis.net/kml/2.2", "SchemaData");

        // The schemaUrl attribute has to follow startTag directly, before any child element is
        // written, as XmlSerializer requires.
        serializer.attribute("", "schemaUrl", "#" + schemaName);

        for (SimpleData field : fields) {
            field.write(serializer);
        }

        serializer.endTag("http://www.opengis.net/kml/2.2", "SchemaData");
        serializer.endTag("http://www.opengis.net/kml/2.2", "ExtendedData");
    }
}
