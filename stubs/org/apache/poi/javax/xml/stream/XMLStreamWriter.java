// Stand-in for the Android port of POI's javax.xml.stream writer: hands each call on to the JDK's writer.
package org.apache.poi.javax.xml.stream;

import javax.xml.stream.XMLStreamException;

public class XMLStreamWriter {
    private final javax.xml.stream.XMLStreamWriter writer;

    XMLStreamWriter(javax.xml.stream.XMLStreamWriter writer) {
        this.writer = writer;
    }

    public void writeStartDocument() throws XMLStreamException {
        writer.writeStartDocument();
    }

    public void writeStartElement(String localName) throws XMLStreamException {
        writer.writeStartElement(localName);
    }

    public void writeCharacters(String text) throws XMLStreamException {
        writer.writeCharacters(text);
    }

    public void writeEndElement() throws XMLStreamException {
        writer.writeEndElement();
    }

    public void writeEndDocument() throws XMLStreamException {
        writer.writeEndDocument();
    }

    // The JDK writer's close() flushes everything written through to the underlying Writer.
    public void close() throws XMLStreamException {
        writer.close();
    }
}
