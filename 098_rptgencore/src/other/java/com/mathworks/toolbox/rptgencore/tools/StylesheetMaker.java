package com.mathworks.toolbox.rptgencore.tools;

import com.mathworks.toolbox.rptgencore.GenerationDisplayClient;
import com.mathworks.toolbox.rptgencore.ooxwriter.StyledReportTemplate;
import com.mathworks.toolbox.rptgencore.ooxwriter.StyledReportWriter;
import com.mathworks.toolbox.rptgencore.ooxwriter.TemplateInfo;
import com.mathworks.util.FileUtils;
import com.mathworks.xml.XMLUtils;

import java.io.File;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * The StylesheetMaker class allows you to create a new stylesheet driver,
 * parse it, and save it to a stylesheet registry file.
 */
public class StylesheetMaker {
    public static final String FILE_EXT_SS = ".rgs";
    public static final String FILE_EXT_ST = ".dotx";

    public static final String ELEMENT_REGISTRY = "stylesheet_registry";
    private static final String ELEMENT_REGISTRY_V1 = "registry";

    public static final String ELEMENT_STYLESHEET = "stylesheet";
    public static final String ATT_TRANSFORMTYPE = "transformtype";
    public static final String ATT_ID = "id";

    protected static final String ATT_XMLNS = "xmlns:";

    public static final String ELEMENT_NAME = "name";
    public static final String ELEMENT_DESC = "description";
    public static final String ELEMENT_FILE = "filename";
    public static final String ELEMENT_CODE = "xsl_code";

    // V1 compatibility elements:
    private static final String ELEMENT_CODE_V1 = "variables";
    private static final String ELEMENT_ID_V1 = "ID";

    public static final String ELEMENT_VARIABLE = "xsl:variable";
    public static final String ELEMENT_PARAM = "xsl:param";
    protected static final String ELEMENT_ATTRIBUTE = "xsl:attribute";
    protected static final String ELEMENT_ATTRIBUTESET = "xsl:attribute-set";
    public static final String ELEMENT_IMPORT = "xsl:import";

    public static final String ELEMENT_TITLEPAGE = "titlepage";

    public static final String NAMESPACE_XSL = "http://www.w3.org/1999/XSL/Transform";

    // This namespace is required by DocBook stylesheets:
    public static final String NAMESPACE_TEMPLATE = "http://nwalsh.com/docbook/xsl/template/1.0";

    // Required for EXSLT extensions
    public static final String NAMESPACE_EXSL = "http://exslt.org/common";

    public static final String KEYWORD_MLROOT = "$matlabroot";
    public static final String KEYWORD_APPROOT = "$approot";

    private static final String ELEMENT_TEMP_DOC = "temp";

    private String fID;
    private String fTransformType;
    private String fName;
    private String fDescription;
    private String fFilename;
    protected Element fCodeElement;
    private NodeList fTitlepages;
    private File fRegistryFile;

    private boolean fV1 = false;

    public static final String TT_DSSSL = "dsssl";
    public static final String TT_DSSSLHTML = "dssslhtml";
    public static final String TT_DOTX = "dotx";

    /*
     * Constructs an empty StylesheetMaker with the specified ID.
     */
    public StylesheetMaker(String thisID) {
        fID = thisID;
    }

    /*
     * Constructs a new StylesheetMaker and extracts XML for the stylsheet
     * ID from a specified array of stylesheet files.
     * @param thisID is the ID to search for
     * @param thisRegistries is the array of XML files to search
     * @param registryService is not used
     */
    public StylesheetMaker(
        String thisID,
        String[] thisRegistries,
        String registryService
        ) throws Exception {

        this(thisID, thisRegistries);
    }

    /*
     * Constructs a new StylesheetMaker and extracts XML from a specified file.
     * @param thisID is the stylesheet ID to extract from filename.  
     * @param filename is the XML file to parse
     */
    public StylesheetMaker(String thisID, String filename) throws Exception {
        this(thisID, new String[] {filename});

        // If thisID is unknown and we are looking at an .rgs file,
        // That means it is just a stylesheet "file", not an entry in a registry
        // of stylesheets.  So use the file name without extension as the ID:
        if ((thisID == null) && filename.endsWith(FILE_EXT_SS)) {
            String id = getRegistry().getName();
            id = id.substring(0, id.length()-FILE_EXT_SS.length());
            setID(id);
        }
    }

