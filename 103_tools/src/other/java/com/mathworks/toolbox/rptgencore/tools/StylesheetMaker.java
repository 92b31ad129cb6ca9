package com.mathworks.toolbox.rptgencore.tools;

import com.mathworks.toolbox.rptgencore.GenerationDisplayClient;
import com.mathworks.xml.XMLUtils;

import java.io.File;
import java.io.StringWriter;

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

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * This is a class for making and saving stylesheet registry entries.
 * Stylesheet code is assumed to be XSLT. 
 */
public class StylesheetMaker {
    // Constants
    public static final String ELEMENT_REGISTRY = "stylesheet_registry";
    public static final String ELEMENT_STYLESHEET = "stylesheet";

    public static final String ATT_TRANSFORMTYPE = "transformtype";
    public static final String ATT_ID = "id";

    public static final String ELEMENT_NAME = "name";
    public static final String ELEMENT_DESC = "description";
    public static final String ELEMENT_FILE = "filename";
    public static final String ELEMENT_CODE = "xsl_code";

    public static final String ELEMENT_PARAM = "xsl:variable";

    public static final String ELEMENT_IMPORT = "xsl:import";
    public static final String NAMESPACE_XSL = "http://www.w3.org/1999/XSL/Transform";


    public static final String ELEMENT_TITLEPAGE = "titlepage";
    public static final String NAMESPACE_TEMPLATE = "http://nwalsh.com/docbook/xsl/template/1.0";
    public static final String KEYWORD_MLROOT = "$matlabroot";

    // Attributes
    private String fID;
    private String fTransformType;
    private String fName;
    private String fDescription;
    private String fFilename;
    private Element fCodeElement;
    private NodeList fTitlepages;

    private String fMatlabRoot;
    private File fRegistryFile;

    /**
     * Initializes the object with undefined stylesheet attributes except for the ID.
     * @param id the ID for the stylesheet.
     */
    public StylesheetMaker(String id) {
        fID = id;
    }

    /**
     * Initializes the object based on a set of one or more stylesheet registry files.
     * This creates a regular stylesheet after parsing the stylesheet registries
     * to find a stylesheet with the corresponding ID.
     * @param id the ID of an existing stylesheet.
     * @param registryFiles the list of files to search.
     * @param matlabRoot the (unpackaged) path to MATLAB root 
     *                   (used for translating filenames with <code>KEYWORD_MLROOT</code>).
     * @exception Exception thrown if the stylesheet was not found in the registries.
     * @see    setMatlabRoot(String matlabRoot)
     */
    public StylesheetMaker(String id, String[] registryFiles, String matlabRoot) throws Exception {
        Document doc;
        setMatlabRoot(matlabRoot);

        // Created shared stylesheet instance
        Element ele_sheet = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = dbf.newDocumentBuilder();
        doc = null;
        // Registry files are searched in order and the first one that holds the ID wins; later
        // files are never parsed. A file that fails to parse is reported at levels 2 and 4 and
        // skipped, not treated as fatal.
        for(int i=0; i < registryFiles.length; i++) {
            File f = new File(registryFiles[i]);
            try {
                doc = builder.parse(f);
            } catch (Exception e) {
                GenerationDisplayClient.staticAddMessage("Could not parse file '" + registryFiles[i] + "'", 2);
                GenerationDisplayClient.staticAddMessage( e.getMessage(), 4);
                continue;
            }
            ele_sheet = findStylesheetRegistryElement(doc, id);
            if (ele_sheet != null) {
                // Remembered so that saveToRegistry() with no argument writes back to the file the
                // stylesheet came from.
                fRegistryFile = f;
                break;
            } 
        }
        // Also reached when registryFiles is empty or every file failed to parse.
        if (ele_sheet==null)
            throw new Exception("Could not find stylesheet ID '" + id + "'");
        
        fID = id;
        fTransformType = ele_sheet.getAttribute(ATT_TRANSFORMTYPE);
        fName = StylesheetRegistryUpdater.getElementContent(StylesheetRegistryUpdater.getFirstElementByTagName(ele_sheet, ELEMENT_NAME));
        fDescription = StylesheetRegistryUpdater.getElementContent(StylesheetRegistryUpdater.getFirstElementByTagName(ele_sheet, ELEMENT_DESC));
        fFilename = StylesheetRegistryUpdater.getElementContent(StylesheetRegistryUpdater.getFirstElementByTagName(ele_sheet, ELEMENT_FILE));

        if (fFilename.startsWith(KEYWORD_MLROOT))
            fFilename = file2urn(fMatlabRoot) + fFilename.substring(KEYWORD_MLROOT.length()); 

        fCodeElement = StylesheetRegistryUpdater.getFirstElementByTagName(ele_sheet, ELEMENT_CODE);
        // Matches on the qualified name, so only titlepage elements written with the "t:" prefix
        // are found. The list belongs to the parsed registry document.
        fTitlepages = ele_sheet.getElementsByTagName("t:"+ELEMENT_TITLEPAGE);
    }

