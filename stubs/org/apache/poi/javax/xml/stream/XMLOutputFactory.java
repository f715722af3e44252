// Stand-in for the Android port of POI's javax.xml.stream output factory: hands on to the JDK's javax.xml.stream.
package org.apache.poi.javax.xml.stream;

import java.io.Writer;

import javax.xml.stream.XMLStreamException;

public class XMLOutputFactory {
    private final javax.xml.stream.XMLOutputFactory factory;

    private XMLOutputFactory(javax.xml.stream.XMLOutputFactory factory) {
        this.factory = factory;
    }

    public static XMLOutputFactory newInstance() {
        return new XMLOutputFactory(javax.xml.stream.XMLOutputFactory.newInstance());
    }

    public XMLStreamWriter createXMLStreamWriter(Writer writer) throws XMLStreamException {
        return new XMLStreamWriter(factory.createXMLStreamWriter(writer));
    }
}