    /*
     * Constructs a new StylesheetMaker and extracts XML from the specified files.
     * @param thisID is the stylesheet ID to extract
     * @param thisRegistries is the array of XML files to search
     */
    public StylesheetMaker(
        String thisID, 
        String[] thisRegistries
        ) throws Exception {

        if (thisRegistries[0].endsWith(FILE_EXT_ST)) {
            File aRegistryFile = new File(FileUtils.getLocalizedFilename(thisRegistries[0]));
            try {
                try {
                    setStyliserTemplateProperties(aRegistryFile);
                } catch (Exception ex) {
                    GenerationDisplayClient.staticAddMessage(
                        "Could not read template file '"
                        + aRegistryFile + "'", 
                        2
                        );
                    GenerationDisplayClient.staticAddMessage(
                        ex.getMessage(), 4
                        );
                }
            } catch (Throwable t) {
            }
        } else {

            // Instantiate an XML document builder
            DocumentBuilderFactory builderFactory =
                DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder;

            documentBuilder = builderFactory.newDocumentBuilder();

            File aRegistryFile = null; // Current file we are working upon.
            Document aRegistryDoc = null; // DOM parsed from aRegistry
            Element aStylesheetElement = null; // Element containing stylesheet ID

            // For each of the registries, find and return the thisID stylesheetID
            // If it returns a element != null, exit the loop
            for (int i = 0; i < thisRegistries.length; i++) {
                aRegistryFile = new File(FileUtils.getLocalizedFilename(thisRegistries[i]));
                try {
                    aRegistryDoc = documentBuilder.parse(aRegistryFile);
                } catch (Exception ex) {
                    GenerationDisplayClient.staticAddMessage(
                        "Could not parse file '" + thisRegistries[i] + "'", 
                        2
                        );
                    GenerationDisplayClient.staticAddMessage(
                        ex.getMessage(), 4
                        );
                    if (aRegistryDoc == null) {
                        continue;
                    }
                }
                aStylesheetElement = findStylesheetRegistryElement(aRegistryDoc, thisID);
                if (aStylesheetElement != null) {
                    break;
                }
            }

            // If no registry contains thisID, throw an exception,
            // otherwise set the Stylesheet to the registryElement.
            if (aStylesheetElement == null) {
                throw new Exception("Could not find stylesheet ID " + "'" + thisID + "'");
            } else {
                fRegistryFile = aRegistryFile;
            }

            setStylesheetElement(aStylesheetElement);
        }
    }

    /**
     * Constructs a StylesheetMaker from an existing Element.
     */
    public StylesheetMaker(Element thisStylesheet) throws Exception {
        setStylesheetElement(thisStylesheet);
    }

    /**
     * Sets member properties from the content of the XML stylesheetElement
     */
    private void setStylesheetElement(Element stylesheetElement) {

        fID = stylesheetElement.getAttribute(ATT_ID);
        fTransformType = stylesheetElement.getAttribute(ATT_TRANSFORMTYPE);

        Node aChildNode;
        Element aChildElement;
        aChildNode = stylesheetElement.getFirstChild();

        while (aChildNode != null) {
            if (aChildNode instanceof Element) {

                aChildElement = (Element) aChildNode;
                String aTag = aChildElement.getTagName();

                if (aTag.equals(ELEMENT_NAME))
                    setDisplayName(RgXmlUtils.getNodeText(aChildNode));
                else if (aTag.equals(ELEMENT_DESC))
                    setDescription(RgXmlUtils.getNodeText(aChildNode));
                else if (aTag.equals(ELEMENT_FILE))
                    setFilename(RgXmlUtils.getNodeText(aChildNode));
                else if (aTag.equals(ELEMENT_CODE))
                    setCode((Element) aChildNode);

                // v1 compatibility stuff:
                else if (aTag.equals(ELEMENT_ID_V1)) {
                    setV1(true);
                    setID(RgXmlUtils.getNodeText(aChildNode));
                } else if (aTag.equals("validformats")) {
                    // Do nothing
                } else if (aTag.equals("fileref")) {
                    String tempTransform = RgXmlUtils.getNodeText(aChildNode);
                    if (tempTransform.equalsIgnoreCase("print")) {
                        setTransformType(TT_DSSSL);
                        setFilename("$matlabroot/sys/jade/docbook/print/docbook.html");
                    } else if (tempTransform.equalsIgnoreCase("html")) {
                        setTransformType(TT_DSSSLHTML);
                        setFilename("$matlabroot/sys/jade/docbook/html/docbook.html");
                    } else {
                        setTransformType("");
                    }
                } else if (aTag.equals(ELEMENT_CODE_V1))
                    setCode((Element) aChildNode);

            }
            aChildNode = aChildNode.getNextSibling();
        }

        // Cache titlepage elements once:
        fTitlepages = stylesheetElement.getElementsByTagName("t:titlepage");
    }

    private void setStyliserTemplateProperties(File registryFile) throws Exception {
        StyledReportWriter styliser = new StyledReportWriter();
        TemplateInfo ti = styliser.getTemplateInfo(registryFile.getAbsolutePath());
        String filename = registryFile.getName();
        fID = filename.substring(0, filename.indexOf('.'));
        fTransformType = TT_DOTX;
        setDisplayName(ti.getDisplayName());
        setDescription(ti.getDescription());
        setRegistry(registryFile.getCanonicalPath());
    }

    /**
     * Returns the stylesheet ID.
     */
    public String getID() {
        return fID;
    }

    /**
     * Sets the stylesheet ID.
     */

    public void setID(String thisID) {
        fID = thisID;
    }

    /**
     * Returns the stylesheet transform type.
     */
    public String getTransformType() {
        return fTransformType;
    }

    /**
     * Sets the transform type attribute.
     */
    public void setTransformType(String thisTransformType) {
        fTransformType = thisTransformType;
        if (TT_DSSSL.equals(thisTransformType)
                || TT_DSSSLHTML.equals(thisTransformType)) {
            setV1(true);
        }
    }

    /**
     * Returns the stylesheet name.
     */
    public String getDisplayName() {
        return fName;
    }

    /**
     * Sets the stylesheet name.
     */
    public void setDisplayName(String thisName) {
        fName = thisName;
    }

    /**
     * Returns the stylesheet description.
     */
    public String getDescription() {
        return fDescription;
    }

    /**
     * Sets the stylesheet description.
     */
    public void setDescription(String thisDescription) {
        fDescription = thisDescription;
    }