    /** Set MATLAB Root */
    public void setMatlabRoot(String matlabRoot) {
        fMatlabRoot = matlabRoot;
    } 

    /** Returns MATLAB Root */
    public String getMatlabRoot() {
        return fMatlabRoot;
    } 

    // Turn a filename into an urn
    private String file2urn(String fn){
        // Make sure it has a scheme prefix
        if (fn.lastIndexOf("://") >=0)
            return fn;

        // Make sure it has a standard start
        if (fn.startsWith("\\\\")) 
            return("file:///\\" + fn);

        if (fn.startsWith("/")) 
            return("file://" + fn);

        return("file:///" + fn.replace('\\','/'));
    }

    /**  Returns the unique stylesheet ID */
    public String getID() {
        return fID;
    }

    /** Sets the stylesheet ID. */
    public void setID(String id) {
        fID = id;
    }

    /** Returns the transform type (e.g., "output").  */
    public String getTransformType() {
        return fTransformType;
    }

    /** Sets the transform type (e.g., "output").  */
    public void setTransformType(String transformType) {
        fTransformType = transformType;
    }

    /** Returns the name of the stylesheet. */
    public String getName() {
        return fName;
    }

    /** Sets the name of the stylesheet. */
    public void setName(String name) {
        fName = name;
    }

    /** Returns the description of the stylesheet. */
    public String getDescription() {
        return fDescription;
    }

    /** Sets the description of the stylesheet. */
    public void setDescription(String description) {
        fDescription = description;
    }

    /** Returns the filename of the stylesheet. */
    public String getFilename() {
        return fFilename;
    }

    /** Sets the filename of the stylesheet. */
    public void setFilename(String filename) {
        fFilename = filename;
    }

    /** Gets the registry file to use with this stylesheet. */
    public File getRegistry() {
        return fRegistryFile;
    }

    /** Sets the registry file to use with this stylesheet. */
    public void setRegistry(File registryFile) {
        fRegistryFile = registryFile;
    }

    /** Sets the registry file name to use with this stylesheet. */
    public void setRegistry(String path) {
        fRegistryFile = new File(path);
    }

    /** Returns the XSLT code element.  */
    public Element getCode() throws Exception {
        // Called for its side effect: it creates an empty code element when there is none, so this
        // never returns null.
        getCodeOwner();
        return fCodeElement;
    }

    /** Sets the XSLT code Element.
     * @param xslCode the XSL code element.
     */
    public void setCode(Element xslCode) {
        fCodeElement = xslCode;
    }

    /**
     * Returns the list of <code>t:titlepage</code> elements associated with this stylesheet
     * @return the <code>t:titlepage</code> <code>NodeList</code> object 
     *         (which could be empty).
     */
    public NodeList getTitlepages() {
        return fTitlepages;
    }

