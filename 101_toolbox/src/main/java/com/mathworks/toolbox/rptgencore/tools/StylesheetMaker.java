package com.mathworks.toolbox.rptgencore.tools;

import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.toolbox.rptgencore.GenerationDisplayClient;
import com.mathworks.xml.XMLUtils;

import java.io.File;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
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
 * One stylesheet registry entry: its ID, transform type, display name, description, XSL filename,
 * code element and titlepages. It can be read from a registry file, turned into an XSLT driver
 * document, or written back to a registry. Both the v1 DSSSL format and the later format are
 * handled.
 */
public class StylesheetMaker {

    // ======================================================
    // PUBLIC CONSTANTS
    // ======================================================

    /**
     * File name extension of stylesheet files
     */
    public static final String FILE_EXT_SS = ".rgs";


    /**
     * Document element of a stylesheet registry .xml file
     */ 
    public static final String ELEMENT_REGISTRY = "stylesheet_registry";

    /**
     * v1 entries live under this child element of the registry root.
     */
    private static final String ELEMENT_REGISTRY_V1 = "registry";

    /**
     * Element name of stylesheet info
     */
    public static final String ELEMENT_STYLESHEET = "stylesheet";

    /**
     * Attribute name for transformtype attribute of stylesheet element
     */
    public static final String ATT_TRANSFORMTYPE = "transformtype";

    /**
     * Attribute name for ID attribute of stylesheet element
     */
    public static final String ATT_ID = "id";

    /**
     * Attribute name for use_msgid attribute of stylesheet_registry element
     */
    public static final String ATT_USE_MSG_ID = "use_msgid";

    /**
     * attribute name for namespace attribute of stylesheet element
     */
    protected static final String ATT_XMLNS = "xmlns:";
    
    /**
     * Name of element containing displayed stylesheet name
     */
    public static final String ELEMENT_NAME = "name";

    /**
     * Name of element containing user description
     */
    public static final String ELEMENT_DESC = "description";

    /**
     * Name of element containing XSL filename
     */
    public static final String ELEMENT_FILE = "filename";

    /**
     * Name of element containing driver XSL code
     */
    public static final String ELEMENT_CODE = "xsl_code";

    //v1.x only!
    private static final String ELEMENT_CODE_V1 = "variables";

    //v1.x only!
    private static final String ELEMENT_ID_V1 = "ID";
    
    /**
     * Name of XSL variable element
     */
    public static final String ELEMENT_VARIABLE = "xsl:variable";

    /**
     * Name of XSL parameter element
     */
    public static final String ELEMENT_PARAM = "xsl:param";

    /**
     * Name of XSL attribute element
     */
    protected static final String ELEMENT_ATTRIBUTE = "xsl:attribute";

    /**
     * Name of XSL attribute set element
     */
    protected static final String ELEMENT_ATTRIBUTESET = "xsl:attribute-set";

    /**
     * Name of XSL import element
     */
    public static final String ELEMENT_IMPORT = "xsl:import";

    /**
     * Name of DocBook titlepage element
     */
    public static final String ELEMENT_TITLEPAGE = "titlepage";
    

    /**
     * Namespace URI XSL elements
     */
    public static final String NAMESPACE_XSL = "http://www.w3.org/1999/XSL/Transform";
    
    /**
     * Namespace URI for FO elements
     */
    public static final String NAMESPACE_FO = "http://www.w3.org/1999/XSL/Format";

    /**
     * Namespace URI for DocBook titlepage templates
     */
    public static final String NAMESPACE_TEMPLATE = "http://nwalsh.com/docbook/xsl/template/1.0";

    /**
     * Namespace URI for EXSLT node-set()
     */
    public static final String NAMESPACE_EXSL = "http://exslt.org/common";    
    
    /**
     * Keyword representing the MATLABroot directory
     */
    public static final String KEYWORD_MLROOT = "$matlabroot";

    /**
     * Keyword representing the AppRoot directory
     */
    public static final String KEYWORD_APPROOT = "$approot";
    
    /**
     * Document element name of XSL variable preview docs
     */
    private static final String ELEMENT_TEMP_DOC = "temp";


    /**
     * Transform type for DSSSL (i.e. v1.x for PRINT)
     */
    public static final String TT_DSSSL = "dsssl";

    /**
     * Transform type for DSSSL (i.e. v1.x for HTML)
     */
    public static final String TT_DSSSLHTML = "dssslhtml";
    
    /**
     * Transform type for DOCX templates
     */
    public static final String TT_DOTX = "dotx";
    
    
    // ======================================================
    // PRIVATE CONSTANTS
    // ======================================================

    /**
     * Resource bundle name for strings
     */
    private static final String RESOURCE_BUNDLE = "rptgen:rptstylesheets";

    
    // ======================================================
    // INTERNAL / STATE VARIABLES
    // ======================================================

    /**
     * Resource bundle with strings internationalized for MATLAB
     */
    private ResourceBundle fResourceBundle = XMLMessageSystem.getBundle(RESOURCE_BUNDLE);

    /**
     * XSL driver file ID
     */
    private String fID;

    /**
     * Transform type ID
     */
    private String fTransformType;

    /**
     * XSL driver file name
     */
    private String fName;

    /**
     * XSL driver file description
     */
    private String fDescription;

    /**
     * XSLT filename
     */
    private String fFilename;

    /**
     * Code element which has XSL variables and comments
     */
    protected Element fCodeElement;

    /**
     * List of titlepage elements
     */
    private NodeList fTitlepages;

    /**
     * File containing this stylesheet or null, if using another stylesheet entity
     */
    private File fRegistryFile;

    /**
     * Is this the v1.x stylesheet format (DSSSL)?
     */
    private boolean fV1 = false;


    // ======================================================
    // CONTRUCTORS
    // ======================================================


    /**
     * Make an empty stylesheet maker
     *
     * @param id ID for STYLESHEET element
     */
    public StylesheetMaker(String id) {
        // Other fields stay null until set; the code element is created on first edit.
        this.fID = id;
    }


    /**
     * Make a stylesheet maker for stylesheet with "id" ID from files in filenames
     *
     */
    public StylesheetMaker(String id, String[] filenames, String registryFile) throws Exception {
        this(id, filenames);
    }