    /**
     * Return true if this stylesheet is from a V1 registry.
     */
    protected boolean getV1() {
        return fV1;
    }

    /**
     * Set the V1 flag, used to determine whether writing code to the driver
     * stylesheet.
     */
    protected void setV1(boolean isV1) {
        fV1 = isV1;
    }

    /**
     * Returns the stylesheet filename.
     */
    public String getFilename() {
        return fFilename;
    }
    
    /**
     * Returns the resolved filename.
     */
    public String getResolvedFilename() {
       if (fFilename.startsWith(KEYWORD_MLROOT)) {
          return RgXmlUtils.getAppRoot() + fFilename.substring(KEYWORD_MLROOT.length());
       } else if (fFilename.startsWith(KEYWORD_APPROOT)) {
          return RgXmlUtils.getAppRoot() + fFilename.substring(KEYWORD_APPROOT.length());
       } else {
          return fFilename;
       }
    }
    
    /**
     * Returns the stylesheet filename in URL form.
     */
    public String getFilenameURL() {
       if (fFilename.startsWith(KEYWORD_MLROOT)) {
          return RgXmlUtils.file2urn(RgXmlUtils.getAppRoot() + fFilename.substring(KEYWORD_MLROOT.length()));
       } else if (fFilename.startsWith(KEYWORD_APPROOT)) {
          return RgXmlUtils.file2urn(RgXmlUtils.getAppRoot() + fFilename.substring(KEYWORD_APPROOT.length()));
       } else {
          return fFilename;
       }
    }

    /**
     * Sets the stylesheet filename. Filenames come from <filename> elements in
     * the input file. It is either a URN to the actual file, or of the form
     * "$MATLABROOT/..." Use getResolvedFilename() to get MATLAB/Application's
     * ROOT filename.
     */
    public void setFilename(String thisFilename) {
        fFilename = thisFilename;
    }

    /**
     * Returns the registry file.
     */
    public File getRegistry() {
        return fRegistryFile;
    }

    /**
     * Sets the registry file.
     */
    public void setRegistry(File thisRegistryFile) {
        fRegistryFile = thisRegistryFile;
    }

    /**
     * Sets the registry file from a String
     */
    public void setRegistry(String thisRegistryFilename) {
        // An empty or null name clears the registry file
        if ((thisRegistryFilename == null)
                || (thisRegistryFilename.length() == 0))
            fRegistryFile = null;
        else
            setRegistry(new File(thisRegistryFilename));
    }

    /**
     * Returns the XSL code element for the stylesheet.
     */
    public Element getCode() throws Exception {

        // the following call will create fCodeElement if it does not exist:
        getCodeOwner();
        return fCodeElement;
    }

    /**
     * Sets the XSL code element.
     */
    public void setCode(Element codeElement) {
        fCodeElement = codeElement;
    }

    /**
     * Returns the titlepage elements for the stylesheet.
     */
    public NodeList getTitlepages() {
        return fTitlepages;
    }

    /**
     * Returns the imported stylesheet files by looking for xsl:import tags.
     */
    public String[] getImports() {
        if (fCodeElement == null) return null;
        
        NodeList importList = fCodeElement.getElementsByTagName("xsl:import");
        String[] imports = new String[importList.getLength()];
        for (int i = 0; i < imports.length; i++) {
            imports[i] = ((Element)importList.item(i)).getAttribute("href");
        }

        return imports;
    }
    
    /**
     * Add a new xsl:import element to the stylesheet code.
     */    
    public Element addImport(String importFilename) throws Exception {
        Document doc = getCodeOwner();
        
        // Create a new <xsl:import> element with the specified filename:
        Element importElement = doc.createElement("xsl:import");
        importElement.setAttribute("href", importFilename);
        // The new import goes after any existing imports and before all other code children.
        Node before = fCodeElement.getFirstChild();
        while (before != null && (!(before instanceof Element) || ELEMENT_IMPORT.equals(before.getNodeName())))
            before = before.getNextSibling();
        fCodeElement.insertBefore(importElement, before);
        return importElement;
    }
    
    /**
     * Removes an imported stylesheet from this stylesheet.
     * @param importFilename filename of imported stylesheet to be removed.
     * @return The removed import element, or null if none matched.
     */
    public Element removeImport(String importFilename) {
        if (fCodeElement == null) return null;
        
        Element importElement = null;
        
        // Find the <xsl:import> element whose filename matches that passed in, and delete it:
        NodeList importList = fCodeElement.getElementsByTagName("xsl:import");        
        for (int i = 0; i < importList.getLength(); i++) {
            importElement = (Element)importList.item(i);
            if (importFilename.equalsIgnoreCase(importElement.getAttribute("href"))) {
                // Delete the import element:
                importElement.getParentNode().removeChild(importElement);
                return importElement;
            }
        }
        
        // Couldn't find the specified import file... do nothing.
        return null;
    }

    /**
     * Add an xsl template
     * @param match value for the "match" attribute
     * @param name  value for the "name" attribute
     * @param mode value for the "mode" attribute
     * @return The created element.
     */    
    public Element addTemplate(String match, String name, String mode ) throws Exception {
        Document doc = getCodeOwner();

        // Create a new <xsl:template> element:
        Element templateElement = doc.createElement("xsl:template");
        getCode().appendChild(templateElement);
        if (null != match) {
            templateElement.setAttribute("match", match); 
        }
        if (null != name) {
            templateElement.setAttribute("name", name); 
        }
        if (null != mode) {
            templateElement.setAttribute("mode", mode); 
        }
        return templateElement;
    }

