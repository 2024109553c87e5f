/*
 * Holds one name/value pair and writes it as a SimpleData element, with the name as an attribute
 * and the value as text, inside an ExtendedData block.
 */
package app.export.kml;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

class SimpleData {

    private String name;
    private String value;

    SimpleData(String name, String value) {
        this.name = name;
        this.value = value;
    }

    void write(XmlSerializer serializer) throws IOException {
        serializer.startTag("http://www.opengis.net/kml/2.2", "SimpleData");
        serializer.attribute("", "name", name);
        serializer.text(value);
        serializer.endTag("http://www.opengis.net/kml/2.2", "SimpleData");
    }
}
