/*
 * Wraps JAXP and DOM setup so callers can parse XML into DOM documents, build new documents, run
 * XSLT stylesheets and serialize trees, passing inputs and outputs as loosely typed objects. Every
 * transform gets its factory from newTransformerFactory, which limits external DTD access. Parsing
 * and document creation share one lazily built DocumentBuilder that has external entity resolution
 * turned off. serializeXML maps its arguments through transformSourceFactory and
 * transformResultFactory to JAXP Source and Result objects and then runs an identity transform.
 * The remaining helpers replace text inside a DOM tree, turn file paths into file URLs and report
 * a stream's encoding.
 */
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

import javax.xml.XMLConstants;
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

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLUtils {

    public static final String UTF_8_ENCODING = "utf-8"; //$NON-NLS-1$

    /**
     * Built on first use by getDocBuilder and then reused by every later parse and document
     * creation call; nothing in this class resets it.
     */
    private static DocumentBuilder sDocBuilder = null;

    private XMLUtils() {}

    /**
     * A fresh factory is made on each call, so settings applied to one transformer never carry
     * over to another.
     */
    private static TransformerFactory newTransformerFactory() {
        final TransformerFactory factory = TransformerFactory.newInstance();
        try {
            // Limits the factory's access to external DTDs; an implementation that does not know
            // this attribute throws, and the factory is then returned without it.
            factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, ""); //$NON-NLS-1$
        } catch (final IllegalArgumentException e) {
            // attribute not supported by this implementation
        }
        return factory;
    }
    
    /**
     * Passing a null encoding leaves the transformer's default output encoding in place.
     */
    public static void serializeXML(Object input, Object output) throws Exception {
        serializeXML(input, output, null);
    }
    
    /** Wraps the given templates in an identity-transform stylesheet. */
    public static String modifiedIdentityTransformation(String process) {
        // The process text is spliced in after the identity template, so any template it adds with
        // a more specific match overrides plain copying for those nodes; for example, passing
        // <xsl:template match="comment()"/> gives a stylesheet that copies everything except
        // comments.
        return "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">" +  //$NON-NLS-1$ 
                "<xsl:output method=\"xml\" />" +  //$NON-NLS-1$
                "<xsl:template match=\"@*|node()\">" +  //$NON-NLS-1$ 
                "<xsl:copy>" +  //$NON-NLS-1$ 
                "<xsl:apply-templates select=\"@*|node()\"/>" +  //$NON-NLS-1$
                "</xsl:copy>" +  //$NON-NLS-1$
                "</xsl:template>" +  //$NON-NLS-1$
                process  +
                "</xsl:stylesheet>"; //$NON-NLS-1$
    	
    }

    /**
     * Both arguments are XML text, not paths; the stylesheet is compiled again on each call and
     * the output is collected in memory. A TransformerException from compiling or running is
     * rethrown unchecked as IllegalStateException.
     */
    public static String transform(String xml, String stylesheet) throws IOException {
        final Transformer aTransformer;
        try {
            aTransformer = newTransformerFactory().newTransformer(
                    new StreamSource(new StringReader(stylesheet)));
            final StringWriter result = new StringWriter();
            aTransformer.transform(new StreamSource(new StringReader(xml)),
                    new StreamResult(result));
            return result.toString();
        } catch(final TransformerException e) {
            throw new IllegalStateException(e);
        }
    }
    
    /**
     * The stylesheet is given as text, while the source is read by its absolute path and the
     * output is written straight to the result file.
     */
    public static void transform(File xml, String stylesheet, File result) throws IOException {
        final Transformer aTransformer;
        try {
            aTransformer = newTransformerFactory().newTransformer(
                    new StreamSource(new StringReader(stylesheet)));
            aTransformer.transform(new StreamSource(xml.getAbsolutePath()),
                    new StreamResult(result));
        } catch(final TransformerException e) {
            throw new IllegalStateException(e);
        }
    }
    
    /**
     * Also loads the stylesheet from a file, so relative URIs inside it, such as imports or
     * includes, resolve against that file's location.
     */
    public static void transform(File xml, File stylesheet, File result) throws IOException {
        final Transformer aTransformer;
        try {
            aTransformer = newTransformerFactory().newTransformer(
                    new StreamSource(stylesheet.getAbsolutePath()));
            aTransformer.transform(new StreamSource(xml.getAbsolutePath()),
                    new StreamResult(result));
        } catch(final TransformerException e) {
            throw new IllegalStateException(e);
        }
    }
    
    /***
     * allow input/output to be either of the following types:
     * Document, Element (Node), String (filename), 
     * @throws Exception
     */
    public static void serializeXML(Object input, Object output, String encoding) throws Exception {
        
        // newTransformer with no stylesheet gives an identity transformer, so the input is copied
        // unchanged apart from the output settings below.
        final Transformer t = newTransformerFactory().newTransformer();
        
        t.setOutputProperty(OutputKeys.METHOD, "xml");  //$NON-NLS-1$
        t.setOutputProperty(OutputKeys.INDENT,"yes");   //$NON-NLS-1$
        
        if ( encoding != null )
            t.setOutputProperty(OutputKeys.ENCODING, encoding);
        
        // The doctype is carried over only when the input is a whole Document; its public and
        // system IDs are set as output properties so the transformer writes the DOCTYPE
        // declaration from them.
        if ( input instanceof Document) {
            Document d = (Document) input;
            DocumentType dt = d.getDoctype();
            if ( dt != null ) {
                String systemId = dt.getSystemId();
                String publicId = dt.getPublicId();
                if ( systemId != null )
                    t.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, systemId);
                if ( publicId != null )
                    t.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, publicId);
            }
        }

        Source s = transformSourceFactory(input);
        Result r = transformResultFactory(output);
        
        t.transform(s, r);
        
    }
    
    /**
     * Order matters: an existing Source passes through first, and a String is taken as a system ID
     * (a URI or file name), not as XML text. Any other type, including null, fails every
     * instanceof test and raises a plain Exception.
     */
    public static Source transformSourceFactory(Object sourceObj) throws Exception  {
        
        Source s;
        
        if ( sourceObj instanceof Source )
            s = (Source) sourceObj; // pass-thru
        else if ( sourceObj instanceof String ) 
            s = new StreamSource((String) sourceObj);
        else if ( sourceObj instanceof Node )
            s = new DOMSource((Node) sourceObj);
        else if ( sourceObj instanceof InputSource )
            s = new SAXSource((InputSource) sourceObj);
        else if ( sourceObj instanceof InputStream )
            s = new StreamSource((InputStream) sourceObj);
        else if ( sourceObj instanceof Reader )
            s = new StreamSource((Reader) sourceObj);
        else if ( sourceObj instanceof File)
            s = new StreamSource((File) sourceObj);
        else
            throw new Exception("Unrecognized XSLT Source type"); //$NON-NLS-1$
        
        return s;
        
    }
    
    /**
     * Mirrors transformSourceFactory: a String names the output location as a system ID, a Node
     * receives the result as its children, and an unsupported type or null raises an Exception.
     */
    public static Result transformResultFactory(Object resultObj) throws Exception  {
        
        Result r;
        
        if ( resultObj instanceof Result )
            r =(Result) resultObj;
        else if ( resultObj instanceof String )
            r = new StreamResult((String) resultObj);
        else if ( resultObj instanceof Node )
            r = new DOMResult((Node) resultObj);
        else if ( resultObj instanceof ContentHandler )
            r = new SAXResult((ContentHandler) resultObj); 
        else if ( resultObj instanceof File )
            r = new StreamResult((File) resultObj);
        else if ( resultObj instanceof OutputStream )
            r = new StreamResult((OutputStream) resultObj);
        else if ( resultObj instanceof Writer )
            r = new StreamResult((Writer) resultObj);
        else
            throw new Exception("Unrecognized XSLT Result type");  //$NON-NLS-1$
        
        return r;
        
    }

    /**
     * The root element is created without a namespace and without a doctype.
     */
    public static Document createDocument(String qualifiedName) throws Exception {
        return createDocument("", qualifiedName); //$NON-NLS-1$
    }
    
    public static Document createDocument(String namespaceURI, String qualifiedName) throws Exception {
        return getDOMImpl().createDocument(namespaceURI, qualifiedName, null);
    }

    public static Document createDocument(String namespaceURI, String qualifiedName, DocumentType docType) throws Exception {
        return getDOMImpl().createDocument(namespaceURI, qualifiedName, docType);
    }

    /**
     * The doctype is built first so that it can be passed in and become part of the new document
     * when it is created.
     */
    public static Document createDocument(String namespaceURI, String qualifiedName, String publicId, String systemId) throws Exception {
        DocumentType docType = getDOMImpl().createDocumentType(qualifiedName, publicId, systemId);
        Document doc = getDOMImpl().createDocument(namespaceURI, qualifiedName, docType);
        return doc;
    }

    public static DocumentType createDocumentType(String qualifiedName, String publicId, String systemId) throws Exception {
        return getDOMImpl().createDocumentType(qualifiedName, publicId, systemId);
    }

    /**
     * Turning off both entity features keeps the parser from reading files or URLs that external
     * entity declarations point to.
     */
    private static DocumentBuilder getDocBuilder() throws ParserConfigurationException {
        if(sDocBuilder == null) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // do not resolve external entities in parsed documents
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
            sDocBuilder = factory.newDocumentBuilder();
        }
        
        return sDocBuilder;
    }
    
    private static DOMImplementation getDOMImpl() throws ParserConfigurationException {
        return getDocBuilder().getDOMImplementation();
    }

    /**
     * Uses the shared builder from getDocBuilder, so the entity settings made there apply.
     */
    public static Document parse(Object inputObj) throws SAXException, IOException, ParserConfigurationException {
        return parse(inputObj,getDocBuilder());
    }
    
    /**
     * A String is handed to the builder as a URI, not as XML text. A Reader must first be wrapped
     * in an InputSource, and any other type raises SAXException.
     */
    public static Document parse(Object inputObj, DocumentBuilder db) throws SAXException, IOException, ParserConfigurationException {
        Document doc;
        if ( inputObj instanceof File ) {
        	// A File is read as bytes, so the parser decodes it with the encoding named in the
        	// XML declaration.
        	InputSource is = new InputSource(new FileInputStream((File) inputObj));
            doc = db.parse(is);
        } else if ( inputObj instanceof String )
            doc = db.parse((String) inputObj);
        else if ( inputObj instanceof InputSource )
            doc = db.parse((InputSource) inputObj);
        else if ( inputObj instanceof InputStream )
            doc = db.parse((InputStream) inputObj);
        else
            throw new SAXException("Invalid parser input type");  //$NON-NLS-1$

        return doc;
    }
    

    public static String filePathAsUrl(String path) {
        String scheme, rest = path.substring(0, Math.min(2, path.length()));
        if ( rest.equals("\\\\") || rest.equals("//") )
            scheme = "file:///\\"; //$NON-NLS-1$
        else if ( path.startsWith(":", 1) )                         //$NON-NLS-1$
            scheme = "file:///";                                    //$NON-NLS-1$
        else
            scheme = "file://";                                     //$NON-NLS-1$
        
        return scheme + path;
    }
    
    
    /**
     * Both overloads hand the stream straight to EncodingParser and return its answer unchanged.
     */
    public static String getEncoding(InputStream in) {
        return EncodingParser.getEncoding(in);  
    }
    
    public static String getEncoding(Reader in) {
        return EncodingParser.getEncoding(in);  
    }
    
    public static void replaceTextRecursively(Document doc, Node node, String nodeName,
            String filter, String replaceText) {

        // A node whose name matches gets its content replaced only when its text also matches, and
        // in neither case is it searched further. A node whose name differs is always descended
        // into. So a match nested inside a same-named element with different text is never
        // reached.
        NodeList nodes = node.getChildNodes();
        if (nodes == null) {
            return;
        }

        for (int i = 0; i < nodes.getLength(); i++) {
            Node newNode = nodes.item(i);
            if (newNode.getNodeName() != null && newNode.getNodeName().equals(nodeName)) {
                String text = newNode.getTextContent().trim();
                // Both sides are trimmed before comparing, so an element holding " abc " matches
                // the filter "abc".
                if (text != null && text.equals(filter.trim())) {
                    replaceText(doc, (Element) newNode, replaceText);
                }
            } else {
                replaceTextRecursively(doc, newNode, nodeName, filter, replaceText);
            }
        }
    }

    /**
     * All children, including nested elements, are dropped and replaced by one text node. doc
     * should be ele's owner document, since the DOM rejects appending a node created by another
     * document.
     */
    public static void replaceText(Document doc, Element ele, String text) {

        NodeList children = ele.getChildNodes();
        if (children != null) {
            // the child list is live, so remove from the end
            for (int i = children.getLength() - 1; i >= 0; i--) {
                ele.removeChild(children.item(i));
            }
        }
        ele.appendChild(doc.createTextNode(text));
    }
}
