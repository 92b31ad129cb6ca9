package com.mathworks.toolbox.rptgenxmlcomp.util;

import com.mathworks.comparisons.util.Preconditions;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.util.ComparisonSourceFile;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMErrorHandler;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSParser;
import org.w3c.dom.ls.LSParserFilter;

/**
 * Static helpers for reading XML into DOM Documents and for creating new Documents.
 */
public class XMLMethods{

    /**
     * Default used by the three-argument readXML. createAndConfigureParser throws
     * IllegalArgumentException if the parser cannot accept this class name.
     */
    private static final String DEFAULT_DOCUMENT_CLASS_NAME =
        "org.apache.xerces.dom.DocumentImpl";

    /*
        Private constructor so that this class cannot be instantiated.
     */
    private XMLMethods() {};

    /**
     * Takes a URI and constructs a Document object representation of
     * that file.
     *
     * @param uri
     *    The URI of the file to read.
     * @param schemaLocation
     *    The URI of the schema to validate against, or null for no validation.
     * @param handler
     *    The error handler used to react to errors as the parsing occurs.
     *
     * @return
     *    A Document object representation of the file.
     */
    public static Document readXML(String uri, String schemaLocation,
    DOMErrorHandler handler) {
        // Defaults: no filter, namespace-aware, 2048-byte input buffer. Validation is requested
        // only when schemaLocation is non-null.
        return readXML(uri,
            DEFAULT_DOCUMENT_CLASS_NAME, null, schemaLocation, true, 2048, handler);

    }

    /**
     * Takes a URI and constructs a Document object representation of that file.
     *
     * @param uri
     *    The URI of the file to read.
     * @param documentClassName
     *    Sets the Document implementation that is used for storing the parsing
     *    results.
     * @param filter
     *    An interface which allows the user of LSParsers to filter the nodes
     *    for the document tree as they are being loaded.
     * @param namespaceAware
     *    If true, turns on namespace aware behavior in the parser.
     * @param bufferSize
     *    The size of the input buffer used by the XMLReader.
     * @param handler
     *    The error handler used to react to errors as the parsing occurs.
     *
     * @return
     *    A Document object representation of the file.
     */
    public static Document readXML(String uri, String documentClassName,
        LSParserFilter filter, boolean namespaceAware, int bufferSize,
        DOMErrorHandler handler) {
            // Never validates, because schemaLocation is passed as null.
            return readXML(uri, documentClassName, filter, null, namespaceAware,
                bufferSize, handler);
    }

    public static Document readXML(String uri, String documentClassName,
        LSParserFilter filter, String schemaLocation, boolean namespaceAware,
        int bufferSize, DOMErrorHandler handler) {
        // A new parser is built for every call. In synchronous mode parseURI returns the complete
        // Document, and parse errors go to handler.
        LSParser filerParser = createAndConfigureParser(documentClassName, filter,
            schemaLocation, namespaceAware, bufferSize, handler);
        return filerParser.parseURI(uri);
    }

