/*
 * Wraps another StAX XMLStreamWriter and, before each start or empty element tag, writes a newline
 * plus four spaces per nesting level; an end tag gets its own line only if its element had child
 * elements. All calls are forwarded to the wrapped writer, but element start, empty and end calls
 * first update the shared depth, newline and pending-empty-element state. An empty element raises
 * the depth like a start tag and is closed lazily by the next start or end call. For example,
 * root, child, text x, end, end gives a leading newline, <root>, an indented <child>x</child>,
 * then </root> on its own line.
 */
package com.mathworks.toolbox.shared.computils.xml.stream;

import javax.xml.namespace.NamespaceContext;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * A straight forward wrapper implementation of the {@link XMLStreamWriter} API
 * that writes nested elements with increasing indentation and new lines. The tree
 * structure of the XML stream is preserved in the created XML.
 */
public class IndentingXMLStreamWriter implements XMLStreamWriter, AutoCloseable
{
    /**
     * One indentation unit; at depth 2 it is written twice after the newline.
     */
    private static final String INDENTATION = "    ";
    private static final String NEW_LINE = "\n";
    
    /**
     * Receives all output, including the indentation whitespace.
     */
    private final XMLStreamWriter fWriter;
    
    /**
     * Nesting depth, raised by each start or empty element and lowered by each end, including the
     * implicit end of an empty element.
     */
    private int fCurrentIndent = 0;
    /**
     * True once a child element has closed, so the enclosing end tag goes on its own line; false
     * right after a start tag, so a leaf element such as <a>x</a> closes on the same line.
     */
    private boolean fRequireNewLine = true;
    /**
     * Set after an empty element so the next start or end call first undoes the depth increase
     * that empty element made.
     */
    private boolean fIsEmptyElement = false;
    
    public IndentingXMLStreamWriter(XMLStreamWriter writer)
    {
        fWriter = writer;
    }
    
    /**
     * The whitespace goes through this class's writeCharacters, so it reaches the wrapped writer
     * as ordinary text.
     */
    private void writeIndent() throws XMLStreamException
    {
        writeCharacters(NEW_LINE);
        for (int i = 0; i < fCurrentIndent; i++)
        {
            writeCharacters(INDENTATION);
        }
    }
    
    /**
     * Runs writeEndElementIndent for a pending empty element; the flag is cleared first, so the
     * nested handleEmptyElement call there does nothing. Because fRequireNewLine is still false
     * from the empty element's start, no newline is written and only the depth drops back.
     */
    private void handleEmptyElement() throws XMLStreamException
    {
        if (fIsEmptyElement)
        {
            fIsEmptyElement = false;
            writeEndElementIndent();
        }
    }
    
    /**
     * Every start tag begins on a fresh line, the first one in the document included.
     */
    private void writeStartElementIndent() throws XMLStreamException
    {
        handleEmptyElement();
        writeIndent();
        fCurrentIndent++;
        fRequireNewLine = false;
    }
    
    /**
     * Runs before the end tag is passed on. Example: after <root> and <child> the depth is 2;
     * ending child drops it to 1 with no newline, then ending root drops it to 0 and writes a
     * newline because the flag is now true.
     */
    private void writeEndElementIndent() throws XMLStreamException
    {
        handleEmptyElement();
        fCurrentIndent--;
        if (fRequireNewLine)
        {
            writeIndent();
        }
        fRequireNewLine = true;
    }
    
    @Override
    public void writeStartElement(String localName) throws XMLStreamException
    {
        writeStartElementIndent();
        fWriter.writeStartElement(localName);
    }
    
    @Override
    public void writeStartElement(String namespaceURI, String localName) throws XMLStreamException
    {
        writeStartElementIndent();
        fWriter.writeStartElement(namespaceURI, localName);
    }
    
    @Override
    public void writeStartElement(String prefix, String localName, String namespaceURI) throws XMLStreamException
    {
        writeStartElementIndent();
        fWriter.writeStartElement(prefix, localName, namespaceURI);
    }
    
    @Override
    public void writeEndElement() throws XMLStreamException
    {
        writeEndElementIndent();
        fWriter.writeEndElement();
    }
    
    /**
     * Counts the empty element as opened here; its depth is given back by the next start or end
     * element call.
     */
    @Override
    public void writeEmptyElement(String localName) throws XMLStreamException
    {
        writeStartElementIndent();
        fIsEmptyElement = true;
        fWriter.writeEmptyElement(localName);
    }
    
