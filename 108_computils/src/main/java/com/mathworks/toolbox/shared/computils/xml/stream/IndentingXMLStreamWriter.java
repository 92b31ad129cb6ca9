/*
 * Wraps an XMLStreamWriter and adds line breaks and four-space indentation around element tags,
 * passing every other call unchanged to the wrapped writer. The three writeStartElement overloads
 * and writeEndElement call private helpers that write whitespace through writeCharacters before
 * they delegate. Two fields carry state between calls: the nesting depth, and whether the next end
 * tag goes on its own line. An element that holds only text therefore closes on the same line,
 * while a parent that closes after a child gets a new indented line. Start and end calls must
 * arrive in document order and be paired, because the depth is tracked across them.
 */
package com.mathworks.toolbox.shared.computils.xml.stream;

import javax.xml.namespace.NamespaceContext;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Indenting {@link javax.xml.stream.XMLStreamWriter}. Wraps another delegate
 * XMLStreamWriter.
 */
public class IndentingXMLStreamWriter implements XMLStreamWriter, AutoCloseable {
    // Basic indentation is a 4-space indent
    private final static String INDENTATION = "    ";
    /**
     * Only "\n" is written, whatever the platform's line separator is.
     */
    private final static String NEW_LINE = "\n";
    /**
     * The wrapped writer receives all output, including the indentation whitespace.
     */
    private final XMLStreamWriter fWriter;
    /**
     * Nesting depth, where each level adds one INDENTATION before the next start tag or a parent's
     * end tag.
     */
    private int fCurrentIndent = 0;
    /**
     * Set to true once an end tag is written, so the next end tag (a parent's) starts on a new
     * indented line. A start tag resets it to false, so a leaf element closes inline. Example:
     * root, child, text x, end, end gives "\n<root>\n    <child>x</child>\n</root>".
     */
    private boolean fRequireNewLine = true;
    
    /**
     * The depth starts at zero, so the first start tag is preceded by a bare line break.
     */
    public IndentingXMLStreamWriter(XMLStreamWriter writer) {
        this.fWriter = writer;
    }

    /**
     * Method used to handle the production of proper indentation whitespace.
     * @throws XMLStreamException
     */
    private void writeIndent() throws XMLStreamException {
        // Writes a line terminator
        writeCharacters(NEW_LINE);
        // Produce indent whitespace for current indent level
        for (int i = 0; i < fCurrentIndent; i++) {
            // The loop writes nothing when the depth is zero or below.
            writeCharacters(INDENTATION);
        }
    }

    /**
     * Indent and track current indentation level.
     * 
     * @throws XMLStreamException
     */
    private void writeStartElementIndent() throws XMLStreamException {
        // The indent is written at the current depth before the increment, so the tag sits at its
        // parent's level and its children sit one level deeper.
        writeIndent();
        fCurrentIndent++;
        fRequireNewLine = false;
    }

    /**
     * Indent and track current indentation level.
     * 
     * @throws XMLStreamException
     */
    private void writeEndElementIndent() throws XMLStreamException {
        // Decrementing first puts the end tag at the same depth as its matching start tag.
        fCurrentIndent--;
        // False here means no end tag was written since the matching start, so the element held
        // only text or nothing, and its end tag stays on the start tag's line.
        if (fRequireNewLine) {
            writeIndent();
        }
        fRequireNewLine = true;
    }

    @Override
    public void writeStartElement(String localName) throws XMLStreamException {
        // The whitespace is written before delegating so that it becomes content of the parent
        // rather than of the new element.
        writeStartElementIndent();
        fWriter.writeStartElement(localName);
    }

    @Override
    public void writeStartElement(String namespaceURI, String localName) throws XMLStreamException {
        writeStartElementIndent();
        fWriter.writeStartElement(namespaceURI, localName);
    }

    @Override
    public void writeStartElement(String prefix, String localName, String namespaceURI) throws XMLStreamException {
        writeStartElementIndent();
        fWriter.writeStartElement(prefix, localName, namespaceURI);
    }

    @Override
    public void writeEndElement() throws XMLStreamException {
        // The line break is decided before the delegate closes the element, so the whitespace
        // falls inside the element being closed.
        writeEndElementIndent();
        fWriter.writeEndElement();
    }