    /**
     * Gets the URI associated with each xsl:import in this stylesheet.
     * @return the list of URIs imported (or <code>null</code> if this stylesheet doesn't currently have any code).
     */
    public String[] getImports() {
        if (fCodeElement==null)
            return null;

        // Searches all descendants of the code, not only its direct children. An import without
        // href yields "".
        NodeList imports = fCodeElement.getElementsByTagName(ELEMENT_IMPORT);

        String[] result = new String[ imports.getLength() ];
        for(int i=0; i < result.length; i++) {
            result[i] = ((Element)imports.item(i)).getAttribute("href");
        }

        return result;
    }

    /**
     * Adds a namespace import to this stylesheet
     * @param uri the URI to import (location to fetch the stylesheet).
     * @return the newly created element
     */
    public Element addImport(String uri) throws Exception {
        // Create and add the import element
        Document codeOwner = getCodeOwner();
        Element importEle = codeOwner.createElement(ELEMENT_IMPORT);
        importEle.setAttribute("href", uri);

        // The new import goes after any existing imports and before all other code children.
        Node before = fCodeElement.getFirstChild();
        while (before != null && (!(before instanceof Element) || ELEMENT_IMPORT.equals(before.getNodeName())))
            before = before.getNextSibling();
        fCodeElement.insertBefore(importEle, before);

        return importEle;
    }

    /**
     * Removes an import with a particular URI.
     * @param uri the URI to query.
     * @return the Element that was removed or <code>null</code> if no matching xsl:import element was found.
     */
    public Element removeImport(String uri) {
        if (fCodeElement==null)
            return null;

        NodeList xslimportList = fCodeElement.getElementsByTagName(ELEMENT_IMPORT);
        for(int i=0; i < xslimportList.getLength(); i++) {
            Element importEle = (Element) xslimportList.item(i);
            // The URI match ignores case, and only the first matching import is removed. The
            // parent is used because the import may be nested.
            if (uri.equalsIgnoreCase(importEle.getAttribute("href"))){
                importEle.getParentNode().removeChild(importEle);
                return importEle;
            }
        } 
        return null;
    }

    /**
     * Removes a stylesheet parameter value.
     * @param paramName the parameter name to remove.
     * @return the Element that was removed from the code or <code> null </code> 
     *         if no matching xsl:variable was found.
     */
    public Element removeParameter(String paramName) {
        Element ele = getParameterElement(paramName);
        if (ele!=null)
            ele.getParentNode().removeChild(ele);
        return ele;
    }

    //
    // -------------------    Parameter Editing Methods    -----------------------
    //

    /**
     * Add or modify the stylesheet parameter element.
     * @param paramName the parameter name to set.
     * @param value the parameter value to add or modify (as a string).
     * @return the Element that was added or modified.
     */
    public Element setParameter(String paramName, String value) throws Exception {
        // Only the first variable with this name is changed. A new one is appended at the end of
        // the code.
        Element ele = getParameterElement(paramName);

        // Create the parameter if necessary
        if (ele == null)
            ele = makeParameterElement(paramName);

        // Now set the data in the parameter
        setParameter(ele, value);
        return ele;
    } 

    //  Creates the parameter element (with name but no value)
    private Element makeParameterElement(String paramName) throws Exception {
        // Create the parameter and then add it
        Document codeOwner = getCodeOwner();
        // getCodeOwner() must run first because it may be what creates fCodeElement.
        Element ele = codeOwner.createElement(ELEMENT_PARAM);
        fCodeElement.appendChild(ele);
        ele.setAttribute("name", paramName);
        return ele;
    }

    /**
     * Sets the value of a stylesheet parameter <code>Element</code> object. 
     * @param parameterElement the parameter element as stored in the stylesheet.
     * @param value the parameter string to insert into this element.
     */
    public static void setParameter(Element parameterElement, String value) {
        // Any previous text or child content is dropped before the new value is stored.
        removeAllChildren(parameterElement);

        // Use the select attribute if possible - otherwise use text node
        if (value.indexOf(" ") >=0) {
            parameterElement.appendChild(
                    parameterElement.getOwnerDocument().createTextNode(value));
            // Remove the select attribute (if it exists)
            parameterElement.removeAttribute("select");
        } else {
            parameterElement.setAttribute("select",value);
        }
    }