    /**
     * Removes a stylesheet parameter from this stylesheet.
     * @param paramName Name of parameter to delete.
     * @return Element of deleted parameter.
     */
    public Element removeParameter(String paramName) {
        Element param = getParameterElement(paramName);

        // Find the <xsl:param> element whose name matches that passed in, and
        // delete it:
        if (param != null) param.getParentNode().removeChild(param);

        return param;
    }

    /**
     * Sets a parameter in the stylesheet. Modifies an existing <xsl:variable>
     * element with a new value, or creators a new one if none exist. The
     * Variable stores the new parameter value in its child Text node.
     */
    public Element setParameter(String parameterName, String parameterValue)
            throws Exception {
        Element parameter = getParameterElement(parameterName);
        if (parameter == null) parameter = makeParameterElement(parameterName);

        setParameter(parameter, parameterValue);
        return parameter;
    }

    /**
     * Creates and places a Parameter element based on just a name.
     */
    private Element makeParameterElement(String parameterName) throws Exception {
        Element parameter;

        // Create the parameter:
        Document doc = getCodeOwner();

        parameter = doc.createElement(ELEMENT_VARIABLE);
        fCodeElement.appendChild(parameter);

        parameter.setAttribute("name", parameterName);
        return parameter;
    }

    /**
     * Sets an existing parameter to a new value. Creates the appropriate child
     * Text nodes, removing old child nodes.
     */
    public static void setParameter(Element parameter, String parameterValue) {
        RgXmlUtils.removeAllChildren(parameter);

        if (parameter.hasAttribute("select")) {
            parameter.setAttribute("select", parameterValue);
        } else {
            parameter.appendChild(parameter.getOwnerDocument()
                    .createTextNode(parameterValue));
            parameter.removeAttribute("select");
        }
    }

    /**
     * Sets a parameter in the stylesheet, as a boolean value. Modifies an
     * existing <xsl:variable> element with a new value, or creators a new one
     * if none exist. The Variable stores the new parameter value in its child
     * Text node.
     */
    public Element setParameter(String parameterName, boolean parameterValue)
            throws Exception {
        Element parameter = getParameterElement(parameterName);
        if (parameter == null) parameter = makeParameterElement(parameterName);

        setParameter(parameter, Boolean.valueOf(parameterValue));
        return parameter;
    }

    /**
     * Sets an existing parameter to a new value. Creates the appropriate child Text
     * node, removing old child nodes.
     */
    public static void setParameter(Element parameter, Boolean parameterValue) {

        RgXmlUtils.removeAllChildren(parameter);
        parameter.removeAttribute("select");

        if (parameterValue.booleanValue())
            parameter.appendChild(parameter.getOwnerDocument()
                    .createTextNode("true"));
        else
            parameter.appendChild(parameter.getOwnerDocument()
                    .createTextNode("false"));
    }

    /**
     * Sets a parameter in the stylesheet, using a DOM Node for its value.
     * Modifies an existing <xsl:variable> element with a new value, or creators 
     * a new one if none exist. The Variable stores the new parameter value in 
     * its child node.
     */
    public Element setParameter(String parameterName, Node parameterValue)
            throws Exception {
        Element parameter = getParameterElement(parameterName);
        if (parameter == null) parameter = makeParameterElement(parameterName);

        setParameter(parameter, parameterValue);
        return parameter;
    }

    /**
     * Sets an existing parameter to a new value. Creates the appropriate child
     * Node, removing old child nodes.
     */
    public static void setParameter(
        Element parameter, 
        Node parameterValue
        ) throws Exception {

        Document paramOwner = parameter.getOwnerDocument();

        parameter.removeAttribute("select");
        RgXmlUtils.removeAllChildren(parameter);

        if (parameterValue.getOwnerDocument() == paramOwner) {
            parameter.appendChild(parameterValue);

        } else {
            parameter.appendChild(paramOwner.importNode(parameterValue, true));
        }
    }

    /**
     * finds a parameter element with the given name.
     */
    public Element getParameterElement(String parameterName) {

        if (fCodeElement == null) return null;

        Element parameter;
        Node child;

        child = fCodeElement.getFirstChild();

        while (child != null) {
            if (child instanceof Element) {
                parameter = (Element) child;
                if (parameterName.equals(parameter.getAttribute("name"))) { return parameter; }
            }
            child = child.getNextSibling();
        }

        return null;
    }

    /**
     * Return parameter name for a given parameter element
     */
    public static String getParameterName(Node paramElem) {

        // Safety:
        if (!(paramElem instanceof Element)) return null;

        Element paramElement = (Element) paramElem;

        String paramName = paramElement.getAttribute("name");
        if ((paramName == null) || (paramName.length() == 0))
            paramName = "[[unnamed]]";

        return paramName;
    }

    /**
     * Set parameter name for a given parameter element
     */
    public static void setParameterName(Node paramElem, String newName) {

        // Safety:
        if (!(paramElem instanceof Element)) return;

        Element paramElement = (Element) paramElem;
        paramElement.setAttribute("name", newName);
    }

    /**
     * Get the value of an xsl:parameter as either a String or a DOM Node. This
     * method requires that the passed element is a parameter ("xsl:param")
     * element.
     */
    public Object getParameter(String paramName) {
        return getParameter(getParameterElement(paramName));
    }