    @Override
    public void writeEmptyElement(String localName) throws XMLStreamException {
        // Empty elements get no line break and change neither the depth nor the new-line flag, so
        // they stay on the current line.
        fWriter.writeEmptyElement(localName);
    }

    @Override
    public void writeEmptyElement(String namespaceURI, String localName) throws XMLStreamException {
        fWriter.writeEmptyElement(namespaceURI, localName);
    }

    @Override
    public void writeEmptyElement(String prefix, String localName, String namespaceURI) throws XMLStreamException {
        fWriter.writeEmptyElement(prefix, localName, namespaceURI);
    }

    @Override
    public void close() throws XMLStreamException {
        // Closing is left to the delegate, and the depth and flag are not reset.
        fWriter.close();
    }

    @Override
    public void flush() throws XMLStreamException {
        fWriter.flush();
    }

    @Override
    public NamespaceContext getNamespaceContext() {
        return fWriter.getNamespaceContext();
    }

    @Override
    public String getPrefix(String namespaceURI) throws XMLStreamException {
        return fWriter.getPrefix(namespaceURI);
    }

    @Override
    public Object getProperty(String name) throws IllegalArgumentException {
        return fWriter.getProperty(name);
    }

    @Override
    public void setDefaultNamespace(String namespaceURI) throws XMLStreamException {
        fWriter.setDefaultNamespace(namespaceURI);
    }

    @Override
    public void setNamespaceContext(NamespaceContext namespaceContext) throws XMLStreamException {
        fWriter.setNamespaceContext(namespaceContext);
    }

    @Override
    public void setPrefix(String prefix, String namespaceURI) throws XMLStreamException {
        fWriter.setPrefix(prefix, namespaceURI);
    }

    @Override
    public void writeAttribute(String localName, String value) throws XMLStreamException {
        fWriter.writeAttribute(localName, value);
    }

    @Override
    public void writeAttribute(String namespaceURI, String localName, String value) throws XMLStreamException {
        fWriter.writeAttribute(namespaceURI, localName, value);
    }

    @Override
    public void writeAttribute(String prefix, String namespaceURI, String localName, String value) throws XMLStreamException {
        fWriter.writeAttribute(prefix, namespaceURI, localName, value);
    }

    @Override
    public void writeCData(String data) throws XMLStreamException {
        fWriter.writeCData(data);
    }

    @Override
    public void writeCharacters(char[] text, int start, int len) throws XMLStreamException {
        fWriter.writeCharacters(text, start, len);
    }

    @Override
    public void writeCharacters(String text) throws XMLStreamException {
        // Text passes straight through, and the indentation helpers also go through this method,
        // so the whitespace is written as ordinary character content.
        fWriter.writeCharacters(text);
    }

    @Override
    public void writeComment(String data) throws XMLStreamException {
        fWriter.writeComment(data);
    }

    @Override
    public void writeDefaultNamespace(String namespaceURI) throws XMLStreamException {
        fWriter.writeDefaultNamespace(namespaceURI);
    }

    @Override
    public void writeDTD(String dtd) throws XMLStreamException {
        fWriter.writeDTD(dtd);
    }

    @Override
    public void writeEndDocument() throws XMLStreamException {
        fWriter.writeEndDocument();
    }

    @Override
    public void writeEntityRef(String name) throws XMLStreamException {
        fWriter.writeEntityRef(name);
    }

    @Override
    public void writeNamespace(String prefix, String namespaceURI) throws XMLStreamException {
        fWriter.writeNamespace(prefix, namespaceURI);
    }

    @Override
    public void writeProcessingInstruction(String target) throws XMLStreamException {
        fWriter.writeProcessingInstruction(target);
    }

    @Override
    public void writeProcessingInstruction(String target, String data) throws XMLStreamException {
        fWriter.writeProcessingInstruction(target, data);
    }

    @Override
    public void writeStartDocument() throws XMLStreamException {
        fWriter.writeStartDocument();
    }

    @Override
    public void writeStartDocument(String encoding, String version) throws XMLStreamException {
        fWriter.writeStartDocument(encoding, version);
    }

    @Override
    public void writeStartDocument(String version) throws XMLStreamException {
        fWriter.writeStartDocument(version);
    }
}
