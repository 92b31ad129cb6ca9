package com.mathworks.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Utility class to help with common operations on XML documents.
 */
public class XMLUtils
{
    /**
     * Encoding constants.
     */
    public static final String UTF_8_ENCODING = "utf-8";

    /**
     * Cached document builder.
     */
    private static DocumentBuilder sDocBuilder = null;

    /**
     * Resource bundle, needed to internationalize character error messages
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.xml.resources.RES_XMLInvalidCharsCheck");

    
    private XMLUtils()
    {
    }
    
    /**
     * Utility method for performing serialization of XML objects using XSLT.
     * @param input The source of the XML to be serialized.  Can be Source, String, Node,
     *              InputSource, InputStream, Reader, or File.
     * @param output The destination for the serialized content. Can be Result, String, Node,
     *               ContentHandler, File, OutputStream, or Writer.
     * @throws Exception if the transformation fails.
     */
    public static void serializeXML(Object input, Object output) throws Exception
    {
    	serializeXML(input, output, null);
    }

    /**
     * Create a simple generic XSLT stylesheet defining a modified identity
     * transform that includes the transformation specified by the string
     * parameter body.
     *
     * For example, the body
     *
     * <xsl:template match="/root">
     *    <root-rename>
     *        <xsl:apply-templates select="@*|node()"/>
     *    </root-rename>
     * </xsl:template>
     *
     * performs a transform such that every other node besides "root" is 
     * copied as is, while the root element is copied with its tag changed to 
     * "root-rename".
     *
     * @param body XSLT defining the transformation.
     * @return A complete XSLT stylesheet.
     */
    public static String modifiedIdentityTransformation(String body)
    {
        return "<xsl:stylesheet version=\"1.0\" " +
                    "xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">" +
                    "<xsl:output method=\"xml\" />" +
                    "<xsl:template match=\"@*|node()\">" +
                        "<xsl:copy>" +
                            "<xsl:apply-templates select=\"@*|node()\"/>" +
                        "</xsl:copy>" +
                    "</xsl:template>" +
                    body +
                "</xsl:stylesheet>";
    }

    /**
     * Returns the string resulting from applying the given transformation
     * to the given source document. The transform is specified by the string
     * "xslt", and the source xml document is given by the string "src".
     *
     * @throws IOException if something goes wrong trying to read from src
     *         or from the writing to the returned string.
     */
    public static String transform(String src, String xslt) throws IOException
    {
        try {
            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer transformer =
                        factory.newTransformer(new StreamSource(new StringReader(xslt)));
            StringWriter writer = new StringWriter();
            transformer.transform(new StreamSource(new StringReader(src)), new StreamResult(writer));
            return writer.toString();
        } catch (TransformerException x) {
            throw new IllegalStateException(x);
        }
    }

    /**
     * Applies the transformation expressed in the stylesheet string to
     * the contents of the xml file specified by inFile.absolutePath, and
     * saves the result in the file specified by outFile.
     *
     * @param inFile - input file
     * @param stylesheet - content of an xsl file to apply to the inFile
     * @param outFile - file specifying save destination for result
     * @throws IOException
     */
    public static void transform(File inFile, String stylesheet, File outFile) throws IOException
    {
        try {
            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer transformer =
                        factory.newTransformer(new StreamSource(new StringReader(stylesheet)));
            transformer.transform(new StreamSource(inFile.getAbsolutePath()), new StreamResult(outFile));
        } catch (TransformerException x) {
            throw new IllegalStateException(x);
        }
    }

    /**
     * Applies an xsl transformation specified by xslFile.absolutePath
     * to the file specified by inFile.absolutePath and saves the result in
     * the file specified by outFile.
     * @param inFile - input file
     * @param xslFile - xsl file indicating the transformation to apply to input
     * @param outFile - file specifying save destination for result
     * @throws IOException
     */
    public static void transform(File inFile, File xslFile, File outFile) throws IOException
    {
        try {
            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer transformer =
                        factory.newTransformer(new StreamSource(xslFile.getAbsolutePath()));
            transformer.transform(new StreamSource(inFile.getAbsolutePath()), new StreamResult(outFile));
        } catch (TransformerException x) {
            throw new IllegalStateException(x);
        }
    }

