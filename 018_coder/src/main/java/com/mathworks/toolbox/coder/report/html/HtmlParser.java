package com.mathworks.toolbox.coder.report.html;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.cyberneko.html.parsers.SAXParser;
import org.jetbrains.annotations.NotNull;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an HTML file and hands its elements and text, in document order, to a ParseHandler.
 * Element and attribute names are lower case; entities in the text are decoded, and the text
 * between two tags comes in one piece.
 */
final class HtmlParser {

    interface ParseHandler {
        void elementBegin(@NotNull String elementName, @NotNull Map<String, String> attributes);

        void handleContent(@NotNull String content);

        void elementEnd(@NotNull String elementName);
    }

    void parse(final @NotNull File markup, final @NotNull ParseHandler handler) throws IOException, HtmlParseException {
        final SAXParser parser = new SAXParser();
        try {
            parser.setProperty("http://cyberneko.org/html/properties/names/elems", "lower");
            parser.setProperty("http://cyberneko.org/html/properties/names/attrs", "lower");
            parser.setContentHandler(new DefaultHandler() {
                private final StringBuilder fText = new StringBuilder();

                @Override
                public void startElement(String uri, String localName, String qName, Attributes atts) {
                    flush();
                    final Map<String, String> attributes = new HashMap<>();
                    for (int i = 0; i < atts.getLength(); i++) {
                        attributes.put(atts.getQName(i), atts.getValue(i));
                    }
                    handler.elementBegin(qName, attributes);
                }

                @Override
                public void endElement(String uri, String localName, String qName) {
                    flush();
                    handler.elementEnd(qName);
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    fText.append(ch, start, length);
                }

                @Override
                public void endDocument() {
                    flush();
                }

                private void flush() {
                    if (fText.length() > 0) {
                        handler.handleContent(fText.toString());
                        fText.setLength(0);
                    }
                }
            });
            parser.parse(new InputSource(markup.toURI().toString()));
        } catch (SAXException e) {
            throw new HtmlParseException(String.valueOf(e.getMessage()));
        }
    }
}