    @Override
    public void writeEmptyElement(String namespaceURI, String localName) throws XMLStreamException
    {
        writeStartElementIndent();
        fIsEmptyElement = true;
        fWriter.writeEmptyElement(namespaceURI, localName);
    }
    
    @Override
    public void writeEmptyElement(String prefix, String localName, String namespaceURI) throws XMLStreamException
    {
        writeStartElementIndent();
        fIsEmptyElement = true;
        fWriter.writeEmptyElement(prefix, localName, namespaceURI);
    }
    
    /**
     * From here on each call only forwards to the wrapped writer and leaves the indentation state
     * unchanged.
     */
    @Override
    public void close() throws XMLStreamException
    {
        fWriter.close();
    }
    
    @Override
    public void flush() throws XMLStreamException
    {
        fWriter.flush();
    }
    
    @Override
    public NamespaceContext getNamespaceContext()
    {
        return fWriter.getNamespaceContext();
    }
    
    @Override
    public String getPrefix(String uri) throws XMLStreamException
    {
        return fWriter.getPrefix(uri);
    }
    
    @Override
    public Object getProperty(String name) throws IllegalArgumentException
    {
        return fWriter.getProperty(name);
    }
    
    @Override
    public void setDefaultNamespace(String uri) throws XMLStreamException
    {
        fWriter.setDefaultNamespace(uri);
    }
    
    @Override
    public void setNamespaceContext(NamespaceContext context) throws XMLStreamException
    {
        fWriter.setNamespaceContext(context);
    }
    
    @Override
    public void setPrefix(String prefix, String uri) throws XMLStreamException
    {
        fWriter.setPrefix(prefix, uri);
    }
    
    @Override
    public void writeAttribute(String localName, String value) throws XMLStreamException
    {
        fWriter.writeAttribute(localName, value);
    }
    
    @Override
    public void writeAttribute(String namespaceURI, String localName, String value) throws XMLStreamException
    {
        fWriter.writeAttribute(namespaceURI, localName, value);
    }
    
    @Override
    public void writeAttribute(String prefix, String namespaceURI, String localName, String value) throws XMLStreamException
    {
        fWriter.writeAttribute(prefix, namespaceURI, localName, value);
    }
    
    @Override
    public void writeCData(String data) throws XMLStreamException
    {
        fWriter.writeCData(data);
    }
    
    @Override
    public void writeCharacters(char[] text, int start, int len) throws XMLStreamException
    {
        fWriter.writeCharacters(text, start, len);
    }
    
    /**
     * writeIndent also writes through this method, so overriding it would change the indentation
     * output too.
     */
    @Override
    public void writeCharacters(String text) throws XMLStreamException
    {
        fWriter.writeCharacters(text);
    }
    
    @Override
    public void writeComment(String data) throws XMLStreamException
    {
        fWriter.writeComment(data);
    }
    
    @Override
    public void writeDefaultNamespace(String namespaceURI) throws XMLStreamException
    {
        fWriter.writeDefaultNamespace(namespaceURI);
    }
    
    @Override
    public void writeDTD(String dtd) throws XMLStreamException
    {
        fWriter.writeDTD(dtd);
    }
    
    @Override
    public void writeEndDocument() throws XMLStreamException
    {
        fWriter.writeEndDocument();
    }
    
    @Override
    public void writeEntityRef(String name) throws XMLStreamException
    {
        fWriter.writeEntityRef(name);
    }
    
    @Override
    public void writeNamespace(String prefix, String namespaceURI) throws XMLStreamException
    {
        fWriter.writeNamespace(prefix, namespaceURI);
    }
    
    @Override
    public void writeProcessingInstruction(String target) throws XMLStreamException
    {
        fWriter.writeProcessingInstruction(target);
    }
    
    @Override
    public void writeProcessingInstruction(String target, String data) throws XMLStreamException
    {
        fWriter.writeProcessingInstruction(target, data);
    }
    
    @Override
    public void writeStartDocument() throws XMLStreamException
    {
        fWriter.writeStartDocument();
    }
    
    @Override
    public void writeStartDocument(String encoding, String version) throws XMLStreamException
    {
        fWriter.writeStartDocument(encoding, version);
    }
    
    @Override
    public void writeStartDocument(String version) throws XMLStreamException
    {
        fWriter.writeStartDocument(version);
    }
}