    /**
     * Match ID to filename ending in ".rgs"
     *
     */
    public StylesheetMaker(String id, String filename) throws Exception {
        this(id, new String[] {filename});

        //Use ID from filename if not set
        if ((id == null) && filename.endsWith(FILE_EXT_SS)) {
            // This overrides any ID attribute read from the element. For example, a registry file
            // "abc.rgs" gives the ID "abc".
            String nodename = getRegistry().getName();
            setID(nodename.substring(0, nodename.length() - FILE_EXT_SS.length()));
        }
        
    }
    
    /**
     * Make a stylesheet maker for stylesheet id from reg_files
     *
     */
    public StylesheetMaker(String id, String[] reg_files) throws Exception {
        // Registry files are tried in order, and the first one containing a matching stylesheet
        // wins and becomes the registry file. With a null id, the first stylesheet element found
        // is used.
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().
            newDocumentBuilder();
        Document stylesheetDoc = null;
        Element stylesheetElement = null;
        int i;
        for (i = 0; i < reg_files.length; ++i) {
            File currentRegistryFile = new File(reg_files[i]);
            try {
                stylesheetDoc = builder.parse(currentRegistryFile);
            } catch (Exception e) {
                GenerationDisplayClient.staticAddMessage(
                    "Could not parse file '" + reg_files[i] + "'", 2);
                GenerationDisplayClient.staticAddMessage(
                    e.getMessage(), 4);
                continue;
            }
            stylesheetElement = findStylesheetRegistryElement(stylesheetDoc, id);
            if (stylesheetElement != null) {
                this.fRegistryFile = currentRegistryFile;
                break;
            }
        }
        
        // Failing to find the ID in every file is an error; nothing is filled in.
        if (stylesheetElement == null) {
            throw new Exception("Could not find stylesheet ID '" + id + "'");
        }
        setStylesheetElement(stylesheetElement);
    }

    /**
     * Make stylesheet info from a stylesheet DOM element 
     *
     */
    public StylesheetMaker(Element stylesheetElement) throws Exception {
        setStylesheetElement(stylesheetElement);
    }

    /**
     * Fill stylesheet info from a STYLESHEET DOM element
     *
     * @param stylesheetElement the stylesheet element
     * @return nothing
     */
    private void setStylesheetElement(Element stylesheetElement) {
        // getAttribute returns "" when the attribute is absent, as it is for v1 entries. A v1 "ID"
        // child read below replaces it.
        fID = stylesheetElement.getAttribute(ATT_ID);
        fTransformType = stylesheetElement.getAttribute(ATT_TRANSFORMTYPE);

        //name and description are message IDs if the registry says so
        NodeList registryElements = stylesheetElement.getOwnerDocument().
            getElementsByTagName(ELEMENT_REGISTRY);
        // Only the first stylesheet_registry element decides this, and "true" is compared ignoring
        // case.
        boolean useMessageID = false;
        if (registryElements.getLength() > 0) {
            useMessageID = ((Element)registryElements.item(0)).
                getAttribute(ATT_USE_MSG_ID).compareToIgnoreCase("true") == 0;
        }
        
        // Only direct children are read. A repeated child element overwrites the value set by an
        // earlier one.
        for(Node node = stylesheetElement.getFirstChild();
             node != null;
             node = node.getNextSibling()){
            if(node instanceof Element){
                String tagname = ((Element)node).getTagName();
                if(tagname.equals(ELEMENT_NAME)){ // name of stylesheet
                    setDisplayName(RgXmlUtils.getNodeText(node), useMessageID);
                } else if(tagname.equals(ELEMENT_DESC)){ // stylesheet description
                    setDescription(RgXmlUtils.getNodeText(node), useMessageID);
                } else if(tagname.equals(ELEMENT_FILE)){ // file containing XSL framework
                    setFilename(RgXmlUtils.getNodeText(node));
                } else if(tagname.equals(ELEMENT_CODE)){ // added XSL code
                    setCode((Element)node);

                    //v1.x registry elements
                } else if(tagname.equals(ELEMENT_ID_V1)){
                    // A v1 "ID" child marks the whole entry as v1 format.
                    setV1(true);
                    setID(RgXmlUtils.getNodeText(node));
                } else if(tagname.equals("validformats")){ 
                    //handled in fileref
                } else if(tagname.equals("fileref")){ // File containing XSL framework
                    String formatName = RgXmlUtils.getNodeText(node);
                    // The v1 fileref text maps to a transform type and a fixed framework file. Any
                    // other value gives an empty transform type and leaves the filename unchanged.
                    if(formatName.equalsIgnoreCase("print")){
                        setTransformType(TT_DSSSL);
                        setFilename("$matlabroot/sys/jade/docbook/print/docbook.html");
                    } else if (formatName.equalsIgnoreCase("html")){
                        setTransformType(TT_DSSSLHTML);
                        setFilename("$matlabroot/sys/jade/docbook/html/docbook.html");
                    } else {
                        setTransformType("");
                    }

                } else if (tagname.equals(ELEMENT_CODE_V1)){
                    setCode((Element)node);
                    
                }
            }// element node
        }// next node

        // The name is matched literally, so titlepage elements must use the "t" prefix. Matches
        // are taken at any depth below the stylesheet element.
        this.fTitlepages = stylesheetElement.
            getElementsByTagName("t:" + ELEMENT_TITLEPAGE);
    }


    // *****************************************************
    // Accessor methods
    // *****************************************************

    
    /**
     * Get identifying string for this stylesheet driver file
     *
     * @return driver file's id
     */
    public String getID() {
        return fID;
    }

    /**
     * Set this stylesheet's ID
     *
     * @param id new ID
     * @return nothing
     */    
    public void setID(String id) {
        fID = id;
    }


    /**
     * Get transform type for this stylesheet
     *
     * @return transform type
     */
    public String getTransformType(){
        return fTransformType;
    }

    /**
     * Set the transform type for this stylesheet.
     *
     * @param type new type
     * @return nothing
     */
    public void setTransformType(String type){
        fTransformType = type;
        // The DSSSL types set the v1 flag, but no type ever clears it.
        if(TT_DSSSL.equals(type) || TT_DSSSLHTML.equals(type)){
            setV1(true);
        }
    }