    /**
     * Get the value of an xsl:parameter as either a String or a DOM Node. This
     * method requires that the passed element is a parameter ("xsl:param")
     * element.
     */
    public static Object getParameter(Element thisParameter) {
        if (thisParameter == null) return null;

        String paramSelect = thisParameter.getAttribute("select");
        if ((paramSelect != null) && (paramSelect.length() != 0)) { return paramSelect; }

        // Collapse all Text nodes in the parameter tree (so that they combined
        // into a single node)
        thisParameter.normalize();
        NodeList paramChildren = thisParameter.getChildNodes();
        int numChildren = paramChildren.getLength();

        Node theChild;

        // If we have a single node under the parameter, let's extract it.
        // If we have more than one node, convert the parameter into a
        // DocumentFragment.
        // If we have no node or some other problem, return an empty string.

        if (numChildren == 1) {
            theChild = paramChildren.item(0);

            if (theChild instanceof Text)
                return ((Text) theChild).getData();
            else
                try {
                    return makeTempDoc(thisParameter).importNode(theChild,
                            true);
                } catch (Exception ex) {
                    return ex.getLocalizedMessage();
                }

        } else {
            if (numChildren == 0) { return ""; }
            // Collapse multiple nodes into a single document fragment:
            try {
                Document tempDoc = makeTempDoc(thisParameter);
                DocumentFragment df = tempDoc.createDocumentFragment();

                for (int i = 0; i < numChildren; i++)
                    df.appendChild(tempDoc.importNode(paramChildren.item(i),
                            true));

                return df;
            } catch (Exception ex) {
                return ex.getLocalizedMessage();
            }
        }
    }

    /**
     * Return the parameter value as a String. This returns the same results as
     * getParameter without the parameter value being a a Document fragment.
     * That is, when a parameter is a DOM Node object, its value will be
     * rendered.
     */
    public String getParameterAsString(String paramName) throws Exception {
        return getParameterAsString(getParameterElement(paramName));
    }

    /**
     * Return the parameter value as a String. This returns the same results as
     * getParameter without the parameter value being a a Document fragment.
     * That is, when a parameter is a DOM Node object, its value will be
     * rendered.
     */
    public static String getParameterAsString(Element parameter) {
        if (parameter == null) return "";

        Object param = getParameter(parameter);
        if (param == null)
            return "";
        else if (param instanceof String)
            return (String) param;
        else if (param instanceof Node) {
            try {
                return previewParameterValue((Node) param);
            } catch (Exception ex) {
                return "[[node]]";
            }
        } else
            return param.toString();
    }

    /**
     * Returns a String representation of the passed DOM Node.
     */
    private static String previewParameterValue(Node parameterValue)
            throws Exception {
        Document paramDoc = parameterValue.getOwnerDocument();
        paramDoc.getDocumentElement().appendChild(parameterValue);
        return extractTempDocContent(paramDoc);
    }

    /**
     * Get a parameter a a boolean.
     */
    public boolean getParameterAsBoolean(String paramName) throws Exception {
        return getParameterAsBoolean(getParameterElement(paramName));
    }

    /**
     * Get a parameter a a boolean.
     */
    public static boolean getParameterAsBoolean(Element parameter)
            throws Exception {
        String value = getParameterAsString(parameter);
        return (value.equals("1") || value.equals("true"));
    }

    /**
     * Renders the text version of a parameter.
     */
    public String previewParameter(String paramName) throws Exception {
        return previewParameter(getParameterElement(paramName));
    }

    /**
     * Renders the text version of a parameter.
     */
    public static String previewParameter(Node parameter) throws Exception {
        if (parameter == null) { return null; }

        Document tempDoc = makeTempDoc(parameter);
        tempDoc.getDocumentElement().appendChild(
                tempDoc.importNode(parameter, true));

        return extractTempDocContent(tempDoc);
    }

    /**
     * Return a document with a "temp" root node, for use with previewParameter
     */
    protected static Document makeTempDoc(Node contextNode) throws Exception {
        Document tempDoc = XMLUtils.createDocument(ELEMENT_TEMP_DOC);
        Element tempRoot = tempDoc.getDocumentElement();

        // Copy all xmlns: namespace declarations to tempRoot so that
        // parameterNode appears in namespace-context
        if ((contextNode != null) && contextNode instanceof Element) {
            NamedNodeMap attOfRootParent = contextNode.getAttributes();
            for (int i = 0; i < attOfRootParent.getLength(); i++) {
                Node attNode = attOfRootParent.item(i);
                if (attNode instanceof Attr) {
                    String name = ((Attr) attNode).getName();
                    if (name.startsWith(ATT_XMLNS))
                        tempRoot.setAttribute(name, ((Attr) attNode)
                                .getValue());
                }
            }
        }

        // Add attributes for default XSL & XSL-FO namespaces:
        tempRoot.setAttribute("xmlns:xsl", NAMESPACE_XSL);
        tempRoot.setAttribute("xmlns:fo",
                "http://www.w3.org/1999/XSL/Format");

        return tempDoc;
    }

    /**
     * Return content from the "<temp>" node in a Document
     */
    protected static String extractTempDocContent(Document tempDoc)
            throws Exception {

        String docStr = serializeNode(tempDoc);
        int contentStart = docStr.indexOf(">",
                docStr.indexOf("<" + ELEMENT_TEMP_DOC)) + 1;
        int contentEnd = docStr.lastIndexOf("</" + ELEMENT_TEMP_DOC + ">");
        if (contentEnd < contentStart)
            return "";
        else
            return docStr.substring(contentStart, contentEnd).trim();
    }

