/*
 * Reads the content type text from metadata/mwcoreProperties.xml inside a zip-based source through
 * a SAX handler, which stops at the first text after a contentType start tag. The result is null
 * when the source has no readable location, the entry is absent, reading fails, or no such element
 * appears. Every read error is swallowed, so callers see null rather than an exception.
 */
package com.mathworks.toolbox.rptgenxmlcomp.template;

import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.property.CSPropertyReadableLocation;
import com.mathworks.comparisons.util.ComparisonSAXParser;
import com.mathworks.toolbox.rptgenxmlcomp.util.CTDXMLAnalyzer;

import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.lang.Validate;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Gets the content type of a comparison source's core properties.
 */
public class OPCMWCorePropertiesTypeAnalyzer extends CTDXMLAnalyzer<String> {


    @Override
    public String getValue(ComparisonSource source) {
        Validate.notNull(source);

        final SAXDefaultValueHandler<String> handler = createHandler();
        if (source.hasProperty(CSPropertyReadableLocation.getInstance())) {
            final File file = (File) source.getPropertyValue(CSPropertyReadableLocation.getInstance());
            try (final ZipFile zF = new ZipFile(file)){
                final ZipEntry zE = zF.getEntry("metadata/mwcoreProperties.xml");

                if (null != zE) {
                    ComparisonSAXParser.parse(zF.getInputStream(zE), handler);
                }
            } catch (SAXTerminatorException ex) {
                // Thrown by the handler to stop parsing once the value is read
            } catch (Exception ex) {
                // There was a problem reading file. Refresh and swallow the error.
            } finally {
                // The source is refreshed after every attempt that had a readable location,
                // whether parsing succeeded, stopped early or failed.
                source.refresh();
            }

        }
        // This returns null unless the handler captured content type text before parsing ended.
        return handler.getValue();
    }

    @Override
    protected SAXDefaultValueHandler<String> createHandler() {
        return new SAXHandler();
    }

    private class SAXHandler extends SAXDefaultValueHandler<String> {
        private boolean fReadContents = false;
        private String fType = null;

        @Override
        public void startElement(String sUri, String sLocalName, String sQName, Attributes attributes) {
            // The flag stays set once raised, so the first text event after a contentType start,
            // even one inside a nested element, becomes the type.
            if ("contentType".equals(sQName)) {
                fReadContents = true;
            }
        }

        @Override
        public void characters(char[] characters, int start, int length) throws SAXException {
            if (fReadContents) {
                // Only the start-to-start+length slice is used. For example, start 2 and length 3
                // yields characters 2 through 4. Only the first chunk is stored, since throwing
                // the terminator halts the parser and getValue catches it silently.
                fType = new String(characters).substring(start, start + length);
                throw new SAXTerminatorException();
            }
        }

        @Override
        public String getValue() {
            return fType;
        }
    }
}