    /**
     * Add or modify the stylesheet parameter element.
     * @param paramName the parameter name to set.
     * @param value the parameter value to add or modify (as a boolean).
     * @return the Element that was added or modified.
     */
    public Element setParameter(String paramName, boolean value) throws Exception {
        // Stored as select="1" or select="0", so the stylesheet sees a number rather than a
        // string.
        return setParameter(paramName, value ? "1" : "0");
    }

    /**
     * Add or modify the stylesheet parameter element.
     * @param paramName the parameter name to set.
     * @param node the parameter value to add or modify (as a node - e.g., Element).
     * @return the Element that was added or modified.
     */
    public Element setParameter(String paramName, Node node) throws Exception {
        Element ele = getParameterElement(paramName);

        // Create the parameter if necessary
        if (ele == null)
            ele = makeParameterElement(paramName);

        // Now set the data in the parameter
        setParameter(ele, node);
        return ele;
    }

    /**
     * Assigns the contents of the node to the parameter, repleacing the contents in the tree.
     * @param ele the XSL parameter element in the stylesheet.
     * @param node the new content.
     * @return the inserted Node (which may be an imported copy or the original node).
     */
    private static Node setParameter(Element ele, Node node) throws Exception {
        Document codeOwner = ele.getOwnerDocument();

        // Clear the current value
        ele.removeAttribute("select");
        removeAllChildren(ele);

        // Make sure it is in the same document
        if (node.getOwnerDocument()==codeOwner){
            ele.appendChild(node);
        } else {
            node = codeOwner.importNode(node, true);
            ele.appendChild(node);
        }
        return node;
    }


    /**
     * Gets the parameter element in the (current) stylesheet code.
     * @return the DOM parameter element (where the <code>@name</code> attribute contains the
     *         requested name) or <code>null</code> if not found.
     */
    public Element getParameterElement(String paramName) {
        NodeList paramList = getParameterElementList();
        if (paramList == null)
            return null;

        // Search for match
        for(int i=0; i < paramList.getLength(); i++) {
            Element param = (Element) paramList.item(i);
            // The name match is case-sensitive and the first match wins. Variables nested inside
            // templates are also searched.
            if (param.getAttribute("name").equals(paramName))
                return param;
        }

        // Not found 
        return null;
    }

    /**
     * Gets all the parameter elements in the (current) stylesheet code.
     * @return the NodeList (of DOM elements) or <code>null</code> if there is no stylesheet
     *        code.
     */
    public NodeList getParameterElementList() {
        if (fCodeElement==null)
            return null;

        NodeList paramList = fCodeElement.getElementsByTagName(ELEMENT_PARAM);
        return paramList;
    }

    /** Gets the name of a parameter element */
    public static String getParameterName(Node node) {
        String val = null;

        // Check it is an element
        if (node instanceof Element)
            val = ((Element)node).getAttribute("name");
        return val;
    }


    /**
     * Gets the parameter values for the specified parameter name.  Returns <code>null</code>
     * if the parameter name was not found.  If the parameter value contents have multiple nodes,
     * then a cloned docfragment of the contents is returned.  If the content is a single Text node,
     * then a String is returned.  Otherwise, the single child node is returned.
     * @param paramName the parameter name to get.
     */
    public Object getParameter(String paramName) {
        return getParameter(getParameterElement(paramName));
    }