    /**
     * Add a node from another DOM structure to the <xsl:code> node in this
     * stylesheetMaker. Clones theDOM node if it's from anywhere other than the
     * existing <xsl:code>. If the <xsl:code> does not exist, creates it.
     */
    public Node addCode(Node newNode) throws Exception {
        // Create the code element if it does not exist:
        Document codeOwner = getCodeOwner();

        if (newNode.getParentNode() != fCodeElement) {
            // Check if existing node is from another document
            if (newNode.getOwnerDocument() == codeOwner) {
                // Check for existing parent of template
                if (newNode.getParentNode() != null) {
                    // Clone the old node
                    newNode = newNode.cloneNode(true);
                }
                fCodeElement.appendChild(newNode);
            } else {
                // import from other document
                newNode = codeOwner.importNode(newNode, true);
                fCodeElement.appendChild(newNode);
            }
        }
        return newNode;
    }

    /*
     * Returns the XSLT driver file as a valid temp file
     */
    public Source makeXSLTSource() throws Exception {

        // Use XMLUtils tool to write 'document' to a temp file
        Document doc = makeDriverFile();
        File driverFile = File.createTempFile("rptdriver", ".xsl");
        String url = RgXmlUtils.file2urn(driverFile.getAbsolutePath());
        XMLUtils.serializeXML(doc, url);

        return new StreamSource(url);
    }

    /**
     * Returns the XSLT driver file as a string.
     */
    public String previewDriverFile() throws Exception {
        if (getV1()) { return null; }

        return serializeNode(makeDriverFile());
    }

    private static String serializeNode(Node docOrNode) throws Exception {
        Transformer serializer = TransformerFactory.newInstance()
                .newTransformer();
        serializer.setOutputProperty(OutputKeys.METHOD, "xml");

        StringWriter xmlWriter = new StringWriter();
        serializer
                .transform(new DOMSource(docOrNode), new StreamResult(xmlWriter));
        return xmlWriter.toString();
    }

    /**
     * Generates a stylesheet for this stylesheet.
     */
    public Document makeDriverFile() throws Exception {

        Document tempDoc = XMLUtils.createDocument(NAMESPACE_XSL,
                "xsl:stylesheet");
        Element root = tempDoc.getDocumentElement();

        root.setAttribute("version", "1.0");
        root.setAttribute("xmlns", "http://www.w3.org/TR/xhtml1/transitional");
        root.setAttribute("xmlns:xsl", NAMESPACE_XSL);
        root.setAttribute("xmlns:exsl", NAMESPACE_EXSL);
        root.setAttribute("exclude-result-prefixes", "#default xsl");

        root.appendChild(tempDoc.createTextNode("\n"));
        root
                .appendChild(tempDoc
                        .createComment("Driver file for stylesheet ID '" + fID
                                + "'"));
        root.appendChild(tempDoc.createTextNode("\n"));

        // Insert a link to the stylesheet:
        Element importElement = tempDoc.createElement(ELEMENT_IMPORT);
        root.appendChild(importElement);
        importElement.setAttribute("href", getFilenameURL());

        // Take the rest of the code from stylesheetElement
        if (fCodeElement != null) {
            Node childNode;
            NodeList childList = fCodeElement.getChildNodes();

            for (int i = 0; i < childList.getLength(); i++) {
                childNode = childList.item(i);

                root.appendChild(tempDoc.importNode(childNode, true));
            }
        }

        int titlepageCount = (fTitlepages == null ? 0 : fTitlepages.getLength());

        if (titlepageCount > 0) {
            // Find titlepage.xsl
            File titlepageFile = new File(RgXmlUtils.getAppRoot()
                    + "/sys/namespace/docbook/v4/xsl/template",
                    "titlepage.xsl");
            StreamSource titlepageSource = new StreamSource(titlepageFile);

            // Copy each xsl:template to the root driver stylesheet
            Transformer transformer;
            transformer = null;
            try {
                transformer = TransformerFactory.newInstance().newTransformer(
                        titlepageSource);
            } catch (Exception ex) {
                // Couldn't build transformer skip the
                // transform
                GenerationDisplayClient
                        .staticAddMessage("Could not create transformer '"
                                + titlepageFile.getAbsolutePath() + "'",
                                2);
                GenerationDisplayClient.staticAddMessage(ex.getMessage(),
                        4);
                titlepageCount = 0;
            }

            DOMResult titlepageResult = new DOMResult(root);
            for (int i = 0; i < titlepageCount; i++) {
                try {
                    transformer.transform(new DOMSource(fTitlepages.item(i)),
                            titlepageResult);
                } catch (Exception ex) {
                    // Skip this title page
                    GenerationDisplayClient
                            .staticAddMessage("Could not transform titlepage index='"
                                    + Integer.toString(i) + "'",
                                    2);
                    GenerationDisplayClient.staticAddMessage(ex.getMessage(),
                            4);
                }
            }
        }
        return tempDoc;
    }

    /**
     * Write out the stylesheet to the current stylesheet registry file. If
     * necessary, creates the registry file. If the registry file already
     * exists, imports the stylesheet into the registry.
     */
    public File saveToRegistry() throws Exception {
        return saveToRegistry(fRegistryFile);
    }

