/*
 * Reads and writes project metadata as XML with StAX, turning a MetadataNode tree into a file and
 * a file back into a tree. Writing walks the tree depth first, always naming the top element Info,
 * sorting attributes by key and stripping characters XML cannot hold. Reading keeps a stack of
 * open nodes so each element becomes a child of the element that encloses it. The factories are
 * built once in static fields and shared by every call. load gives a DOM Document instead, for
 * callers that need one.
 */
package com.mathworks.toolbox.slproject.project.metadata;

import com.google.common.escape.Escaper;
import com.google.common.xml.XmlEscapers;
import com.mathworks.cmlink.util.system.InvalidXMLFileException;
import com.mathworks.cmlink.util.system.XMLUtil;
import com.mathworks.toolbox.cmlinkutils.file.diffreader.MineDiffAwareInputStream;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.shared.computils.xml.stream.IndentingXMLStreamWriter;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class MetadataXMLUtil {
    /**
     * Built once at class load by the methods below; any failure there falls back to the platform
     * default factory.
     */
    private static final XMLInputFactory XML_INPUT_FACTORY = getInputFactory();
    private static final XMLOutputFactory XML_OUTPUT_FACTORY = getOutputFactory();
    private static final Escaper ATTRIBUTE_ESCAPER = XmlEscapers.xmlAttributeEscaper();

    private static final String ENCODING = "UTF-8";
    private static final String VERSION = "1.0";
    /**
     * The top element always gets this name, whatever name the root MetadataNode has.
     */
    private static final String ROOT_NODE = "Info";

    private MetadataXMLUtil() {
    }

    /**
     * Streams are opened outermost first and closed in reverse by the nested try-with-resources
     * blocks.
     */
    public static Document load(File file) throws InvalidXMLFileException {
        try {
            try (InputStream fileStream = new FileInputStream(file)) {
                try (InputStream bufferedStream = new BufferedInputStream(fileStream)) {
                    try (InputStream diffStream = new MineDiffAwareInputStream(bufferedStream)) {
                        InputSource inputSource = new InputSource(diffStream);
                        inputSource.setEncoding(ENCODING);
                        return XMLUtil.xmlDocLoader(inputSource);
                    }
                }
            }
        } catch (InvalidXMLFileException e) {
            // A parse failure through the wrapped stream triggers a second parse straight from the
            // file; only IO failures are converted into InvalidXMLFileException.
            return XMLUtil.xmlDocLoader(file); //Fall back to loading directly from the file
        } catch (IOException e) {
            throw new InvalidXMLFileException(e);
        }
    }

    public static void writeMetadata(File file, MetadataNode metadata) throws IOException {
        // Parent folders are created first so that opening the output stream does not fail on a
        // new metadata folder.
        FileUtil.makeParentDirIfItDoesNotExist(file);
        try {
            try (OutputStream fileStream = new FileOutputStream(file)) {
                try (OutputStream bufferedStream = new BufferedOutputStream(fileStream)) {
                    writeXMLDocument(bufferedStream, metadata);
                }
            }
        } catch (XMLStreamException e) {
            // StAX errors are wrapped so callers handle only IOException.
            throw new IOException(e);
        }
    }

    /**
     * Returns null if the file holds no element, since readXMLDocument only sets its result on the
     * first start element.
     */
    public static MetadataNode readMetadata(File file) throws IOException {
        try {
            try (InputStream fileStream = new FileInputStream(file)) {
                try (InputStream bufferedStream = new BufferedInputStream(fileStream)) {
                    try (InputStream diffStream = new MineDiffAwareInputStream(bufferedStream)) {
                        return readXMLDocument(diffStream);
                    }
                }
            }
        } catch (XMLStreamException e) {
            throw new IOException(e);
        }
    }

    /**Throws an exception if an invalid XML character is found*/
    public static void validateXMLValue(String value) throws ProjectException {
        // A null value counts as valid and passes silently.
        if (value == null) { return; }

        // Steps by code point, not char, so a surrogate pair is checked as one character rather
        // than two halves.
        for (int i = 0; i < value.length(); i += Character.charCount(value.codePointAt(i))) {
            if (!org.apache.xerces.util.XMLChar.isValid(value.codePointAt(i))) {
                throw new CoreProjectException("exception.metadata.invalidXMLValue", value);
            }
        }
    }

    /** Given a string, strips out invalid xml characters and then escapes the string */
    private static String stripInvalidCharacters(String value) {
        StringBuilder validatedValue = new StringBuilder();
        for (int i = 0; i < value.length(); i += Character.charCount(value.codePointAt(i))) {
            int codePoint = value.codePointAt(i);
            if (org.apache.xerces.util.XMLChar.isValid(codePoint)) {
                validatedValue.appendCodePoint(codePoint);
            }
        }
        return ATTRIBUTE_ESCAPER.escape(validatedValue.toString());
    }

    private static void writeXMLDocument(OutputStream stream, MetadataNode metadata) throws IOException, XMLStreamException {
        try (Writer writer = new OutputStreamWriter(stream, ENCODING)) {
            try (IndentingXMLStreamWriter xmlWriter = new IndentingXMLStreamWriter(XML_OUTPUT_FACTORY.createXMLStreamWriter(writer))) {
                // Writes the XML declaration with UTF-8 and version 1.0, matching the encoding of
                // the OutputStreamWriter above.
                xmlWriter.writeStartDocument(ENCODING, VERSION);
                writeXMLNode(writer, xmlWriter, metadata, ROOT_NODE);
                xmlWriter.writeEndDocument();
            }
        }
    }

    private static void writeXMLNode(Writer writer, XMLStreamWriter xmlWriter, MetadataNode metadata, String name) throws IOException, XMLStreamException {
        Collection<MetadataNode> children = metadata.getChildNodes();
        // A leaf becomes a self-closing element, so attributes written after it still land inside
        // its tag and no end element is written for it.
        if (children.isEmpty()) {
            xmlWriter.writeEmptyElement(name);
        } else {
            xmlWriter.writeStartElement(name);
        }

        List<String> keys = new ArrayList<String>(metadata.getAttributeKeys());
        // Sorting keys gives a stable attribute order, so the same node always writes the same
        // bytes whatever order getAttributeKeys returns.
        Collections.sort(keys);
        for (String key : keys) {
            String value = metadata.get(key);
            if (value == null) {
                // A null value is stored as an empty attribute, so reading the file back yields ""
                // rather than null.
                xmlWriter.writeAttribute(key, "");
            } else {
                // Attribute text is written manually to the underlying writer, so flush
                // the xml writer before and the underlying writer afterwards.
                xmlWriter.flush();
                // writeAttribute escapes text itself, so the already escaped string from
                // stripInvalidCharacters is written by hand to avoid escaping it twice.
                writer.write(" ");
                writer.write(key);
                writer.write("=\"");
                writer.write(stripInvalidCharacters(value));
                writer.write("\"");
                writer.flush();
            }
        }

        for (MetadataNode child : metadata.getChildNodes()) {
            writeXMLNode(writer, xmlWriter, child, child.getName());
        }

        // Closes only elements opened with writeStartElement; empty elements close themselves.
        if (!children.isEmpty()) {
            xmlWriter.writeEndElement();
        }
    }

    /**
     * The deque is a stack of open elements: for <Info><A/></Info> Info is pushed and kept as the
     * result, A is created as Info's child and pushed, then each end event pops one.
     */
    private static MetadataNode readXMLDocument(InputStream stream) throws XMLStreamException {
        XMLStreamReader xmlReader = null;
        try {
            xmlReader = XML_INPUT_FACTORY.createXMLStreamReader(stream, ENCODING);
            MetadataNode metadata = null;
            Deque<MetadataNode> querySet = new LinkedList<MetadataNode>();
            while (xmlReader.hasNext()) {
                switch (xmlReader.next()) {
                    case XMLStreamConstants.START_ELEMENT:
                        MetadataNode newNode = readXMLNode(xmlReader, querySet.peek());
                        if (metadata == null) { metadata = newNode; }
                        querySet.push(newNode);
                        break;
                    case XMLStreamConstants.END_ELEMENT:
                        // StAX reports an end event for self-closing elements too, so each push is
                        // matched by exactly one pop.
                        querySet.pop();
                        break;
                }
            }
            return metadata;
        } finally {
            if (xmlReader != null) {
                xmlReader.close();
            }
        }
    }

    /**
     * Only the first element, which has no parent, becomes a MetadataNodeSpecification; all others
     * come from the parent's createChildNode, so the tree is linked as it is read.
     */
    private static MetadataNode readXMLNode(XMLStreamReader xmlReader, MetadataNode parent) {
        String name = xmlReader.getLocalName();
        MetadataNode metadata;
        if (parent == null) {
            metadata = new MetadataNodeSpecification(name);
        } else {
            metadata = parent.createChildNode(name);
        }
        for (int i = 0; i < xmlReader.getAttributeCount(); i++) {
            String key = xmlReader.getAttributeLocalName(i);
            String value = xmlReader.getAttributeValue(i);
            try {
                metadata.put(key, value);
            } catch (ProjectException e) {
                // A rejected attribute is logged and skipped; the remaining attributes and the
                // node are still kept.
                ProjectExceptionHandler.logException(e);
            }
        }
        return metadata;
    }

    private static XMLInputFactory getInputFactory() {
        try {
            String inputFactoryProperty = "com.mathworks.toolbox.slproject.project.metadata.XMLInputFactory";
            // The implementation class name is stored under a property key private to this
            // package, so newFactory looks it up without changing the JVM-wide default factory.
            System.setProperty(inputFactoryProperty, "com.sun.xml.internal.stream.XMLInputFactoryImpl");
            XMLInputFactory factory = XMLInputFactory.newFactory(inputFactoryProperty, null);
            // Coalescing merges adjacent text into one event; external entities are not resolved
            // while reading.
            factory.setProperty(XMLInputFactory.IS_COALESCING, true);
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            return factory;
        } catch (Exception e) {
            ProjectExceptionHandler.logException(e);
            return XMLInputFactory.newFactory();
        }
    }

    private static XMLOutputFactory getOutputFactory() {
        try {
            String outputFactoryProperty = "com.mathworks.toolbox.slproject.project.metadata.XMLOutputFactory";
            System.setProperty(outputFactoryProperty, "com.sun.xml.internal.stream.XMLOutputFactoryImpl");
            return XMLOutputFactory.newFactory(outputFactoryProperty, null);
        } catch (Exception e) {
            ProjectExceptionHandler.logException(e);
            return XMLOutputFactory.newFactory();
        }
    }
}