    /**
     * <code>value = getParameter(param)</code> gets the parameter value for the specified
     * <code>param</code> element where the element comes from {@link #getParameterElementList()} or from {@link #getParameterElement(String)}.
     * <p> If there is no "select" attribute associated with the parameter element, and the parameter has
     * multiple child nodes, then a docfragment of cloned contents is created and returned.
     * @param param the parameter element to query.
     * @return <code>null</code> if no contents could be found, the string if a value was found in the select attribute, 
     *    the text string if the contents had one and only one text node and no "select" attribute, 
     *    the single child node if it is not text, or a DOM document fragment if the parameter contains
     *    multiple child nodes.
     *
     */
    public static Object getParameter(Element param) {
        Object value;

        if (param == null)
            return null;

        // Check the select parameter
        value = param.getAttribute("select");
        // A missing select attribute reads as "", so an empty select falls through to the element
        // content.
        if (value==null || ((String)value).length()==0) {
            // Normalize text nodes
            param.normalize();

            NodeList nodes = param.getChildNodes();
            // A single non-text child is returned as the live node in the tree, not a copy.
            if (nodes.getLength()==1){
                value = nodes.item(0);
                if (value instanceof Text)
                    value = ((Text)value).getData();
            } else {
                // Convert multiple nodes into a single cloned docfragment
                if (nodes.getLength()==0) {
                    value = null;
                    return value;
                }

                // The fragment is built from deep clones owned by the parameter's document.
                value = param.getOwnerDocument().createDocumentFragment();
                for(int i=0; i<nodes.getLength(); i++)
                    ((DocumentFragment)value).appendChild(nodes.item(i).cloneNode(true));
            }
        }
        return value;

    }


    /** Gets the string representation of the parameter value (if it exits).  
     */
    public String getParameterAsString(String paramName) {
        return getParameterAsString(getParameterElement(paramName));
    }

    /**
     * <p> Gets the string representation of the parameter value for the XSLT parameter element.  
     * <p>If the element was in the select attribute - uses that.
     * If the element contains a <code>String</code> object, returns it.
     * If the element contains a node, returns the string "&lt;Node&gt;".
     * Otherwise, returns the string form of the element.
     * @param parameterElement the stylesheet parameter element as identified with
     *    {@link #getParameterElementList()} or {@link #getParameterElement(String)}
     * @return the parameter string or "" if there is no parameter value.
     */
    public static String getParameterAsString(Element parameterElement) {
        //	Check for parameter
        if (parameterElement==null)
            return "";

        Object val = getParameter(parameterElement);

        // Select strings and single text children come back as their text. Any other single node
        // or fragment is shown as "<Node>".
        if (val == null)
            return "";
        else if (val instanceof String)
            return (String)val;
        else if (val instanceof Node)
            return "<Node>";
        else 
            return parameterElement.toString();
    }

    //
    // Preview with a string (because these objects are tied to a single document)


    /**
     * Gets the XML representation of an XSLT parameter element.  
     * @param parameterName the name of the variable to identify.
     * @return the string of the xsl:variable node - e.g., &lt;xsl:variable name="bookmark.font.color"&gt;#0033CC&lt;/xsl:variable&gt;
     */
    public String previewParameter(String parameterName) throws Exception {
        return previewParameter(getParameterElement(parameterName));
    } 

    /**
     * Gets the XML representation of an XSLT parameter element.  It is typically
     * obtained from calls to {@link #getParameterElement(String)} or {@link #getParameterElementList()}
     * @param parameterElement the parameter element to preview.
     * @return the string of the xsl:variable node - e.g., &lt;xsl:variable name="bookmark.font.color"&gt;#0033CC&lt;/xsl:variable&gt;
     */
    public static String previewParameter(Element parameterElement) throws Exception {
        if (parameterElement==null)
            return null;

        // The copy is wrapped in a temporary root that declares the xsl prefix, so the serializer
        // writes no declaration on the variable itself.
        Document doc = XMLUtils.createDocument("temp");
        doc.getDocumentElement().setAttribute("xmlns:xsl",NAMESPACE_XSL);
        doc.getDocumentElement().appendChild(doc.importNode(parameterElement,true));

        String result = serializeNode(doc);
        // Keeps only the text between the end of the "<temp" start tag and "</temp>". For example,
        // '<temp xmlns:xsl="…"><xsl:variable name="a" select="1"/></temp>' yields '<xsl:variable
        // name="a" select="1"/>'.
        return result.substring( result.indexOf(">",result.indexOf("<temp"))+1,result.lastIndexOf("</temp>")).trim();
    }