    /**
     * Intelligently write a new stylesheet to an existing registry file
     * 
     * @param registryFile
     *                Pass an existing registry file (so we know which file to
     *                modify). Pass a directory to look for "rptstylesheets.xml"
     *                in it; for a file, "rptstylesheets.xml" in its directory
     *                is used. A ".dotx" template is updated in place.
     */
    public File saveToRegistry(File registryFile) throws Exception {

        File outputFile;
        if ((null != registryFile) && registryFile.getName().endsWith(FILE_EXT_ST)) {
            StyledReportTemplate template = new StyledReportWriter().openReportTemplate(registryFile.getAbsolutePath());
            template.setDisplayName(getDisplayName());
            template.setDescription(getDescription());
            template.setBuiltin(false);
            template.close();
            outputFile = registryFile;
        } else {
            // Get the stylesheetID, if the ID is empty, throw an exception.
            String stylesheetID = fID;
            if ((stylesheetID == null) || (stylesheetID.length() == 0)) { throw new Exception(
                    "Stylesheet ID is empty.  Can not save to a registry."); }
            
            // If the given file is not a directory, use its parent directory;
            // the registry is the file 'rptstylesheets.xml' in that directory
            if ((null != registryFile) && !registryFile.isDirectory()) {
                registryFile = registryFile.getParentFile();
            }        
            registryFile = new File(registryFile, "rptstylesheets.xml");
            
            Document doc = null;
    
            // Instantiate an XML document builder
            boolean readDoc = false;
            if (registryFile.exists()) {
                DocumentBuilderFactory builderFactory = DocumentBuilderFactory
                        .newInstance();
                DocumentBuilder documentBuilder = builderFactory
                        .newDocumentBuilder();
                doc = documentBuilder.parse(registryFile);
                readDoc = true;
            }
    
            XMLUtils.serializeXML(saveToRegistry(doc, readDoc), registryFile);
            
            setRegistry(registryFile);
            
            outputFile = registryFile;
        }

        return outputFile;
    }

    /*
     * Appends the stylesheet to an existing document. If there is no document,
     * create a new one. IF there is a an <stylesheet> element with the same ID,
     * will replace it!!!
     */
    protected Document saveToRegistry(Document registryDoc, boolean readDoc)
            throws Exception {

        if (registryDoc == null) {
            registryDoc = XMLUtils.createDocument(ELEMENT_REGISTRY);
            registryDoc.getDocumentElement().setAttribute("xmlns:xsl",
                    NAMESPACE_XSL);

            // Add version="2.0" for toolbox registries:
            registryDoc.getDocumentElement().setAttribute("version", "2.0");
            readDoc = false;
        }

        Element oldStylesheet = null;
        if (readDoc)
            oldStylesheet = findStylesheetRegistryElement(registryDoc, fID);

        // build newStylesheet from this StyleSheetMaker
        Element newStylesheet = makeStylesheetRegistryElement(registryDoc);

        // If we have no old element to replace,
        // add the new stylesheet to the end of the registry:
        if (oldStylesheet == null) {
            if (this.getV1()) {
                findV1RegistryElement(registryDoc.getDocumentElement())
                        .appendChild(newStylesheet);
            } else {
                registryDoc.getDocumentElement().appendChild(newStylesheet);
            }
        } else {
            // Replace the old stylesheet:
            Node parent = oldStylesheet.getParentNode();
            parent.replaceChild(newStylesheet, oldStylesheet);
        }

        return registryDoc;
    }

    /*
     * Returns the 'registry' element. Creates one if it does not exist.
     * Should only be called by a V1 stylesheet file.
     */
    private static Element findV1RegistryElement(Node doc) {

        Element registry = RgXmlUtils.findFirstElementByTagName(doc,
                ELEMENT_REGISTRY_V1);

        if (registry == null) {
            // add registry, minimal entities to use V1 stylesheets

            Document tempdoc = doc.getOwnerDocument();
            registry = tempdoc.createElement(ELEMENT_REGISTRY_V1);
            doc.appendChild(registry);
            registry.appendChild(tempdoc.createTextNode("\n"));

            registry.appendChild(tempdoc
                    .createComment("========= v1.x DSSSL STYLESHEETS ========="));
            registry.appendChild(tempdoc.createTextNode("\n"));
            Element fileentities = tempdoc.createElement("fileentities");
            registry.appendChild(fileentities);
            RgXmlUtils.appendElement(fileentities, "refname", "PRINT");

            Element filename_element = tempdoc.createElement("filename");
            fileentities.appendChild(filename_element);
            RgXmlUtils.appendElement(filename_element, "d", "$MATLABroot$");
            RgXmlUtils.appendElement(filename_element, "d", "sys");
            RgXmlUtils.appendElement(filename_element, "d", "jade");
            RgXmlUtils.appendElement(filename_element, "d", "docbook");
            RgXmlUtils.appendElement(filename_element, "d", "print");
            RgXmlUtils.appendElement(filename_element, "f", "docbook.dsl");

            RgXmlUtils.appendElement(fileentities, "refname", "HTML");
            filename_element = tempdoc.createElement("filename");
            fileentities.appendChild(filename_element);
            RgXmlUtils.appendElement(filename_element, "d",
                    "$MATLABroot$");
            RgXmlUtils.appendElement(filename_element, "d", "sys");
            RgXmlUtils.appendElement(filename_element, "d", "jade");
            RgXmlUtils.appendElement(filename_element, "d", "docbook");
            RgXmlUtils.appendElement(filename_element, "d", "html");
            RgXmlUtils.appendElement(filename_element, "f", "docbook.dsl");

        }

        return registry;
    }

