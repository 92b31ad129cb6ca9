package com.mathworks.toolbox.shared.slsf_desktop_integration;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the core properties part (coreProperties.xml) of a packaged file: the text of each element,
 * keyed by its name without namespace prefix. The stream is read to its end and is not closed,
 * so a caller can go on to the archive's next entry.
 */
public class CorePropertiesReader {
    private final Map<String, String> fValues = new HashMap<String, String>();

    public CorePropertiesReader(InputStream inputStream) {
        fValues.putAll(readElements(inputStream));
    }

    public static SAXParser getXMLParser() {
        try {
            return SAXParserFactory.newInstance().newSAXParser();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        } catch (SAXException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The text of every element of the XML on the stream, by local name; an unreadable part gives
     * no values.
     */
    static Map<String, String> readElements(InputStream inputStream) {
        final Map<String, String> values = new HashMap<String, String>();
        try {
            byte[] data = inputStream.readAllBytes();
            getXMLParser().parse(new ByteArrayInputStream(data), new DefaultHandler() {
                private final StringBuilder fText = new StringBuilder();

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    fText.setLength(0);
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    fText.append(ch, start, length);
                }

                @Override
                public void endElement(String uri, String localName, String qName) {
                    String name = qName.substring(qName.indexOf(':') + 1);
                    values.put(name, fText.toString().trim());
                    fText.setLength(0);
                }
            });
        } catch (IOException e) {
            values.clear();
        } catch (SAXException e) {
            values.clear();
        }
        return values;
    }

    private String get(String name) {
        String value = fValues.get(name);
        return value == null ? "" : value;
    }

    public String getDescription() {
        return get("description");
    }

    public String getVersion() {
        return get("version");
    }

    public String getCategory() {
        return get("category");
    }
}