    //get m-message belonging to name
    private String getMsgIDName(String name){
        // Returns the text after the last colon, or the whole string if there is none. For
        // example, "a:b:c" gives "c".
        return name.substring(name.lastIndexOf(":") + 1);
    }

    /**
     * Get displayed name of stylesheet (no extension)
     *
     * @return displayed name for stylesheet
     */
    public String getDisplayName() {
        return fName;
    }

    /**
     * Set displayed name for stylesheet
     *
     * @param name
     * @return nothing
     */
    public void setDisplayName(String name) {
        fName = name;
    }

    private void setDisplayName(String nameID, boolean useMessageID) {
        if (useMessageID) {
            String name = getMsgIDName(nameID);
            // ResourceBundle.getString throws MissingResourceException when the key is absent.
            setDisplayName(fResourceBundle.getString(name));
        }else {
            setDisplayName(nameID);
        }
    }


    /**
     * Get description of this stylesheet
     *
     * @return description
     */
    public String getDescription() {
        return fDescription;
    }

    /**
     * Set user description for this stylesheet
     *
     * @param descr new description
     * @return nothing
     */
    public void setDescription(String descr) {
        fDescription = descr;
    }

    /**
     * Set user description for this stylesheet
     *
     * @param descrID key for description string
     * @return nothing
     */
    private void setDescription(String descrID, boolean useMessageID) {
        if (useMessageID) {
            String descr = getMsgIDName(descrID);
            setDescription(fResourceBundle.getString(descr));
        } else {
            setDescription(descrID);
        }
    }

    /**
     * Get the v1.x format flag for this stylesheet
     *
     * @return v1.x flag
     */
    protected boolean getV1() {
        return fV1;
    }

    /**
     * Set the v1.x format flag for this stylesheet
     *
     * @param v1 flag
     * @return nothing
     */
    protected void setV1(boolean v1) {
        fV1 = v1;
    }



    /**
     * Get name of target stylesheet file
     *
     * @return target filename
     */
    public String getFilename() {
        return fFilename ;
    }

    /**
     * Get file URL of target stylesheet
     *
     * @return file URL
     */
    public String getFilenameURL() {
        // fFilename must be non-null. Both keywords resolve to the same app root, and the match is
        // case-sensitive. For example, "$matlabroot/sys/x.xsl" becomes the URN of app root +
        // "/sys/x.xsl". Other names are returned unchanged, not converted to URLs.
        if(fFilename.startsWith(KEYWORD_MLROOT)){
            return RgXmlUtils.file2urn(RgXmlUtils.
                                       getAppRoot() + fFilename.substring(KEYWORD_MLROOT.length()));
        } else if(fFilename.startsWith(KEYWORD_APPROOT)){
            return RgXmlUtils.file2urn(RgXmlUtils.
                                       getAppRoot() + fFilename.substring(KEYWORD_APPROOT.length()));
        } 
        return fFilename;
    }

    /**
     * Get file name (no URL) of target stylesheet
     *
     * @return resolved file name
     */
    public String getResolvedFilename() {
        // This uses the same keyword rules as getFilenameURL but returns a plain path.
        if(fFilename.startsWith(KEYWORD_MLROOT)){
            return RgXmlUtils.
                getAppRoot() + fFilename.substring(KEYWORD_MLROOT.length());
        } else if(fFilename.startsWith(KEYWORD_APPROOT)){
            return RgXmlUtils.
                getAppRoot() + fFilename.substring(KEYWORD_APPROOT.length());
        } 
        return fFilename;
    }

    
    /**
     * Set the new filename to setFilename;
     *
     * @param filename new driver filename
     * @return nothing
     */
    public void setFilename(String filename){
        fFilename = filename;
    }



    /**
     * Return file containing this driver
     *
     * @return registry file
     */
    public File getRegistry() {
        return fRegistryFile;
    }


    /**
     * Set file which should receive this driver when saved
     *
     * @param registryFile file pointer for new registry file
     * @return nothing
     */
    public void setRegistry(File registryFile) {
        fRegistryFile = registryFile;
    }

    /**
     * Set registry file by name
     *
     * @param filename name of new registry file
     * @return nothing
     */
    public void setRegistry(String filename) {
        // A null or empty name clears the registry file.
        if ((filename == null) || (filename.length() == 0)) {
            fRegistryFile = null;
        } else {
            setRegistry(new File(filename));
        }
    }


    /**
     * Return code element, creating it if needed.
     *
     * @return code element
     */
    public Element getCode() throws Exception {
        // Called for its side effect of creating the code element when none exists.
        getCodeOwner();
        return fCodeElement;
    }

    /**
     * Set code element
     *
     * @param codeElement new element for driver XSL
     * @return nothing
     */
    public void setCode(Element codeElement) {
        fCodeElement = codeElement;
    }

    /**
     * Get the titlepage elements
     *
     * @return list of titlepage elements
     */
    public NodeList getTitlepages() {
        return fTitlepages;
    }


    // ==================================================
    // IMPORT methods
    // ==================================================


    /**
     * Get array of xsl:import href attributes
     *
     * @return array of href of xsl:imports
     */
    public String[] getImports(){
        // Returns null when there is no code element, otherwise an array that may be empty.
        // Imports are found at any depth.
        if(fCodeElement == null) return null;
        NodeList imports = fCodeElement.
            getElementsByTagName(ELEMENT_IMPORT);
        String[] returnString = new String[imports.getLength()];
        for(int i = 0;i < returnString.length;i++){
            returnString[i] = ((Element)imports.item(i)).getAttribute("href");
        }
        return returnString;
    }


    /**
     * Add an import element to the code element
     *
     * @param importFile href of xsl:import
     * @return new import element
     */
    public Element addImport(String importFile) throws Exception {
        Document doc = getCodeOwner();
        Element importDecl = doc.createElement(ELEMENT_IMPORT);
        importDecl.setAttribute("href", importFile);
        // The new import goes after any existing imports and before all other code children.
        Node before = fCodeElement.getFirstChild();
        while (before != null && (!(before instanceof Element) || ELEMENT_IMPORT.equals(before.getNodeName())))
            before = before.getNextSibling();
        fCodeElement.insertBefore(importDecl, before);
        return importDecl;
    }

