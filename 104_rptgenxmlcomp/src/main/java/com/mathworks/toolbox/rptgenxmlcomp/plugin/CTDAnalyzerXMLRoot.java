/*
 * Parses a comparison source's input stream with SAX only as far as its first element and returns
 * that element as an XMLTag built from its qualified name and attributes. The result is null when
 * the source has no stream or cannot be parsed, or when its root element is html. The handler ends
 * parsing early by throwing a private exception, which getValue catches as success, and the source
 * is refreshed after each attempt.
 */
package com.mathworks.toolbox.rptgenxmlcomp.plugin;

import com.mathworks.comparisons.register.ComparisonTypeDeterminantAnalyzer;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.ComparisonSourcePropertyInfo;
import com.mathworks.comparisons.source.property.CSPropertyInputStream;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class CTDAnalyzerXMLRoot implements ComparisonTypeDeterminantAnalyzer<XMLTag> {

    public CTDAnalyzerXMLRoot() {
        super();
    }

    @Override
    public XMLTag getValue(final ComparisonSource comparisonSource) {
        XMLTag rootTag;
        
        final XMLRootTagSAXHandler xmlRootTagSAXHandler = new XMLRootTagSAXHandler();

        if (comparisonSource.hasProperty(CSPropertyInputStream.getInstance())) {
            try {
                // try-with-resources closes the stream before the finally block refreshes the
                // source.
                try (final InputStream inputStream = comparisonSource.getPropertyValue(CSPropertyInputStream.getInstance(), new ComparisonSourcePropertyInfo[0])) {
                    final InputSource inputSource = new InputSource(inputStream);
                    final SAXParserFactory factory = SAXParserFactory.newInstance();
                    setFactorySettings(factory);
                    factory.newSAXParser().parse(inputSource, xmlRootTagSAXHandler);
                }
            } catch (SAXTerminatorException e) {
                //We have located the root tag
            } catch (Exception e) {
                //Ignore here; no root tag is returned for sources that cannot be parsed.
            } finally {
               comparisonSource.refresh();
            }
        }

        rootTag = xmlRootTagSAXHandler.getRootTag();
        return rootTag;

    }

    /**
     * Sets the SAXParserFactory to ensure that no external entities are parsed
     */
    private static void setFactorySettings(final SAXParserFactory factory) throws Exception {
        // Disables validation, external DTD loading, EntityResolver2 use and external general and
        // parameter entities, so only the stream's own bytes are read; a parser that rejects a
        // feature throws, which getValue turns into a null result.
        factory.setValidating(false);

        //Security settings
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        factory.setFeature("http://xml.org/sax/features/use-entity-resolver2", false);
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    }

    private static class XMLRootTagSAXHandler extends DefaultHandler {
        private XMLTag fRootTag = null;

        public XMLRootTagSAXHandler() {
            super();
        }

        @Override
        public void startElement(final String namespaceURI, final String localName,
                                 final String qualifiedName, final Attributes attributes) throws SAXException {
            // A root named html in any case, such as HTML, throws before fRootTag is assigned, so
            // getValue's general catch runs and returns null.
            if(isProhibitedTag(qualifiedName)) {
                throw new SAXParseException("", null);
            }
            fRootTag = new XMLTag(qualifiedName, attributes);
            // Throwing at the first start element stops the parser from reading the rest of the
            // document; getValue treats this exception as success.
            throw new SAXTerminatorException();
        }

        private static boolean isProhibitedTag(final String tagName) {
            return "html".equalsIgnoreCase(tagName);
        }

        public XMLTag getRootTag() {
            return fRootTag;
        }
    }

    /**
     * Extends SAXException so that the parser passes it out of parse unchanged, where getValue can
     * catch it apart from real errors.
     */
    private static class SAXTerminatorException extends SAXException {}
}