    /**
     * The stream is closed as soon as parse returns, so parse must have read it fully by then, as
     * the synchronous parsers built here do.
     */
    private static Document parseFileToDocument(ComparisonSourceFile file, LSParser parser,
                                                LSInput input) {
        try {
            try (InputStream stream = file.getInputStream()) {
                input.setByteStream(stream);
                // A null URI leaves the system ID null, so relative references in the document
                // have no base URI to resolve against.
                input.setSystemId(file.getURI() != null ? file.getURI().toString() : null);
                return parser.parse(input);
            }
        } catch (IOException e) {
            // Failures to open or close the stream surface as an unchecked IllegalStateException
            // wrapping the IOException.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Parses the given file with the given parser and returns a Document object
     * representation of that file.
     *
     * @param xmlFile
     *    The ComparisonSourceFile to read.
     * @param parser
     *    The parser used to read the file.
     *
     * @return
     *    A Document object representation of the file.
     */
    public static Document readXML(ComparisonSourceFile xmlFile, LSParser parser) {
        // The caller's parser is used exactly as configured; only the LSInput comes from the DOM
        // implementation looked up here.
        DOMImplementationLS impl = (DOMImplementationLS) getDOMImplementation();
        return parseFileToDocument(xmlFile, parser, impl.createLSInput());
    }


    /**
     * Takes a file and constructs a Document object representation of that file.
     *
     * @param xmlFile
     *    The ComparisonSourceFile to read.
     * @param documentClassName
     *    Sets the Document implementation that is used for storing the parsing
     *    results.
     * @param filter
     *    This interface allows the user of LSParsers to filter the nodes for the
     *    document tree as they are being loaded.
     * @param namespaceAware
     *    If true, turns on namespace aware behavior in the parser.
     * @param bufferSize
     *    The size of the input buffer used by the XMLReader.
     * @param handler
     *    The error handler used to react to errors as the parsing occurs.
     *
     * @return
     *    A Document object representation of the file.
     */
    public static Document readXML(ComparisonSourceFile xmlFile, String documentClassName,
                                   LSParserFilter filter, boolean namespaceAware, int bufferSize,
                                   DOMErrorHandler handler) {
        final DOMImplementationLS impl = (DOMImplementationLS)getDOMImplementation();
        // Never validates, because schemaLocation is passed as null.
        return parseFileToDocument(xmlFile, createAndConfigureParser(documentClassName, filter, null, namespaceAware,
                                                                     bufferSize, handler), impl.createLSInput());
    }

    public static Document createDocument(String namespaceURI, String qualifiedName, DocumentType doctype,
                                          String documentClassName){
        DocumentBuilderFactory factory;
        // The factory is created while the property is set and under the shared lock, and the
        // property is reset before the lock is released.
        synchronized(SystemManager.getInstance()) {
            setSystemProperty();
            factory = DocumentBuilderFactory.newInstance();
            resetSystemProperty();
        }
        // This is an Apache-specific attribute. Under JAXP, a factory that does not recognise it
        // throws IllegalArgumentException.
        factory.setAttribute("http://apache.org/xml/properties/dom/document-class-name", documentClassName);
        try{
            return factory.newDocumentBuilder().getDOMImplementation().createDocument(namespaceURI, qualifiedName, doctype);
        }catch(ParserConfigurationException ex){
            // A configuration failure becomes an unchecked RuntimeException whose message names
            // qualifiedName.
            throw new RuntimeException(LocalFormatter.format("exception.failedtocreatedocument",qualifiedName));
        }
    }

    /**
     * Creates an LSParser configured with the given parameters. If schemaLocation
     * is null the parser does not validate; otherwise it validates against the
     * XML Schema at schemaLocation.
     *
     * @param documentClassName
     *    The Document class this parser uses as it's document type.
     * @param filter
     *    A filter to use for tracking the nodes used from this parser.
     * @param schemaLocation
     *    The URI of the schema to use for validation, or null.
     * @param namespaceAware
     *    If true, turns on namespace aware behavior in the parser.
     * @param bufferSize
     *    The size of the input buffer used by the XMLReader.
     * @param errorHandler
     *    This error handler to use when this parser encounters an error.
     *
     * @return
     *    An LSParser that is configured using the given parameters.
     */
    public static LSParser createAndConfigureParser(String documentClassName, LSParserFilter filter,
                                                    String schemaLocation, boolean namespaceAware, int bufferSize,
                                                    DOMErrorHandler errorHandler) {
        // errorHandler is required even though applying it to the configuration below is optional.
        Preconditions.checkNotNull("errorHandler", errorHandler);

        DOMImplementationLS impl = (DOMImplementationLS) getDOMImplementation();

        // Synchronous mode means parse and parseURI return only after the whole document has been
        // built.
        LSParser parser = impl.createLSParser(DOMImplementationLS.MODE_SYNCHRONOUS, null);
        DOMConfiguration config = parser.getDomConfig();

        // The standard DOM parameters are applied only where the implementation accepts them and
        // are otherwise skipped silently. The Apache-specific settings further down are mandatory
        // and throw if rejected.
        if (config.canSetParameter("comments", false)) {
            config.setParameter("comments", false);
        }
        if (config.canSetParameter("element-content-whitespace", false)) {
            config.setParameter("element-content-whitespace", false);
        }
        if (config.canSetParameter("namespaces", namespaceAware)) {
            config.setParameter("namespaces", namespaceAware);
        }

        boolean validate;
        // Without a schema, validation is turned off. With one, XML Schema validation against
        // schemaLocation is requested.
        if (schemaLocation == null) {
            validate = false;
            if (config.canSetParameter("validate", validate)) {
                config.setParameter("validate", validate);
            }
        } else {
            validate = true;
            if (config.canSetParameter("validate", validate)) {
                config.setParameter("validate", validate);
            }
            if (config.canSetParameter("schema-type", "http://www.w3.org/2001/XMLSchema")) {
                config.setParameter("schema-type", "http://www.w3.org/2001/XMLSchema");
            }
            if (config.canSetParameter("schema-location", schemaLocation)) {
                config.setParameter("schema-location", schemaLocation);
            }
        }

        // Nodes are built eagerly instead of on first access; a parser that cannot switch this off
        // is rejected.
        if (config.canSetParameter("http://apache.org/xml/features/dom/defer-node-expansion", false)) {
            config.setParameter("http://apache.org/xml/features/dom/defer-node-expansion", false);
        } else {
            throw new IllegalArgumentException(LocalFormatter.format("exception.featurenotsupported", "http://apache.org/xml/features/dom/defer-node-expansion"));
        }

        // External DTDs are not fetched for non-validating parses; a parser that cannot switch
        // this off is rejected.
        if (config.canSetParameter("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)) {
            config.setParameter("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } else {
            throw new IllegalArgumentException(LocalFormatter.format("exception.featurenotsupported", "http://apache.org/xml/features/nonvalidating/load-external-dtd"));
        }

        // Do not resolve external entities
        if (config.canSetParameter("http://xml.org/sax/features/external-general-entities", false)) {
            config.setParameter("http://xml.org/sax/features/external-general-entities", false);
        }
        if (config.canSetParameter("http://xml.org/sax/features/external-parameter-entities", false)) {
            config.setParameter("http://xml.org/sax/features/external-parameter-entities", false);
        }

        // A parser that cannot use the requested Document class is rejected, not returned
        // half-configured.
        if (config.canSetParameter("http://apache.org/xml/properties/dom/document-class-name", documentClassName)) {
            config.setParameter("http://apache.org/xml/properties/dom/document-class-name", documentClassName);
        } else {
            throw new IllegalArgumentException(LocalFormatter.format("exception.propertynotsupported", "http://apache.org/xml/properties/dom/document-class-name"));
        }

        // bufferSize is passed through unchecked; a value the parser refuses causes
        // IllegalArgumentException.
        if (config.canSetParameter("http://apache.org/xml/properties/input-buffer-size", bufferSize)) {
            config.setParameter("http://apache.org/xml/properties/input-buffer-size", bufferSize);
        } else {
            throw new IllegalArgumentException(LocalFormatter.format("exception.propertynotsupported", "http://apache.org/xml/properties/input-buffer-size"));
        }

        if (config.canSetParameter("error-handler", errorHandler)) {
            config.setParameter("error-handler", errorHandler);
        }

        // With a null filter the parser keeps its default of no filter.
        if (filter != null) {
            parser.setFilter(filter);
        }
        return parser;
    }

    /**
     * This method provides the caller access to an implementation of a DOMImplementation that
     * conforms to the LS-Loading and LS-Saving extensions of the DOM Level 3 specifications.
     *
     * @return
     *   A DOMImplementation supporting "XML 1.0 LS".
     * @exception java.lang.IllegalStateException
     *   If there is any problem in getting an instance of a DOMImplementation which supports
     *   the expected features from applications using LSParsers and LSSerializers.
     */
    private static DOMImplementation getDOMImplementation() {
        // Under the same SystemManager lock as SaxonXPathMethods, the DOM source-list property is
        // set, the registry is queried and the property is reset, so these lookups run one at a
        // time.
        final DOMImplementation domImpl;
        try {
            synchronized(SystemManager.getInstance()) {
                setSystemProperty();
                // Per the DOM registry contract, this is null if no registered source supports
                // "XML 1.0 LS". Callers cast the result without checking.
                domImpl = DOMImplementationRegistry.newInstance().getDOMImplementation("XML 1.0 LS");
                resetSystemProperty();
            }
        } catch(ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return domImpl;
    }

    private static void setSystemProperty() {
        SystemManager.getInstance().setSystemProperty(
            "org.w3c.dom.DOMImplementationSourceList",
            "org.apache.xerces.dom.DOMImplementationSourceImpl");
    }

    private static void resetSystemProperty() {
        SystemManager.getInstance().resetSystemProperty(
            "org.w3c.dom.DOMImplementationSourceList");
    }
}
