/*
 * Stand-in for the host comparison tool's SAX parsing helper
 * (com.mathworks.comparisons.util.ComparisonSAXParser): the JDK's namespace-aware parser.
 */
package com.mathworks.comparisons.util;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import java.io.IOException;
import java.io.InputStream;

public final class ComparisonSAXParser {
    private ComparisonSAXParser() {
    }

    public static void parse(InputStream in, DefaultHandler handler) throws SAXException, IOException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(false);
            factory.newSAXParser().parse(in, handler);
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
    }
}