    /**
     * Remove an xsl:import element with this href from the code.
     *
     * @return the removed import element, or null if none was removed.
     */
    public Element removeImport(String importFile) {
        if (fCodeElement == null) return null;
        NodeList imports = fCodeElement.
            getElementsByTagName(ELEMENT_IMPORT);
        Element importElement;
        for (int i = 0; i < imports.getLength(); i++) {
            importElement = (Element)imports.item(i);
            // The href is compared ignoring case. Only the first match is removed, from whatever
            // parent it has.
            if (importFile.
                equalsIgnoreCase(importElement.getAttribute("href"))) {
                importElement.getParentNode().removeChild(importElement);
                return importElement;
            }
        }
        return null;
    }


    /**
     * Add an empty template element to the code element
     *
     * @param match match attribute
     * @param name name attrribute
     * @param mode mode attribute
     * @return new template element
     */
    public Element addTemplate(String match, String name, String mode)
        throws Exception {
        Document doc = getCodeOwner();
        Element templateDecl = doc.createElement("xsl:template");
        // Attributes are set after appending; a null argument leaves that attribute off.
        getCode().appendChild(templateDecl);

        if (match != null) {
            templateDecl.setAttribute("match", match);
        }
        if (name != null) {
            templateDecl.setAttribute("name", name);
        }
        if (mode != null) {
            templateDecl.setAttribute("mode", mode);
        }

        return templateDecl;
    }

    // ==================================================
    // PARAMETER methods
    // ==================================================

    // PARAMETER SETTING
    public Element removeParameter(String name) {
        Element parameterEl = getParameterElement(name);
        if (parameterEl != null) {
            parameterEl.getParentNode().removeChild(parameterEl);
        }
        return parameterEl;
    }

    /**
     * Set the value of the parameter element or the driver file
     * String parameter names should use an xsl:variable element
     *
     * @param name format variable/parameter name
     * @param value new value of variable
     * @return parameter element
     */
    public Element setParameter(String name, String value) throws Exception {
        Element paramElement = getParameterElement(name);
        if(paramElement == null){
            paramElement = makeParameterElement(name);
        }
        setParameter(paramElement, value);
        return paramElement;
    }

    private Element makeParameterElement(String name) throws Exception {
        // New parameters are always xsl:variable elements appended at the end of the code.
        Element paramElement = getCodeOwner().createElement(ELEMENT_VARIABLE);
        fCodeElement.appendChild(paramElement);
        paramElement.setAttribute("name", name);
        return paramElement;
    }


    public static void setParameter(Element paramElement, String value) {
        RgXmlUtils.removeAllChildren(paramElement);
        // An element that already has a select attribute keeps the select form; otherwise the
        // value becomes text content.
        if (paramElement.hasAttribute("select")) {
            paramElement.setAttribute("select", value);
        } else {
            paramElement.appendChild(paramElement.
                                     getOwnerDocument().createTextNode(value));
            paramElement.removeAttribute("select");
        }
    }

    /**
     * Set the value of the parameter element or the driver file
     *
     * @param name format variable/parameter name
     * @param value new value of variable
     * @return parameter element
     */
    public Element setParameter(String name, boolean value) throws Exception {
        Element paramElement = getParameterElement(name);
        if(paramElement == null){
            paramElement = makeParameterElement(name);
        }
        setParameter(paramElement, Boolean.valueOf(value));
        return paramElement;
    }

    /**
     * Set the value of the parameterElement to the value of value
     *
     * @param paramElement param element to modify
     * @param value new value for element contents
     * @return nothing
     */
    public static void setParameter(Element paramElement, Boolean value) {
        // Boolean values are always written as text content, "true" or "false", and any select
        // attribute is dropped. A null value fails at booleanValue().
        RgXmlUtils.removeAllChildren(paramElement);
        paramElement.removeAttribute("select");
        if (value.booleanValue()) {
            paramElement.appendChild(paramElement.
                                     getOwnerDocument().createTextNode("true"));
        }else{
            paramElement.appendChild(paramElement.
                                     getOwnerDocument().createTextNode("false"));
        }
    }

    /**
     * Set the value of the parameter element or the driver file
     * Node parameter names should use an xsl:variable element
     *
     * @param name format variable/parameter name
     * @param value node to add
     * @return parameter element
     */
    public Element setParameter(String name, Node value) throws Exception {
        Element paramElement = getParameterElement(name);
        if(paramElement == null){
            paramElement = makeParameterElement(name);
        }
        setParameter(paramElement, value);
        return paramElement;
    }

    /**
     * Set the value of the parameterElement to the value of value;
     *
     * @param paramElement param element to modify
     * @param value new value for element contents
     * @return nothing
     */
    public static void setParameter(Element paramElement, Node value) throws Exception {
        Document doc = paramElement.getOwnerDocument();

        paramElement.removeAttribute("select");
        RgXmlUtils.removeAllChildren(paramElement);

        // A node from the same document is moved, so it leaves its current parent. Nodes from
        // other documents are deep-imported.
        if(value.getOwnerDocument() == doc){
            paramElement.appendChild(value);
        }else{
            paramElement.appendChild(doc.importNode(value, true));
        }
    }


    // PARAMETER GETTING

    /**
     * Extract the desired variable's element out of the code element
     *
     * @param name name of format variable or driver file parameter
     * @return element with format value
     */
    public Element getParameterElement(String name) {
        if (fCodeElement == null) return null;

        // Only direct children of the code element are searched, and any element type with a
        // matching name attribute counts. The first match wins.
        for(Node node = fCodeElement.getFirstChild();
            node != null;
            node = node.getNextSibling()){
            if((node instanceof Element) &&
               name.equals(((Element)node).getAttribute("name"))) {
                return (Element)node;
            }
        }
        return null;
    }

    /**
     * Extract the name of the parameter element for use in a dialog.
     *
     * @return name of parameter or null if a non parameter node is passed 
     */
    public static String getParameterName(Node paramNode) {
        if (paramNode instanceof Element) {
            String retName = ((Element)paramNode).getAttribute("name");
            // getAttribute returns "" when the attribute is absent, so unnamed elements show a
            // placeholder.
            if ((retName == null) || (retName.length() ==0)) {
                retName = "[[unnamed]]";
            }
            return retName;
        } else {
            return null;
        }
    }

