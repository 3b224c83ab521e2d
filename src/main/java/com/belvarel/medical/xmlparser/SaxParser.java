package com.belvarel.medical.xmlparser;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses an XML stream with the given handler as soon as it is made. Namespaces are on, so the
 * handlers receive each element's local name.
 */
public class SaxParser {

    public SaxParser(InputStream stream, DefaultHandler handler)
            throws ParserConfigurationException, SAXException, IOException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.newSAXParser().parse(new InputSource(stream), handler);
    }
}