    /**
     * Adds a DOM element or text fragment to the set of xsl code.
     * Typically, this would be used to add a child object (e.g., xsl:param, xsl:attribute-set, xsl:template)
     * @param node the DOM node (usually an element, but can be any DOM code)
     * @return the added node, which belongs to the code document (a copy if the
     *     source node already had a parent or came from another document).
     */
    public Node addCode(Node node) throws Exception {
        Document codeOwner = getCodeOwner();
        
        // Make sure we don't re-add a node that is already part of the code.
        if (node.getParentNode() != fCodeElement) {
            if (node.getOwnerDocument() == codeOwner) {
                // Copy it if it has a parent - otherwise assume it was previously orphaned
                if (node.getParentNode() != null)
                    node = node.cloneNode(true);
                fCodeElement.appendChild(node);
            }
            else {
                // Import a copy
                node = codeOwner.importNode(node, true);
                fCodeElement.appendChild(node);
            }
        }

        return node;
    }

    /**
     * Returns the driver XSLT stylesheet as a DOM Source element.  
     * A new driver document is built on each call.
     * @exception Exception thrown if there is a problem building the underlying document
     * @return the driver document
     */
    public Source makeXSLTSource() throws Exception {
        Document doc = makeDriverFile();
        return new DOMSource(doc);
    }

    /**
    * Previews the stylesheet as a string.
    */
    public String previewDriverFile() throws Exception {
	    return serializeNode(makeDriverFile());
    }

    //
    // Format the XML object into a string
    private static String serializeNode(Node nd) throws Exception {
        // Need to send this as a stream
        TransformerFactory factory = TransformerFactory.newInstance();
        Transformer trans;
        // A transformer with no stylesheet copies the tree unchanged into text.
        trans = factory.newTransformer();
        trans.setOutputProperty(OutputKeys.METHOD,"xml");
        StringWriter out_str = new StringWriter();
        trans.transform(new DOMSource(nd), new StreamResult(out_str));
        return out_str.toString();
    }

    /**
     * Returns the driver file for this stylesheet (e.g., QE wrapper).
     */
    public Document makeDriverFile() throws Exception {
        // Make a skeleton
        Document doc = XMLUtils.createDocument(NAMESPACE_XSL,"xsl:stylesheet");
        Element root = doc.getDocumentElement();

        // Set the attributes
        root.setAttribute("version", "1.0");
        root.setAttribute("xmlns", "http://www.w3.org/TR/xhtml1/transitional");
        root.setAttribute("xmlns:xsl", NAMESPACE_XSL);
        root.setAttribute("exclude-result-prefixes", "#default xsl");

        // Add a descriptive comment
        root.appendChild(doc.createTextNode("\n"));
        root.appendChild(doc.createComment("Driver file for stylesheet ID '" 
                    + fID + "'"));
        root.appendChild(doc.createTextNode("\n"));

        // Create the import element
        Element importEle = doc.createElement("xsl:import");
        root.appendChild(importEle);
        // This may be the file: URL produced by the registry constructor.
        importEle.setAttribute("href",fFilename);

        // This function inserts parameters, 
        // keys, templates, etc. into the stylesheet tree
        // Iterate through each part of the code 
        if (fCodeElement != null){
            NodeList code = fCodeElement.getChildNodes();
            for(int i=0;i<code.getLength();i++) {
                // Deep copies keep the code element in its own document, so each call builds an
                // independent driver.
                root.appendChild(doc.importNode(code.item(i),true));
            }
        }

        // Transform any titlepage templates into the driver
        int numTitlepages = fTitlepages == null ? 0 : fTitlepages.getLength();
        
        if (numTitlepages > 0) {
            // Find the matlabroot template folder
            File titlepageDir = new File(fMatlabRoot + "/sys/namespace/docbook/v4/xsl/template");
            File titlepageXIntFile = new File(titlepageDir,"titlepage.xsl");

            StreamSource titlepageSource = new StreamSource(titlepageXIntFile);
            Transformer titlepageTransformer = null;

            // If the template stylesheet cannot be compiled, numTitlepages is set to 0 so the loop
            // below never uses the null transformer.
            try {
                titlepageTransformer = TransformerFactory.newInstance().newTransformer(titlepageSource);
            } catch (Exception e) {
                GenerationDisplayClient.staticAddMessage("Could not create transformer '" + titlepageXIntFile.getAbsolutePath() +  "'", 2);
                GenerationDisplayClient.staticAddMessage(e.getMessage(), 4);
                numTitlepages = 0;
            }

            // Fire off each series of titlepages to transform them
            DOMResult result = new DOMResult(root);
            for(int i=0;i<numTitlepages;i++) {

                // A failing titlepage is reported and skipped, and the remaining ones are still
                // transformed.
                try {
                    titlepageTransformer.transform(new DOMSource(fTitlepages.item(i)), result);
                } catch (Exception e) {
                    GenerationDisplayClient.staticAddMessage("Could not transform titlepage index='" + Integer.toString(i) + "'", 2);
                    GenerationDisplayClient.staticAddMessage(e.getMessage(), 4);
                }

            }
        }
        // Return the document
        return doc;
    }