    public static void setParameterName(Node paramNode, String name) {
        if (paramNode instanceof Element) {
            ((Element)paramNode).setAttribute("name", name);
        }
    }

    /**
     * Get the value of the parameter element
     *
     * @param name name parameter to find
     * @return value of parameter
     */
    public Object getParameter(String name) {
        return getParameter(getParameterElement(name));
    }

    /**
     * Get value of parameter from a parameterElement
     */
    public static Object getParameter(Element parameterElement) {
        if(parameterElement == null) return null;

        // A non-empty select attribute takes precedence over element content. Otherwise the result
        // is the text for a single text child, "" when there are no children, a deep copy in a
        // temporary document for one non-text child, a DocumentFragment for several children, or
        // the exception message if copying fails.
        String select = parameterElement.getAttribute("select");
        if((select != null) && (select.length() != 0)){
            return select;
        }

        // Normalizing merges adjacent text nodes, so text-only content counts as one child. This
        // changes the parameter element itself.
        parameterElement.normalize();

        NodeList children = parameterElement.getChildNodes();
        Node contentNode;
        int len = children.getLength();
        if(len == 1){
            contentNode = children.item(0);
            if(contentNode instanceof Text){
                return ((Text)contentNode).getData();
            } 
            try{
                // The copy is placed in a temporary document that carries the element's namespace
                // bindings, so its prefixed names can be serialized later.
                return makeTempDoc(parameterElement).importNode(contentNode, true);
            }catch(Exception e){
                return e.getLocalizedMessage();
            }
            
        }else if (len == 0){
            return "";
        }
        
        try{
            Document doc = makeTempDoc(parameterElement);
            DocumentFragment dfrag = doc.createDocumentFragment();
            
            for(int i = 0;i < len;i++){
                dfrag.appendChild(doc.importNode(children.item(i), true));
            }
            return dfrag;
            
        }catch(Exception e){
            return e.getLocalizedMessage();
        }

    }

    /**
     * Get the parameter, but make it a string
     */
    public String getParameterAsString(String name) throws Exception {
        return getParameterAsString(getParameterElement(name));
    }

    /**
     * Get the parameter, but make it a string
     */
    public static String getParameterAsString(Element paramElement) {
        // A missing parameter reads as "", not null.
        if (paramElement == null) return "";
        Object parameter = getParameter(paramElement);
        if(parameter == null) return "";

        if (parameter instanceof String) {
            return (String)parameter;
        } else if (parameter instanceof Node) {
            try {
                return previewParameterValue((Node)parameter);
            } catch (Exception e) {
                return "[[node]]";
            }
        } else {
            return parameter.toString();
        }
    }

    private static String previewParameterValue(Node nodeParam) throws Exception {
        Document doc = nodeParam.getOwnerDocument();
        // The node is appended to the root of its own temporary document. For a DocumentFragment,
        // its children are appended instead. The preview then shows only the value, not the
        // parameter element.
        doc.getDocumentElement().appendChild(nodeParam);
        return extractTempDocContent(doc);
    }


    /**
     * Get the parameter element as a boolean value
     */
    public boolean getParameterAsBoolean(String name) throws Exception {
        return getParameterAsBoolean(getParameterElement(name));
    }

    /**
     * Get the parameter element as a boolean
     *
     * @param parameterElement element
     * @return true if the parameter value is "1" or "true"
     */
    public static boolean getParameterAsBoolean(Element parameterElement) throws Exception {
        // Only the exact strings "1" and "true" count as true.
        String paramValue = getParameterAsString(parameterElement);
        return paramValue.equals("1") || paramValue.equals("true");
    }

    /**
     * Get the parameter as a displayable string.
     */
    public  String previewParameter(String paramName) throws Exception {
        Element param = getParameterElement(paramName);
        return previewParameter(param);
    }

    /**
     * Get the content of this parameter in a displayable form
     *
     * @param nodeParam an xsl:variable element (with texxt content) or select parameter
     * @return string showing content
     */
    public static String previewParameter(Node nodeParam) throws Exception {

        if(nodeParam == null) return null;
        
        Document doc = makeTempDoc(nodeParam);
        Element rootElement = doc.getDocumentElement();

        // Here the parameter element itself is copied, so the preview includes its own start and
        // end tags, unlike getParameterAsString.
        rootElement.appendChild(doc.importNode(nodeParam, true));
        return extractTempDocContent(doc);
    }

    /**
     * Make a temporary document with root element ELEMENT_TEMP_DOC
     * declaring the XSL and FO namespaces. Will get namespace prefix bindings
     * from nodeParam
     *
     */
    protected static Document makeTempDoc(Node nodeParam) throws Exception {
        Document doc = XMLUtils.createDocument(ELEMENT_TEMP_DOC);
        Element rootElement = doc.getDocumentElement();
        // Only xmlns: attributes declared on this element are copied; bindings inherited from
        // ancestors are not.
        if((nodeParam != null) && (nodeParam instanceof Element)){
            NamedNodeMap map = nodeParam.getAttributes();
            
            //look for all namespace prefices and import them
            for(int i = 0;i < map.getLength();i++){
                Node namespaceNode = map.item(i);
                
                if(namespaceNode instanceof Attr){
                    String name = ((Attr)namespaceNode).getName();
                    
                    if(name.startsWith(ATT_XMLNS)){
                        rootElement.setAttribute(name, ((Attr)namespaceNode).getValue());
                    }
                }
            }
        }
        // The xsl and fo bindings are set last, so they override any copied bindings for those two
        // prefixes.
        rootElement.setAttribute(ATT_XMLNS + "xsl",  NAMESPACE_XSL);
        rootElement.setAttribute(ATT_XMLNS + "fo",  NAMESPACE_FO);

        return doc;
    }