    /**
     * Returns the stylesheet as an XML element, suitable for saving into a
     * registry file.
     */
    public Element makeStylesheetRegistryElement(Document parentDoc) {

        Element stylesheetElement = parentDoc
                .createElement(ELEMENT_STYLESHEET);
        stylesheetElement.appendChild(parentDoc
                .createComment(DateFormat.getDateTimeInstance().format(
                        new Date())));

        RgXmlUtils.appendElement(stylesheetElement, ELEMENT_NAME, fName);
        RgXmlUtils.appendElement(stylesheetElement, ELEMENT_DESC, fDescription);

        if (this.getV1()) {
            // This is a V1 stylesheet, save as a V1 stylesheet:

            RgXmlUtils.appendElement(stylesheetElement, ELEMENT_ID_V1, fID);

            String fileRef = "";
            String formatName = "";
            if (fTransformType.equals(TT_DSSSL)) {
                fileRef = "PRINT";
                formatName = "$stdprint$";
            } else if (fTransformType.equals(TT_DSSSLHTML)) {
                fileRef = "HTML";
                formatName = "html";
            } else {
                // We have an unknown v1 stylesheet.
                // Leave both values empty.
            }
            RgXmlUtils.appendElement(stylesheetElement, "fileref", fileRef);
            Element validFormats = parentDoc.createElement("validformats");
            stylesheetElement.appendChild(validFormats);
            RgXmlUtils.appendElement(validFormats, "format", formatName);

        } else {
            // Not a V1 stylesheet, save out as v2 or greater

            stylesheetElement.setAttribute(ATT_ID, fID);
            stylesheetElement.setAttribute(ATT_TRANSFORMTYPE, fTransformType);

            if (!fTransformType.equals(TT_DOTX)) {
                String filename = fFilename;
                String approot = RgXmlUtils.getAppRoot();
                if (filename.startsWith(approot))
                    filename = KEYWORD_MLROOT
                            + filename.substring(approot.length());

                RgXmlUtils.appendElement(stylesheetElement, ELEMENT_FILE, filename);
            }
        }

        if (fCodeElement != null) {
            if (fCodeElement.getOwnerDocument() == parentDoc)
                // If the code element was created already in this document
                // just append it to the outgoing stylesheet.
                stylesheetElement.appendChild(fCodeElement);
            else {
                // Import the node from another document:
                stylesheetElement.appendChild(parentDoc.importNode(
                        fCodeElement, true));
            }
        }

        return stylesheetElement;
    }

    /*
     * Returns a Node from registryDoc that matches thisID. Returns <code>null</code>
     * if no matching node is found. Returns the first node if ID is null.
     */
    protected static Element findStylesheetRegistryElement(
            Document registryDoc, String thisID) {

        NodeList stylesheetList = findStylesheetRegistryElements(registryDoc);
        Element checkStylesheet;
        for (int i = 0; i < stylesheetList.getLength(); i++) {
            // Check is ID matches thisID
            checkStylesheet = (Element) stylesheetList.item(i);

            // If null, return first node
            if (thisID == null) return checkStylesheet;

            String checkID = "";
            if (checkStylesheet.hasAttribute(ATT_ID)) {
                checkID = checkStylesheet.getAttribute(ATT_ID);
            } else {
                Element checkElement = RgXmlUtils.findFirstElementByTagName(
                        checkStylesheet, ELEMENT_ID_V1);
                checkID = RgXmlUtils.getNodeText(checkElement);
            }

            if (thisID.equals(checkID)) { return checkStylesheet; }
        }
        return null;
    }

    /*
     * Returns a NodeList of all the stylesheets in a currentRegistry file
     */
    public static NodeList findStylesheetRegistryElements(
            String currentRegistry) throws Exception {

        currentRegistry = FileUtils.getLocalizedFilename(currentRegistry);
        currentRegistry = RgXmlUtils.file2urn(currentRegistry);

        Document registryDoc = XMLUtils.parse(currentRegistry);

        return findStylesheetRegistryElements(registryDoc);
    }

    /*
     * Returns a NodeList of all the stylesheets in a currentRegistry file
     */
    protected static NodeList findStylesheetRegistryElements(
            Document registryDoc) {

        return registryDoc.getElementsByTagName(ELEMENT_STYLESHEET);
    }

    /*
     * This function is used to make sure that the code/variable element owner
     * document item has access to the correct namespace parameters. Otherwise
     * that xmlns:xsl=" item will be provided for generated driver files without
     * this namespace being set. This is critical to the proper XSL methods!!
     */
    private Document getCodeOwner() throws Exception {
        Document parentDoc;
        if (fCodeElement == null) {
            parentDoc = XMLUtils.createDocument("temp_xsl_container");
            parentDoc.getDocumentElement().setAttribute("xmlns:xsl",
                    NAMESPACE_XSL);

            // Create the code using the registry element name depending on the
            // version of the stylesheet.
            if (this.getV1()) {
                fCodeElement = parentDoc.createElement(ELEMENT_CODE_V1);
            } else {
                fCodeElement = parentDoc.createElement(ELEMENT_CODE);
            }

        } else {
            parentDoc = fCodeElement.getOwnerDocument();
        }
        return parentDoc;
    }
}