    //
    // Convenience methods for updating the registry file

    /**
     * Creates and/or updates the stylesheet's registry file (with this stylesheet).
     * If the registry file does not exist, a new document will be created.
     * If an existing stylesheet registry is specified, it is overwritten. 
     * @exception throws an exception if the registry file is null, of if the file is not a valid stylesheet registry.
     */
    public void saveToRegistry() throws Exception {
        saveToRegistry( fRegistryFile );
    }

    /**
     * Creates and/or updates a stylesheet registry file (with this stylesheet).
     * If the registry file does not exist, a new document will be created.
     * If an existing stylesheet registry is specified, it is overwritten. 
     * @exception throws an exception if the ID is empty, if the registry file is null, of if the file is not a valid stylesheet registry.
     * @param registryFile the file to update.
     */
    public void saveToRegistry(File registryFile) throws Exception {

        // The ID is checked before the file, so an empty ID fails even when no file is given.
        if(fID==null || fID.length()==0)
            throw new Exception("Stylesheet ID is empty.  Can not save to a registry.");

        Document doc = null;
        boolean okTest = false;

        if (registryFile==null)
            throw new Exception("Registry file location undefined.  Can not save.");

        // Open the tree
        if( registryFile.exists() ) {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();
            doc = builder.parse(registryFile);
            okTest = true;
        }

        // Now update the file
        doc = saveToRegistry(doc, okTest);

        // Save the output
        XMLUtils.serializeXML(doc, registryFile);
    }

    /**
     * Updates a stylesheet registry with this stylesheet.  Stylesheets will replace
     * other stylesheets with the same registry ID. 
     * @param doc (optional) the registry document to update or <code>null</code> to create a new one.
     * @param okTest whether to search the registry for an existing stylesheet with the same ID to replace.
     * @return the updated registry document.
     */
    public Document saveToRegistry(Document doc, boolean okTest) throws Exception {
        // Set up the registry if needed
        if (doc == null) {
            // A fresh registry has nothing to replace, so the search is turned off.
            doc = XMLUtils.createDocument(ELEMENT_REGISTRY);
            doc.getDocumentElement().setAttribute("xmlns:xsl", "http://www.w3.org/1999/XSL/Transform");
            doc.getDocumentElement().setAttribute("version", "2.0");
            okTest = false;
        }

        // Check to see if this stylesheet exists
        Element ele = null;
        if (okTest)
            ele = findStylesheetRegistryElement(doc, fID);

        // Create the new stylesheet element
        Element ele_new = makeStylesheetRegistryElement(doc);

        // Now update the file
        if (ele==null) {
            // New entries go at the end, preceded by a newline and a separator comment.
            doc.getDocumentElement().appendChild(doc.createTextNode("\n"));
            Comment boundary = doc.createComment("====================================================");
            doc.getDocumentElement().appendChild(boundary);
            doc.getDocumentElement().appendChild(ele_new);
        } else
            ele.getParentNode().replaceChild(ele_new, ele);
        return doc;
    }