    /**
     * Extract the text of the ELEMENT_TEMP_DOC element
     */
    protected static String extractTempDocContent(final Document doc) throws Exception {
        String text = serializeNode(doc);

        // The serializer output may start with an XML declaration, so the content starts after the
        // first '>' that follows "<temp" and ends at the last "</temp>". For example, "<?xml
        // ...?><temp xmlns:xsl=...>abc</temp>" gives "abc". A self-closing root has no closing
        // tag, so endIdx is -1 and the result is "".
        int startIdx = text.indexOf(">", text.indexOf("<" + ELEMENT_TEMP_DOC)) + 1;
        int endIdx = text.lastIndexOf("</" + ELEMENT_TEMP_DOC + ">");
        if(endIdx < startIdx) return "";
        return text.substring(startIdx, endIdx).trim();
    }



    // ==================================================
    // XSLT METHODS
    // ==================================================



    /**
     * Add a node to the XSL code element.
     * Nodes of the code document which already have a parent are copied;
     * nodes of other documents are imported.
     *
     * @param varNode new child of CODE element
     */
    public Node addCode(Node varNode) throws Exception {
        Document doc = getCodeOwner();

        // A node that is already a child of the code element is returned unchanged, so it is not
        // added twice. A node of the code document that has a parent is cloned, so its current
        // parent keeps it. A parentless node is moved in as is. Nodes of other documents are
        // deep-imported. Callers must use the returned node, which may not be the argument.
        if (varNode.getParentNode() != fCodeElement) {
            if (varNode.getOwnerDocument() == doc) {
                if  (varNode.getParentNode() != null) {
                    //Clone to avoid side effects
                    varNode = varNode.cloneNode(true);
                }
                fCodeElement.appendChild(varNode);
            } else {
                varNode = doc.importNode(varNode, true);
                fCodeElement.appendChild(varNode);
            }
        }
        return varNode;
    }

    /**
     * Return an XSL Source for processing this document as XSL driver file.
     *
     * Will return an .xsl file which imports the stylesheet from filename
     * and which has the necessary parameter settings.
     *
     * Will insert titlepage templates which are children of this object's
     * STYLESHEET element.
     *
     * @return XSL Source to use this stylesheet with this STYLESHEET element
     * @exception thrown if error occurs
     * @see StylesheetMaker#previewDriverFile
     */
    public Source makeXSLTSource() throws Exception {
        
        Document driverDoc = makeDriverFile();

        // Each call creates a new temporary file, which is deleted when the JVM exits.
        File fileXSL = File.createTempFile("rptdriver",".xsl");
        fileXSL.deleteOnExit();
        String url = RgXmlUtils.file2urn(fileXSL.getAbsolutePath());

        XMLUtils.serializeXML(driverDoc, url);

        return new StreamSource(url);
    }

    /**
     * Get the contents of the XSLT driver file as text.
     *
     * @return driver file text
     * @see StylesheetMaker#makeXSLTSource()
     */
    public String previewDriverFile() throws Exception {
        // v1 stylesheets have no XSLT driver to preview.
        if(getV1()) return null;
        return serializeNode(makeDriverFile());
    }

    private static String serializeNode(final Node x) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();

        transformer.setOutputProperty("method", "xml");

        StringWriter result = new StringWriter();
        transformer.transform(new DOMSource(x), new StreamResult(result));