	/**
	 * Utility method for performing serialization of XML objects using XSLT.
	 * @param input
	 *            The source of the XML to be serialized. Can be Source, String,
	 *            Node, InputSource, InputStream, Reader, or File.
	 * @param output
	 *            The destination for the serialized content. Can be Result,
	 *            String, Node, ContentHandler, File, OutputStream, or Writer.
	 * @param encoding
	 *            The encoding to be used (e.g. "utf-8"). If null, the
	 *            transformer's default is used.
	 * @throws Exception
	 *             if the transformation fails.
	 */
    public static void serializeXML(Object input, Object output, String encoding) throws Exception
    {
        TransformerFactory f = TransformerFactory.newInstance();
        Transformer t = f.newTransformer();
        t.setOutputProperty(OutputKeys.METHOD, "xml");
        t.setOutputProperty(OutputKeys.INDENT, "yes");
		if (encoding != null) {
			t.setOutputProperty(OutputKeys.ENCODING, encoding);
		}

        if (input instanceof Document) {
            // Check for doctype and set output appropriately if it's there.
            DocumentType doc = ((Document)input).getDoctype();
            if (doc != null) {
                String systemId = doc.getSystemId();
                String publicId = doc.getPublicId();

                if (systemId != null) {
                    t.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, systemId);
                }

                if (publicId != null) {
                    t.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, publicId);
                }
            }

            // Remove the whitespace-only text nodes from the document.
            XPathFactory xpathFactory = XPathFactory.newInstance();
            XPath xpath = xpathFactory.newXPath();
            XPathExpression xpathExpression = xpath.compile("//text()[normalize-space(.) = '']");
            NodeList emptyTextNodes = (NodeList)xpathExpression.evaluate(input, XPathConstants.NODESET);