    /** Saves this stylesheet into an element that could be inserted into a registry.
     * @return the stylesheet Element in <code>doc</code>.
     */
    public Element makeStylesheetRegistryElement(Document doc){
        Element ele = doc.createElement(ELEMENT_STYLESHEET);
        ele.setAttribute(ATT_ID, fID);
        ele.setAttribute(ATT_TRANSFORMTYPE, fTransformType);

        // Create the descriptors
        ele.appendChild(StylesheetRegistryUpdater.createElement(doc, ELEMENT_NAME, fName));
        ele.appendChild(StylesheetRegistryUpdater.createElement(doc, ELEMENT_DESC, fDescription));

        // fMatlabRoot and fFilename must both be set, because startsWith throws on null. An object
        // made from an ID alone needs setMatlabRoot() first.
        String relative_filename = fFilename;

        // If name start with matlabroot, then insert the key directive
        if (relative_filename.startsWith(fMatlabRoot)){
            // This reverses the constructor's expansion for plain paths. For example, root
            // "/opt/ml" and "/opt/ml/x/a.xsl" give "$matlabroot/x/a.xsl".
            relative_filename = KEYWORD_MLROOT + relative_filename.substring(fMatlabRoot.length());
        } else if (relative_filename.startsWith(file2urn(fMatlabRoot))) {
            // The constructor expands the keyword to the root as a file URL, so that form is reversed too.
            relative_filename = KEYWORD_MLROOT + relative_filename.substring(file2urn(fMatlabRoot).length());
        }
        ele.appendChild(StylesheetRegistryUpdater.createElement(doc, ELEMENT_FILE, relative_filename));

        // Add the code if available
        if (fCodeElement != null) {
            // Within the same document the code element itself is moved under the new entry.
            // Otherwise a deep copy is imported, and fCodeElement stays where it is.
            if (fCodeElement.getOwnerDocument() == doc)
                ele.appendChild( fCodeElement );
            else
                ele.appendChild( doc.importNode(fCodeElement, true) );
        }
        return ele;
    }

    private Element findStylesheetRegistryElement(Document doc, String id) {
        // Every stylesheet element anywhere in the document is checked, by qualified name.
        NodeList stylesheets = doc.getElementsByTagName(ELEMENT_STYLESHEET);

        // Return the first stylesheet with a matching ID
        for(int i =0; i< stylesheets.getLength();i++) {
            // Check the case-sensitive ID
            Element ele_register =  (Element)stylesheets.item(i);
            if (ele_register.getAttribute(ATT_ID).equals(id)) {
                return ele_register;
            }
        }
        return null;
    }

    // Gets the code document owner (or creates a stub node)
    private Document getCodeOwner() throws Exception {
        Document codeOwner;
        // Lazily creates a holder document that declares the xsl prefix, plus an unattached
        // xsl_code element it owns. After this call fCodeElement is never null, so getImports and
        // getParameterElementList return empty lists instead of null.
        if (fCodeElement == null) {
            codeOwner = XMLUtils.createDocument("temp_xsl_container");
            codeOwner.getDocumentElement().setAttribute("xmlns:xsl", "http://www.w3.org/1999/XSL/Transform");
            fCodeElement = codeOwner.createElement("xsl_code");               
        } else {
            codeOwner = fCodeElement.getOwnerDocument();
        }
        return codeOwner;
    }


    // Removes child nodes
    private static void removeAllChildren(Node nd) {
        // Remove any children
        while (nd.getFirstChild() != null) {
            nd.removeChild( nd.getFirstChild() );
        }
    }
}
