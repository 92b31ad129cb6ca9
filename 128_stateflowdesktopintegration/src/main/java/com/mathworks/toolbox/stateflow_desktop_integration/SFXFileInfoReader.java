/*
 * Reads descriptive metadata from an SFX package, a zip archive, by first parsing its
 * relationships XML to learn where the two core-properties parts live. readRelsXML records each
 * part's path in htParts next to a ReadDetails callback (CoreProps or MWCoreProps). Each callback
 * is handed a ZipInputStream and forwards to readCoreProperties or readMWCoreProperties. Those
 * methods fill the inherited description and version fields that getRelease reports.
 */
package com.mathworks.toolbox.stateflow_desktop_integration;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.shared.slsf_desktop_integration.CorePropertiesReader;
import com.mathworks.toolbox.shared.slsf_desktop_integration.MWCorePropertiesReader;
import com.mathworks.toolbox.shared.slsf_desktop_integration.ReadDetails;
import com.mathworks.toolbox.shared.slsf_desktop_integration.SLFileInfoReader;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SFXFileInfoReader extends SLFileInfoReader {

    /**
     * Zip entry path of the MathWorks core-properties part; stays null until a matching
     * relationship is seen.
     */
    private String fMWCorePropsPath;

    /**
     * Read properties for a target SFX file
     */
    public SFXFileInfoReader(FileSystemEntry targetFile) {
        super(targetFile);
        setFileInfoReaderProperties();
    }

    /**
     * Wrapper for InputStream object that suppresses the close method.
     **/
    class NoCloseInputStream extends FilterInputStream {
        public NoCloseInputStream(InputStream backend) {
            super(backend);
        }

        public void close() throws IOException {
        }
    }

    // callback class for handling the core properties part
    private class CoreProps implements ReadDetails {
        public CoreProps() {
        }

        public void read(ZipInputStream inputStream) throws IOException {
            readCoreProperties(inputStream);
        }
    }

    // callback class for handling the MathWorks core properties part
    private class MWCoreProps implements ReadDetails {
        public MWCoreProps() {
        }

        public void read(ZipInputStream inputStream) throws IOException {
            readMWCoreProperties(inputStream);
        }
    }

    /**
     * Stops parsing as soon as both part paths are known by throwing a sentinel SAXException,
     * which the catch below swallows; any other SAX error propagates.
     */
    protected void readRelsXML(InputStream inputStream) throws SAXException, IOException {
        SAXParser parser = CorePropertiesReader.getXMLParser();
        DefaultHandler xmlHandler = new DefaultHandler() {
            @Override
            public void characters(char[] ch, int start, int length) throws SAXException {
                // Empty block
            }

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                if (qName.equals("Relationships")) {
                    return;
                }

                if (qName.equals("Relationship")) {
                    String type = attributes.getValue("Type");
                    String target = attributes.getValue("Target");

                    // Target sometimes begins with '/'
                    if (target.charAt(0) == '/') {
                        target = target.substring(1);
                    }

                    if (type.equals("http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties")) {
                        // Core Properties
                        fCorePropsPath = target;
                        htParts.put(fCorePropsPath, new CoreProps());
                    } else if (type.equals("http://schemas.mathworks.com/package/2012/relationships/coreProperties")) {
                        // Mathworks Core Properties
                        fMWCorePropsPath = target;
                        htParts.put(fMWCorePropsPath, new MWCoreProps());
                    }

                    // Complete if all parts found
                    if (fCorePropsPath == null || fMWCorePropsPath == null) {
                        return;
                    }

                    throw new SAXException("Parsing completed");
                }
            }

            @Override
            public void endElement(String uri, String localName, String qName) throws SAXException {
                // Empty block
            }
        };

        try {
            parser.parse(new NoCloseInputStream(inputStream), xmlHandler);
        } catch (SAXException e) {
            // Only the sentinel message counts as success; a real parse error is rethrown.
            if (!e.getMessage().equals("Parsing completed")) {
                throw e;
            }
        }
    }

    // Handle core properties
    private void readCoreProperties(InputStream inputStream) {
        CorePropertiesReader reader = new CorePropertiesReader(new NoCloseInputStream(inputStream));
        fDescription = reader.getDescription();
        // The version from the core properties is only a fallback; if the MathWorks part already
        // supplied a release, it is kept. This relies on fSimulinkVersion being non-null here.
        if (fSimulinkVersion.isEmpty()) {
            fSimulinkVersion = reader.getVersion();
        }
    }

    // Handle MathWorks core properties
    private void readMWCoreProperties(InputStream inputStream) {
        MWCorePropertiesReader reader = new MWCorePropertiesReader(new NoCloseInputStream(inputStream));
        // A non-empty release always overwrites, so it wins whichever part is read first; e.g.
        // core version "A" and release "B" end as "B" in either order.
        if(!reader.getRelease().isEmpty()) {
            fSimulinkVersion = reader.getRelease();
        }
    }

    // Returns the Sfx release read from the file
    public String getRelease() {
        return fSimulinkVersion;
    }
}