            for (int i = 0; i < emptyTextNodes.getLength(); i++) {
                Node node = emptyTextNodes.item(i);
                // Text nodes made only of spaces and tabs are preserved.
                if (!node.getTextContent().matches("[ \\t]+")) {
                    Node parent = node.getParentNode();
                    parent.removeChild(node);
                }
            }
        }

        // Do the transformation, and we're done.
        t.transform(transformSourceFactory(input), transformResultFactory(output));
    }

    /**
     * Throw an error if a string contains invalid XML characters.
     *
     * @param string - string to check for characters invalid for XML
     * @throws IOException if the string contains invalid XML characters
     */
    public static void errorIfInvalidXMLCharacter(String string) throws IOException
    {
        if (string == null || string.isEmpty()) {
            return;
        }
        
        int idx = 0; 
        while (idx < string.length()) {
            int cp = string.codePointAt(idx);
                if (cp == 9 ||
                    cp == 10 ||
                    cp == 13 ||
                    (cp >= 32 && cp <= 55295) ||
                    (cp >= 57344 && cp <= 65533) ||
                    (cp >= 65536 && cp <= 1114111)) {
                // This is one of the valid ranges for character references
            } else {
                // Any character outside the valid ranges is an error
                String hexVal = Integer.toHexString(cp).toUpperCase();
                String charName = Character.getName(cp);
                String msg = MessageFormat.format(sRes.getString("msg.InvalidXMLChars"), hexVal + " - " + charName);
                throw new IOException(msg);
            }
            
            // Code points given by characters less than 65536 will only require one space in the 
            // string, however, Unicode code points given by supplementary characters (which, conveniently,
            // have higher ordinal values) take up two, so we need to be able to skip right over them
            idx += Character.charCount(cp);
        }  
    }

    /**
     * Converts the given object into an appropriate source for performing
     * XSLT transformations.
     *
     * @param input Can be of type Source, String, Node, InputSource,
     *              InputStream, Reader, or File.
     * @return some form of Source.
     */
    public static Source transformSourceFactory(Object input) throws Exception
    {
        if (input instanceof Source) {
            return (Source)input;
        } else if (input instanceof String) {
            return new StreamSource((String)input);
        } else if (input instanceof Node) {
            return new DOMSource((Node)input);
        } else if (input instanceof InputSource) {
            return new SAXSource((InputSource)input);
        } else if (input instanceof InputStream) {
            return new StreamSource((InputStream)input);
        } else if (input instanceof Reader) {
            return new StreamSource((Reader)input);
        } else if (input instanceof File) {
            return new StreamSource((File)input);
        } else {
            throw new Exception("Unrecognized XSLT Source type");
        }
    }

    /**
     * Converts the given object into an appropriate result for performing
     * XSLT transformations.
     *
     * @param output Can be of type Result, String, Node, ContentHandler,
     *               File, OutputStream, or Writer.
     * @return some form of Result.
     */
    public static Result transformResultFactory(Object output) throws Exception
    {
        if (output instanceof Result) {
            return (Result)output;
        } else if (output instanceof String) {
            return new StreamResult((String)output);
        } else if (output instanceof Node) {
            return new DOMResult((Node)output);
        } else if (output instanceof ContentHandler) {
            return new SAXResult((ContentHandler)output);
        } else if (output instanceof File) {
            return new StreamResult((File)output);
        } else if (output instanceof OutputStream) {
            return new StreamResult((OutputStream)output);
        } else if (output instanceof Writer) {
            return new StreamResult((Writer)output);
        } else {
            throw new Exception("Unrecognized XSLT Result type");
        }
    }

    /**
     * Creates a new document with no namespaceURI or doctype, just a root
     * element node.
     *
     * @param rootLabel - String containing the xml tag for the root node.
     * @return new Document object.
     * @throws Exception if there's a problem creating the document or the doc
     *                   builder.
     */
    public static Document createDocument(String rootLabel) throws Exception
    {
        return createDocument("", rootLabel);
    }

    /**
     * Creates a new document with the given namespaceURI, root node, and no
     * DOCTYPE.
     *
     * @param namespaceURI - String representing the namespace URI for the root node.
     * @param rootLabel - String containing the xml tag for the root node.
     * @return new Document object.
     * @throws Exception if there's a problem creating the document or the doc
     *                   builder.
     */
    public static Document createDocument(String namespaceURI, String rootLabel) throws Exception
    {
        return getDOMImpl().createDocument(namespaceURI, rootLabel, null);
    }

    /**
     * Creates a new document with the given namespaceURI, root node, and
     * document type node.
     *
     * @param namespaceURI - String representing the namespace URI for the root node.
     * @param rootLabel - String containing the xml tag for the root node.
     * @param doctype - DOCTYPE where the root node is declared.
     * @return new Document object.
     * @throws Exception if there's a problem creating the document or the doc
     *                   builder.
     */
    public static Document createDocument(String namespaceURI, String rootLabel,
                                           DocumentType doctype) throws Exception
    {
        return getDOMImpl().createDocument(namespaceURI, rootLabel, doctype);
    }

    /**
     * Creates a new document with the given root node and namespace and adds
     * a DOCTYPE for the root node that references a DTD specified by
     * publicId and systemId.
     *
     * @param namespaceURI - String representing the namespace URI for the root node.
     * @param rootLabel - String containing the xml tag for the root node.
     * @param publicId - Public id for the DOCTYPE
     * @param systemId - System id for the DOCTYPE
     * @return new Document object.
     * @throws Exception - if there's a problem creating the document or the doc
     *                   builder.
     */
    public static Document createDocument(String namespaceURI, String rootLabel,
                                           String publicId, String systemId) throws Exception
    {
        return getDOMImpl().createDocument(namespaceURI, rootLabel,
                                           getDOMImpl().createDocumentType(rootLabel, publicId, systemId));
    }

    /**
     * Creates a new document type for the given root node, pointing to the
     * DTD defined by the given publicId and systemId.
     *
     * @param rootLabel - String containing the xml tag for the root node.
     * @param publicId - Public id for this DTD.
     * @param systemId - System id for this DTD.
     * @return a DocumentType object.
     * @throws Exception if there's a problem creating the document type
     *                   or the doc builder.
     */
    public static DocumentType createDocumentType(String rootLabel, String publicId,
                                                  String systemId) throws Exception
    {
        return getDOMImpl().createDocumentType(rootLabel, publicId, systemId);
    }

    /**
     * Returns a document builder for use in creating w3c Documents.
     *
     * @return a DocumentBuilder object.
     * @throws ParserConfigurationException if a DocumentBuilder cannot be created.
     */
    private static DocumentBuilder getDocBuilder() throws ParserConfigurationException
    {
        if (sDocBuilder == null) {
            DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
            sDocBuilder = fact.newDocumentBuilder();
        }
        return sDocBuilder;
    }

    /**
     * Returns a DOMImplementation for use in creating w3c Documents.
     *
     * @return a DOMImplementation object.
     * @throws ParserConfigurationException if a DocumentBuilder cannot be
     *                                      created.
     */
    private static DOMImplementation getDOMImpl() throws ParserConfigurationException
    {
        return getDocBuilder().getDOMImplementation();
    }

    /**
     * Parses input as an html or xml document and returns the equivalent w3c
     * Document.
     *
     * @param input Must be an instance of File, String, InputSource, or
     *              InputStream
     * @return w3c Document object.
     * @throws SAXException if input isn't a legal type.
     * @throws IOException if there's a problem parsing the input.
     * @throws ParserConfigurationException if we can't create a DocumentBuilder.
     */
    public static Document parse(Object input) throws SAXException, IOException,
                                                      ParserConfigurationException
    {
        return parse(input, getDocBuilder());
    }

    /**
     * Parses input as an html or xml document and returns the equivalent w3c
     * Document.
     *
     * @param input Must be an instance of File, String, InputSource, or
     *              InputStream
     * @return w3c Document object.
     * @throws SAXException if input isn't a legal type.
     * @throws IOException if there's a problem parsing the input.
     * @throws ParserConfigurationException if we can't create a DocumentBuilder.
     */
    public static Document parse(Object input, DocumentBuilder db) throws SAXException, IOException,
                                                                             ParserConfigurationException
    {
        Document doc = null;
        if (input instanceof File) {
            doc = db.parse(new InputSource(new FileInputStream((File)input)));
        } else if (input instanceof String) {
            doc = db.parse((String)input);
        } else if (input instanceof InputSource) {
            doc = db.parse((InputSource)input);
        } else if (input instanceof InputStream) {
            doc = db.parse((InputStream)input);
        } else {
            throw new SAXException("Invalid parser input type");
        }
        return doc;
    }

    /**
     * Utility method for converting a file path to a usable URL.
     * @param pathname The location of the document on disk.
     * @return a properly formatted URL String.
     */
    public static String filePathAsUrl(String pathname)
    {
        // Pick the URL prefix based on the form of the path.
        final String firstTwo = pathname.substring(0, Math.min(2, pathname.length()));

        final String beginning;
        if (firstTwo.equals("\\\\") || firstTwo.equals("//")) {
            beginning = "file:///\\";
        } else if (pathname.startsWith(":", 1)) {
            beginning = "file:///";
        } else {
            beginning = "file://";
        }
        return beginning + pathname;
    }

    /**
     * Extract the encoding from an xml document. Note it is essential the the
     * stream is mark-able since it will be marked and reset by the parser.
     * @param is An input stream that supports mark.
     * @return The document's declared encoding or null if no encoding is found.
     */
    public static String getEncoding(InputStream is)
    {
        return EncodingParser.getEncoding(is);
    }

    /**
     * Extract the encoding from an xml document. Note it is essential the the
     * reader is mark-able since it will be marked and reset by the parser.
     * @param r A reader that supports mark.
     * @return The document's declared encoding or null if no encoding is
     *         found.
     */
    public static String getEncoding(Reader r)
    {
        return EncodingParser.getEncoding(r);
    }

    /**
     * Replace the text of all nodes named nodeName, if they currently contain
     * currentText, with the text newText.
     */
    public static void replaceTextRecursively(Document doc, Node node, String nodeName,
                                              String currentText, String newText)
    {
        NodeList children = node.getChildNodes();
        if (children != null) {
            for (int i = 0; i < children.getLength(); i++) {
                Node n = children.item(i);
                if (n.getNodeName() != null && n.getNodeName().equals(nodeName)) {
                    String currStr = n.getTextContent().trim();
                    if (currStr != null && currStr.equals(currentText.trim())) {
                        replaceText(doc, (Element)n, newText);
                    }
                } else {
                    replaceTextRecursively(doc, n, nodeName, currentText, newText);
                }
            }
        }
    }

    /**
     * Replace the text of an element with newText.
     */
    public static void replaceText (Document doc, Element n, String newText)
    {
        NodeList children = n.getChildNodes();
        if (children != null) {
            // The child list is live, so remove from the end to visit every child.
            for (int j = children.getLength() - 1; j >= 0; j--) {
                n.removeChild(children.item(j));
            }
        }
        Node messageNode = doc.createTextNode(newText);
        n.appendChild(messageNode);
    }

    /**
     * Returns whether the input stream starts with an element with the given tag. 
     */
    public static boolean startsWithElement(String tag, InputStream is) throws IOException
    {
        if (tag == null) {
            throw new IllegalArgumentException("Tag cannot be null");
        } else if (is == null) {
            throw new IllegalArgumentException("Input stream cannot be null"); 
        }

        final ElementFinder handler = new ElementFinder(tag);

        try {
            XMLReader reader = XMLReaderFactory.createXMLReader();
            reader.setContentHandler(handler);
            reader.setErrorHandler(handler);
            reader.setEntityResolver(handler);
            reader.parse(new InputSource(is));
        } catch (SAXException e) {
            // Intentionally Ignored. We are only looking for the first element, and will 
            // terminate parsing after looking at it. 
        }

        return handler.fFoundElement;
    }
    
    private static class ElementFinder extends DefaultHandler {
        private boolean fFoundElement = false;
        private final String fElementName;

        private ElementFinder(String elementName) {
            fElementName = elementName;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            if (fElementName.equals(localName)) {
                fFoundElement = true;
            }
            // We only want to parse the first element in this document,
            // so terminate parsing by throwing an exception.
            throw new SAXException("Parsed first element, terminate parsing.");
        }

        @Override
        public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
            // We don't want to load external content from this file, so rather than just 
            // return null, we throw an exception to completely stop parsing (otherwise,
            // the parser will attempt to load the external content, which might not even
            // be well-formed). 
            throw new SAXException("XML should not include external entities. Found '" + systemId + "'.");
        }
    }
}