        return result.toString();
    }

    public Document makeDriverFile() throws Exception {
        //Get all namespace prefices and make XSL driver
        Document driverDoc =  XMLUtils.createDocument(NAMESPACE_XSL, "xsl:stylesheet");
        Element driverTopLevel = driverDoc.getDocumentElement();
        
        driverTopLevel.setAttribute("version", "1.0");

        //Set namespace attributes of stylesheet element
        driverTopLevel.setAttribute(ATT_XMLNS + "xsl", NAMESPACE_XSL);
        driverTopLevel.setAttribute(ATT_XMLNS + "exsl", NAMESPACE_EXSL);
        driverTopLevel.setAttribute(ATT_XMLNS + "fo", NAMESPACE_FO);
        // These prefixes are kept off literal result elements in the transform output.
        driverTopLevel.setAttribute("exclude-result-prefixes"
                                    ,"xsl fo exsl");

        //import stylesheet
        driverTopLevel.appendChild(driverDoc.createTextNode("\n"));
        driverTopLevel.
            appendChild(driverDoc.
                        createComment("Driver file for stylesheet ID '" +
                                          fID + "'"));
        driverTopLevel.appendChild(driverDoc.createTextNode("\n"));

        // XSLT requires xsl:import elements to come before every other top-level element, so the
        // import is appended ahead of the copied code and the titlepage templates. Only the text
        // and comment nodes added above come before it.
        Element importElement = driverDoc.createElement(ELEMENT_IMPORT);
        driverTopLevel.appendChild(importElement);
        importElement.setAttribute("href", getFilenameURL());

        if(fCodeElement != null){
            //add code to XSL
            NodeList codeSegments = fCodeElement.getChildNodes();
            // All code children are copied in order, including comments and whitespace text.
            for(int i = 0;i < codeSegments.getLength();i++){
                driverTopLevel.appendChild(driverDoc.
                                           importNode(codeSegments.
                                                      item(i),
                                                      true)); 
            }
        }
        
        //get titlepages to add any xsl:template elements (and modes!)
        int titles = ((fTitlepages == null)? 0 : fTitlepages.getLength());

        // if there are titlepages, get Transformer from DocBook templates
        if(titles > 0){
            //use first sheet found under docbook directory
            File titlesheet = 
                new File(RgXmlUtils.getAppRoot() +
                         "/sys/namespace/docbook/v4/xsl/template",
                         "titlepage.xsl");

            Source titleSrc = new StreamSource(titlesheet);

            Transformer xform = null;

            try{
                xform = TransformerFactory.newInstance().newTransformer(titleSrc);
            }catch(Exception e){
                GenerationDisplayClient.
                    staticAddMessage("Could not create transformer '" +
                                     titlesheet.getAbsolutePath() + "'",
                                     2);
                GenerationDisplayClient.
                    staticAddMessage(e.getMessage(),
                                     4);
                // Setting titles to 0 skips the loop below, so the null transformer is never used
                // when it could not be built.
                titles = 0;
            }

            // A DOMResult on driverTopLevel appends each transform's output as children of the
            // stylesheet element. The same result is reused, so each titlepage's templates follow
            // those of the previous one.
            DOMResult xformResult = new DOMResult(driverTopLevel); 

            //add any template or mode attributes in titlepages to driver file
            for(int i = 0;i < titles;i++){
                try{
                    xform.transform(new DOMSource(fTitlepages.item(i)),
                                    xformResult);
                }catch(Exception e){
                    GenerationDisplayClient.
                        staticAddMessage("Could not transform titlepage" +
                                         " index='" + Integer.toString(i) +
                                         "'", 2);
                    GenerationDisplayClient.
                        staticAddMessage(e.getMessage(),
                                         4);
                }
            }
        }

        return driverDoc;
    } // makeDriverFile

    /**
     * Save this STYLESHEET to the file in fRegistryFile
     *
     * @return File object of saved XML document
     * @exception thrown if error occurs
     * @see StylesheetMaker#saveToRegistry(File)
     */
    public File saveToRegistry() throws Exception {
        return saveToRegistry(fRegistryFile);
    }

    /**
     * Save this STYLESHEET to the file rptstylesheets.xml in the directory
     * of newRegistry (or in newRegistry if it is a directory), replacing any
     * stylesheets with the same ID.
     *
     * @return File object of saved XML document
     * @exception thrown if error occurs or the ID is empty
     * @see StylesheetMaker#saveToRegistry
     */
    public File saveToRegistry(File newRegistry) throws Exception {
        // Registry entries are matched and replaced by ID, so an empty ID cannot be saved.
        if ((fID == null) || (fID.length()==0)) {
            throw new Exception("Stylesheet ID is empty.  Can not save to a registry.");
        }

        //use the directory of a given file
        if((newRegistry != null) && (! newRegistry.isDirectory())){
            // A plain file is replaced by its directory. A null argument stays null, and new
            // File(null, name) then names rptstylesheets.xml relative to the working directory.
            newRegistry = newRegistry.getParentFile();
        }

        newRegistry = new File(newRegistry, "rptstylesheets.xml");

        boolean registryExists;
        Document regDoc = null;

        registryExists = newRegistry.exists();
        if(registryExists){
            regDoc = (DocumentBuilderFactory.newInstance().newDocumentBuilder()).
                parse(newRegistry);
        }

        XMLUtils.serializeXML(saveToRegistry(regDoc, registryExists)
                          , newRegistry);

        // After a save, the registry file is the rptstylesheets.xml that was actually written, not
        // the file or directory that was passed in.
        setRegistry(newRegistry);

        return newRegistry;
    }

    /**
     * Add this STYLESHEET to regDoc, replacing any old element with the
     *  same ID. If regDoc is null a new registry document is created.
     *
     * @exception thrown if error occurs
     * @see StylesheetMaker#saveToRegistry(File)
     */
    protected Document saveToRegistry(Document regDoc
                                      , boolean registryExists) throws Exception {
        // A new registry has no stylesheet to replace, so registryExists is forced to false
        // whatever the caller passed.
        if (regDoc == null) {
            regDoc = XMLUtils.createDocument(ELEMENT_REGISTRY);
            regDoc.getDocumentElement().setAttribute(ATT_XMLNS + "xsl"
                                                     , NAMESPACE_XSL);
            regDoc.getDocumentElement().setAttribute(ATT_XMLNS + "fo"
                                                     , NAMESPACE_FO);
            regDoc.getDocumentElement().setAttribute("version"
                                                     , "2.0");
            registryExists = false;
        }

        //replace old stylesheet with same ID
        Element oldElement = null;

        if (registryExists) {
            oldElement = findStylesheetRegistryElement(regDoc, fID);
        }

        // The old element is looked up before the new one is built. Building it may move the code
        // element out of that old element when both share regDoc.
        Element regElement = this.makeStylesheetRegistryElement(regDoc);

        if (oldElement == null) {
            // New v1 entries go under the "registry" child element; all other entries go directly
            // under the document element.
            if (getV1()) {
                findV1RegistryElement(regDoc.getDocumentElement()).
                    appendChild(regElement);
            } else {
                regDoc.getDocumentElement().appendChild(regElement);
            }
        } else {
            // Replacing in place keeps the entry's position in the registry, and it stays under
            // the same parent for both v1 and later formats.
            oldElement.getParentNode().
                replaceChild(regElement, oldElement);
        }

        return regDoc;
    }

    // Find or create the v1.x registry element with its DSSSL file entities
    private static Element findV1RegistryElement(Node regNode) {
        // This finds or creates the v1 container, which is seeded with file entities for PRINT and
        // HTML.
        Element regElement = RgXmlUtils.
            findFirstElementByTagName(regNode, ELEMENT_REGISTRY_V1);
        if (regElement == null) {
            Document doc = regNode.getOwnerDocument();
            regElement = doc.createElement(ELEMENT_REGISTRY_V1);
            regNode.appendChild(regElement);
            
            regElement.appendChild(doc.createTextNode("\n"));

            regElement.appendChild(doc.createComment("========= v1.x DSSSL STYLESHEETS ========="));


            regElement.appendChild(doc.createTextNode("\n"));

            Element fileEntities = doc.createElement("fileentities");
            regElement.appendChild(fileEntities);
            RgXmlUtils.appendElement(fileEntities, "refname", "PRINT");

            Element fileNameEl = doc.createElement("filename");
            fileEntities.appendChild(fileNameEl);
            RgXmlUtils.appendElement(fileNameEl, "d", "$MATLABroot$");
            RgXmlUtils.appendElement(fileNameEl, "d", "sys");
            RgXmlUtils.appendElement(fileNameEl, "d", "jade");
            RgXmlUtils.appendElement(fileNameEl, "d", "docbook");
            RgXmlUtils.appendElement(fileNameEl, "d", "print");
            RgXmlUtils.appendElement(fileNameEl, "f", "docbook.dsl");


            RgXmlUtils.appendElement(fileEntities, "refname", "HTML");

            fileNameEl = doc.createElement("filename");
            fileEntities.appendChild(fileNameEl);
            RgXmlUtils.appendElement(fileNameEl, "d", "$MATLABroot$");
            RgXmlUtils.appendElement(fileNameEl, "d", "sys");
            RgXmlUtils.appendElement(fileNameEl, "d", "jade");
            RgXmlUtils.appendElement(fileNameEl, "d", "docbook");
            RgXmlUtils.appendElement(fileNameEl, "d", "html");
            RgXmlUtils.appendElement(fileNameEl, "f", "docbook.dsl");
        }

        return regElement;
    }


    /**
     * Make a STYLESHEET element for inserting into "regDoc"
     *
     * @return new DOM element
     * @see StylesheetMaker#findStylesheetRegistryElements
     */
    public Element makeStylesheetRegistryElement(Document regDoc) {

        Element stylesheetElement = regDoc.createElement(ELEMENT_STYLESHEET);

        // The entry is stamped with the save time, formatted in the default locale's date-time
        // style.
        stylesheetElement.
            appendChild(regDoc.
                        createComment(DateFormat.
                                      getDateTimeInstance().
                                      format(new Date())));

        RgXmlUtils.appendElement(stylesheetElement, ELEMENT_NAME,
                          fName);
        RgXmlUtils.appendElement(stylesheetElement, ELEMENT_DESC,
                          fDescription);

        Element regElement;

        if (getV1()) {
            RgXmlUtils.appendElement(stylesheetElement, "ID", fID);

            String transformValue = "";
            String  ptString = "";
            // fTransformType must be non-null here. Any type other than the two DSSSL types gives
            // an empty fileref and an empty format.
            if(fTransformType.equals(TT_DSSSL)){
                transformValue = "PRINT";
                ptString = "$stdprint$";
            }else if(fTransformType.equals(TT_DSSSLHTML)){
                transformValue = "HTML";
                ptString = "html";
            }
            RgXmlUtils.appendElement(stylesheetElement, "fileref", transformValue);

            regElement = regDoc.createElement("validformats");
            stylesheetElement.appendChild(regElement);
            
            RgXmlUtils.appendElement(regElement,"format", ptString);

        } else {
            stylesheetElement.setAttribute(ATT_ID, fID);

            stylesheetElement.setAttribute(ATT_TRANSFORMTYPE, fTransformType);

            // DOTX entries are written without a filename element.
            if(! fTransformType.equals(TT_DOTX)){
                //convert MATLAB file names to MATLABroot entities to avoid problems due
                //to file system inconsistencies
                String xsltName = fFilename;
                String rootName = RgXmlUtils.getAppRoot();
                // Paths under the app root are stored with the $matlabroot keyword so that
                // getFilenameURL can resolve them again. For example, with app root "/r",
                // "/r/x/y.xsl" is stored as "$matlabroot/x/y.xsl". The prefix match is
                // case-sensitive.
                if(xsltName.startsWith(rootName)){
                    xsltName = KEYWORD_MLROOT + xsltName.substring(rootName.length());
                }
                RgXmlUtils.appendElement(stylesheetElement, ELEMENT_FILE, xsltName);
            }
        }
        
        
        if (fCodeElement != null) {
            // A code element owned by regDoc is moved, not copied, so it leaves its current
            // parent. This can be the old stylesheet element that is about to be replaced.
            if (fCodeElement.getOwnerDocument() == regDoc) {
                stylesheetElement.appendChild(fCodeElement);
            } else {
                stylesheetElement.appendChild(regDoc.
                    importNode(fCodeElement, true));
            }
        }

        return stylesheetElement;
    }

 
    // ==================================================
    // STATIC METHODS
    // ==================================================


    /**
     * Get registry entry with ID equal to "id" from regDoc document
     *
     * @return stylesheet element found in regdoc or null
     * @see StylesheetMaker#findStylesheetRegistryElements
     */
    protected static Element findStylesheetRegistryElement(Document regDoc,
                                                           String id) {
        NodeList entities = findStylesheetRegistryElements(regDoc);

        for (int i = 0; i < entities.getLength(); ++i) {
            Element currentEntity = (Element)entities.item(i);
            // A null id matches the first stylesheet element in document order.
            if(id == null) return currentEntity;
            String ID;

            // Later entries carry the ID as an attribute; v1 entries carry it as the text of an
            // "ID" child element.
            if (currentEntity.hasAttribute(ATT_ID)) {
                ID = currentEntity.getAttribute(ATT_ID);
            } else {
                ID = RgXmlUtils.getNodeText(RgXmlUtils.
                                            findFirstElementByTagName(currentEntity, ELEMENT_ID_V1));
            }
            
            if (id.equals(ID)) {
                return currentEntity;
            }
        }

        return null;
    }

    /**
     * Get a list of STYLESHEET  elements from regFile
     *
     * @return list of STYLESHEET elements
     * @see StylesheetMaker#findStylesheetRegistryElement
     */
    public static NodeList findStylesheetRegistryElements(String regFile) throws Exception{
            return findStylesheetRegistryElements(XMLUtils.parse(RgXmlUtils.file2urn(regFile)));
    }


    /**
     * Get a list of STYLESHEET elements from regDoc
     *
     * @return list of STYLESHEET elements
     * @see StylesheetMaker#findStylesheetRegistryElement
     */
    protected static NodeList findStylesheetRegistryElements(Document regDoc) {
        // This finds stylesheet elements at any depth in document order, including v1 entries
        // nested under the "registry" element.
        NodeList stylesheetDocs = regDoc.getElementsByTagName(ELEMENT_STYLESHEET);
        return stylesheetDocs;
    }


    /**
     * Return the document to which editing will be done on the code
     */
    private Document getCodeOwner() throws Exception {
        Document doc;

        // code doc not created yet
        if (fCodeElement == null) {
            // The code element is created in a temporary document whose root declares the xsl
            // prefix. The element is not appended to that root, so it has an owner document but no
            // parent.
            doc = XMLUtils.createDocument("temp_xsl_container");
            doc.getDocumentElement().
                setAttribute(ATT_XMLNS + "xsl", NAMESPACE_XSL);

            // The element name is fixed when the element is created. Changing the v1 flag later
            // does not rename it.
            if (getV1()) {
                fCodeElement = doc.createElement(ELEMENT_CODE_V1);
            } else {
                fCodeElement = doc.createElement(ELEMENT_CODE);
            }
        } else {
            doc = fCodeElement.getOwnerDocument();
        }

        return doc;
    }

}

// class StylesheetMaker
