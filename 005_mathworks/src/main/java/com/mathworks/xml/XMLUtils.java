/*
 * Provides static XML helpers: serializing between many source and result kinds through a JAXP
 * identity transform, creating DOM documents and doctypes, parsing DOM documents from several
 * input kinds, turning file paths into file URLs, reading encodings through EncodingParser, and
 * checking a stream's first element. The DOM creation helpers and parse(Object) share one
 * DocumentBuilder, created lazily and kept in a static field. startsWithElement does not use it;
 * it runs its own namespace-aware SAX reader with the private ElementFinder handler, which ends
 * the parse at the first element.
 */
package com.mathworks.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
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
import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLUtils
{
   /**
    * Set on the first call to getDocBuilder and reused after that by parse(Object) and by every
    * DOM creation helper through getDOMImpl.
    */
   private static DocumentBuilder sDocBuilder = null;

   public static void serializeXML(Object source, Object result) throws Exception { serializeXML(source, result, null); }
   /**
    * A Transformer made without a stylesheet copies its input to its output unchanged, so this
    * method only serializes, as XML with indentation on; a null encoding leaves the transformer's
    * default encoding.
    */
   public static void serializeXML(Object source, Object result, String encoding) throws Exception
   {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(javax.xml.transform.OutputKeys.METHOD, "xml");
      transformer.setOutputProperty(javax.xml.transform.OutputKeys.INDENT, "yes");
      if(encoding!=null) transformer.setOutputProperty(javax.xml.transform.OutputKeys.ENCODING, encoding);
      // Both factories run before transform is called, so an unsupported source or result type
      // throws before any output is written.
      transformer.transform(transformSourceFactory(source), transformResultFactory(result));
   }
   
   /**
    * The checks run in order, so an object that is already a Source is returned as it is. A String
    * is taken as a system ID (a URI to read), not as XML text; null matches no instanceof test and
    * reaches the exception.
    */
   public static Source transformSourceFactory(Object input) throws Exception
   {
      if(input instanceof Source)               return (Source)input;
      if(input instanceof String)               return new StreamSource((String) input);
      if(input instanceof Node)                 return new DOMSource((Node) input);
      if(input instanceof InputSource)          return new SAXSource((InputSource) input);
      if(input instanceof InputStream)          return new StreamSource((InputStream)input);
      if(input instanceof Reader)               return new StreamSource((Reader)input);
      if(input instanceof File)                 return new StreamSource((File)input);
      throw new Exception("Unrecognized XSLT Source type");
   }

   /**
    * Works like transformSourceFactory: a String is a system ID naming where output goes, and a
    * Node receives the result tree under it; null and unknown types throw.
    */
   public static Result transformResultFactory(Object output) throws Exception
   {
      if(output instanceof Result)              return (Result)output;
      if(output instanceof String)              return new StreamResult((String) output);
      if(output instanceof Node)                return new DOMResult((Node) output);
      if(output instanceof ContentHandler)      return new SAXResult((ContentHandler) output);
      if(output instanceof File)                return new StreamResult((File) output);
      if(output instanceof OutputStream)        return new StreamResult((OutputStream) output);
      if(output instanceof Writer)              return new StreamResult((Writer) output);
      throw new Exception("Unrecognized XSLT Result type");
   }

   public static Document createDocument(String qualifiedName) throws Exception
   {
      // Passes an empty namespace URI and no doctype.
      return createDocument("", qualifiedName);
   }

   public static Document createDocument(String namespaceUri, String qualifiedName) throws Exception
   {
      return getDOMImpl().createDocument(namespaceUri, qualifiedName, null);
   }

   public static Document createDocument(String namespaceUri, String qualifiedName, String publicId, String systemId) throws Exception
   {
      // Both getDOMImpl calls return the implementation of the same cached builder, so the doctype
      // is created by the implementation that creates the document it is attached to.
      return getDOMImpl().createDocument(namespaceUri, qualifiedName, getDOMImpl().createDocumentType(qualifiedName, publicId, systemId));
   }

   public static DocumentType createDocumentType(String qualifiedName, String publicId, String systemId) throws Exception
   {
      return getDOMImpl().createDocumentType(qualifiedName, publicId, systemId);
   }

   /**
    * The first call builds a DocumentBuilder from a default DocumentBuilderFactory, which is
    * neither namespace-aware nor validating unless configured otherwise.
    */
   private static DocumentBuilder getDocBuilder() throws ParserConfigurationException
   {
      if (sDocBuilder == null)
      {
         sDocBuilder = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder();
      }

      return sDocBuilder;
   }

   private static DOMImplementation getDOMImpl() throws ParserConfigurationException
   {
      return getDocBuilder().getDOMImplementation();
   }

   public static Document parse(Object input) throws SAXException, IOException, ParserConfigurationException
   {
      return parse(input, getDocBuilder());
   }

   /**
    * A File is opened as a FileInputStream and wrapped in an InputSource; a String is passed to
    * the builder as a URI. Any other type, null included, throws SAXException.
    */
   public static Document parse(Object input, DocumentBuilder builder) throws SAXException, IOException, ParserConfigurationException
   {
      if(input instanceof File)            return builder.parse(new org.xml.sax.InputSource(new java.io.FileInputStream((File) input)));
      if(input instanceof String)          return builder.parse((String) input);
      if(input instanceof InputSource)     return builder.parse((InputSource) input);
      if(input instanceof InputStream)     return builder.parse((InputStream) input);
      throw new SAXException("Invalid parser input type");
   }

   public static String filePathAsUrl(String filename)
   {
      String prepend;
      if(filename.startsWith("\\\\") || filename.startsWith("//")) prepend = "file:///\\";
      // Windows: start the file path with 3 slashes instead of 2
      else if(filename.startsWith(":", 1)) prepend = "file:///";
      // Posix:  start the file path with 2 slashes 
      else prepend = "file://";
      filename = prepend + filename;
      return filename;
   }

   /**
    * Both overloads delegate directly to EncodingParser.
    */
   public static String getEncoding(java.io.InputStream is)
   {
      return EncodingParser.getEncoding(is);
   }

   public static String getEncoding(java.io.Reader is)
   {
      return EncodingParser.getEncoding(is);
   }

    /**
     * Returns whether the input stream starts with an element with the given tag. 
     */
    public static boolean startsWithElement(String tag, InputStream is) throws IOException
    {
        // Rejecting null here gives a clear IllegalArgumentException before any parser is created.
        if (tag == null) {
            throw new IllegalArgumentException("Tag cannot be null");
        } else if (is == null) {
            throw new IllegalArgumentException("Input stream cannot be null"); 
        }

        final ElementFinder handler = new ElementFinder(tag);

        try {
            javax.xml.parsers.SAXParserFactory factory = javax.xml.parsers.SAXParserFactory.newInstance();
            // Namespace awareness makes the reader pass a filled-in localName to startElement;
            // without it localName may be empty and never match the tag.
            factory.setNamespaceAware(true);
            org.xml.sax.XMLReader reader = factory.newSAXParser().getXMLReader();
            // The one handler serves as content handler, error handler and entity resolver, so
            // each of the three can end the parse.
            reader.setContentHandler(handler);
            reader.setErrorHandler(handler);
            reader.setEntityResolver(handler);
            // When the input reaches an element, ElementFinder throws and the parse ends here;
            // malformed input or an external entity before the first element also ends in
            // SAXException, and the method then returns false.
            reader.parse(new InputSource(is));
        } catch (ParserConfigurationException e) {
            // Wrapped so that callers only need to handle IOException.
            throw new IOException(e);
        } catch (SAXException e) {
            // Intentionally Ignored. We are only looking for the first element, and will 
            // terminate parsing after looking at it. 
        }

        // True only when the first element's local name equals the tag, case-sensitively; the
        // prefix is ignored, so the tag "svg" matches "<s:svg>".
        return handler.fFoundElement;
    }
    
    /**
     * Records whether the first element matches. As error handler it keeps DefaultHandler's
     * behaviour: warnings and recoverable errors are ignored, fatal errors are rethrown.
     */
    private static class ElementFinder extends org.xml.sax.helpers.DefaultHandler {
        private boolean fFoundElement = false;
        private final String fElementName;

        private ElementFinder(String elementName) {
            fElementName = elementName;
        }

        @Override
        public void startElement(String uri, String localName, String qName, org.xml.sax.Attributes attributes) throws SAXException {
            // Matches on the local name only, since the reader is namespace-aware.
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
