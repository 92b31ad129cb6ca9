/*
 * Wraps a report stylesheet definition so that it can act as a DOM Node, and supplies static
 * helpers for editing its parameters. Most Node calls are forwarded to the inherited fCodeElement,
 * while parent and sibling queries return null. The static helpers do several jobs: they decide
 * whether a parameter holds plain text or XML, parse strings into fragments, build short display
 * labels, and rewrite the whitespace-separated "key value" lists used for table-of-contents and
 * formal-title settings. Other methods remove a sheet from a registry file or save it as a single
 * file. The StylesheetEditorInitializationType constants preset a new sheet through the
 * constructor that takes one of them.
 */
package com.mathworks.toolbox.rptgen.xml;

import com.mathworks.toolbox.rptgencore.tools.RgXmlUtils;
import com.mathworks.toolbox.rptgencore.tools.StylesheetMaker;
import com.mathworks.xml.XMLUtils;

import java.io.File;
import java.util.StringTokenizer;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.UserDataHandler;

/**
 * StylesheetEditor is a specialized instance of StylesheetMaker.
 * In addition to the standard features of StylesheetMaker
 * this class provides additional features such as:
 * <UL>
 * <LI> Utilities for modifying commonly used parameter,
 *      such as table-of-contents generation and formal titles
 * <LI> Methods for importing/exporting params and attribute-sets
 * </UL>
 */

public class StylesheetEditor extends com.mathworks.toolbox.rptgencore.tools.StylesheetMaker implements org.w3c.dom.Node
{

    /**
     * Element tag for xsl:when
     */
    public static final String ELEMENT_WHEN = "xsl:when";

    /**
     * Attribute for use-attribute-sets
     */
    private static final String ATT_USE_ATTRIBUTE_SETS = "use-attribute-sets";

    //Localized resources
    private static java.util.ResourceBundle sRes = null;
    
    //getResource
    private static final String getResource(String msgCode) {
        // The bundle is loaded on first use and then cached in sRes. If getBundle itself fails,
        // the exception is not caught here and reaches the caller.
        if (sRes == null) {
            sRes = java.util.ResourceBundle.getBundle("com.mathworks.toolbox.rptgen.xml.resources.RES_Stylesheet");
        }
        try {
            return sRes.getString(msgCode);
        } catch (Exception e) {
            // A missing key produces a visible "*ERR* " marker followed by the key instead of
            // throwing, so callers always get a string back.
            return "*ERR* " + msgCode;
        }
    }
    
     /**
     * Creates a stylesheet from a single string argument.
     */
    public StylesheetEditor(String stypeName) {
        super(stypeName);
    }

    /**
     * Initializes with things that we pull from file.
     */
    public StylesheetEditor(String stylesheetCode,
                    String[] stylesheetRegistry) throws Exception {
        super(stylesheetCode, stylesheetRegistry);
    }
    
    /**
     * Builds an empty sheet and lets the given initializer set its type, file, names, ID and
     * default parameters.
     */
    public StylesheetEditor(final StylesheetEditorInitializationType type) throws Exception {
        super("");
        type.initializeStylesheet(this);
        // getCode() runs only after initializeStylesheet, so it sees the fully configured sheet;
        // its return value is not kept.
        getCode();
    }
    
    
    //Node methods delegate to the code element
    @Override
    public short getNodeType()
    {
        // Unguarded delegates like this one throw NullPointerException if fCodeElement is null,
        // unlike the guarded methods below, which return null instead.
        return fCodeElement.getNodeType();
    }

    @Override
    public void normalize()
    {
        fCodeElement.normalize();
    }

    @Override
    public boolean hasAttributes()
    {
        return fCodeElement.hasAttributes();
    }

    @Override
    public boolean hasChildNodes()
    {
        return fCodeElement.hasChildNodes();
    }

    @Override
    public String getLocalName()
    {
        return fCodeElement.getLocalName();
    }

    @Override
    public String getNamespaceURI()
    {
        return fCodeElement.getNamespaceURI();
    }

    @Override
    public String getNodeName()
    {
        return fCodeElement.getNodeName();
    }

    @Override
    public String getNodeValue() throws DOMException
    {
        return fCodeElement.getNodeValue();
    }

    @Override
    public String getPrefix()
    {
        return fCodeElement.getPrefix();
    }

    @Override
    public void setNodeValue(String v) throws DOMException
    {
        fCodeElement.setNodeValue(v);
    }

    @Override
    public void setPrefix(String v) throws DOMException
    {
        fCodeElement.setPrefix(v);
    }

    /**
     * Guarded against a missing code element: returns null rather than failing.
     */
    @Override
    public org.w3c.dom.Document getOwnerDocument()
    {
        if (fCodeElement == null)
        {
            return null;
        }
        else
        {
            return fCodeElement.getOwnerDocument();
        }
    }

    @Override
    public NamedNodeMap getAttributes()
    {
        return fCodeElement.getAttributes();
    }

    @Override
    public Node getFirstChild()
    {
        return fCodeElement.getFirstChild();
    }

    @Override
    public Node getLastChild()
    {
        return fCodeElement.getLastChild();
    }

    /**
     * Parent and sibling queries always return null, so the editor behaves as a detached root node
     * even though fCodeElement may sit inside a document.
     */
    @Override
    public Node getNextSibling()
    {
        return null;
    }

    @Override
    public Node getParentNode()
    {
        return null;
    }

    @Override
    public Node getPreviousSibling()
    {
        return null;
    }

    /**
     * The clone is a copy of the code element, not another StylesheetEditor; it is null when there
     * is no code element.
     */
    @Override
    public Node cloneNode(boolean deep)
    {
        if (fCodeElement == null)
        {
            return null;
        }
        else
        {
            return fCodeElement.cloneNode(deep);
        }
    }

    @Override
    public NodeList getChildNodes()
    {
        return fCodeElement.getChildNodes();
    }

    @Override
    public boolean isSupported(String feature, String version)
    {
        return fCodeElement.isSupported(feature, version);
    }

    /**
     * This and the other child mutators change the code element's children directly, and return
     * null without doing anything when no code element exists.
     */
    @Override
    public Node appendChild(Node newChild) throws DOMException
    {
        if (fCodeElement != null)
        {
            return fCodeElement.appendChild(newChild);
        }
        else
        {
            return null;
        }
    }

    @Override
    public Node removeChild(Node oldChild) throws DOMException
    {
        if (fCodeElement != null)
        {
            return fCodeElement.removeChild(oldChild);
        }
        else
        {
            return null;
        }
    }

    @Override
    public Node insertBefore(Node newChild, Node refChild) throws DOMException
    {
        if (fCodeElement != null)
        {
            return fCodeElement.insertBefore(newChild, refChild);
        }
        else
        {
            return null;
        }
    }

    @Override
    public Node replaceChild(Node newChild, Node oldChild) throws DOMException
    {
        if (fCodeElement != null)
        {
            return fCodeElement.replaceChild(newChild, oldChild);
        }
        else
        {
            return null;
        }
    }

    /**
     * Joins the prefix with the current time in milliseconds, e.g. "html-" and 1000 give
     * "html-1000"; two calls within the same millisecond give the same ID.
     */
    private static final String getUniqueID(String prefix) 
    {
        return new StringBuffer()
            .append(prefix)
            .append(Long.toString(System.currentTimeMillis()))
            .toString();
    }
    
    
    /**
     * Splits the use-attribute-sets value on whitespace, so "a b\tc" yields {"a","b","c"}; an
     * absent or blank attribute yields a zero-length array.
     */
    public static final String[] getUseAttributeSets(Element elem)
    {
        String useAttrs = elem.getAttribute(ATT_USE_ATTRIBUTE_SETS);
        if (useAttrs == null) {
            return null;
        }
        StringTokenizer st = new StringTokenizer(useAttrs);
        // countTokens is taken before any token is read, so the array is sized exactly for the
        // loop below.
        String[] names = new String[st.countTokens()];
        int i = 0;
        while (st.hasMoreTokens()) {
            names[i] = st.nextToken();
            i++;
        }
        return names;
    }
    
    /**
     * Writes the names back as one tab-separated value, which getUseAttributeSets splits again
     * because tab is whitespace; a null or empty array removes the attribute.
     */
    public static final void setUseAttributeSets(Element elem, String[] values)
    {
        if (values == null || values.length ==0) {
            elem.removeAttribute(ATT_USE_ATTRIBUTE_SETS);
            return;
        }
        StringBuffer sb = new StringBuffer();
        // Every name except the last is followed by a tab, so {"a","b","c"} becomes "a\tb\tc" with
        // no trailing separator.
        for (int i=0; i<values.length-1; i++) {
            sb.append(values[i]);
            sb.append("\t");
        }
        sb.append(values[values.length-1]);
        
        elem.setAttribute(ATT_USE_ATTRIBUTE_SETS, sb.toString());
    }
    
    //Setters for setting parameter content
    
    /**
     * Takes a normalized string, and tries to set
     * a parameter/attribute.
     * 
     * If it is a raw parameter, then the string is set.
     * If its a compound parameter, then its good as XML.
     */
    public static void setParameterAsString(Element param, String val)
        throws Exception
    {
        // The value's form follows the parameter's current content: if it already holds XML, val
        // is parsed as markup; otherwise it is stored as text.
        if (isParameterNode(param))
        {
            setParameterAsStringXML(param, val);
        }
        else
        {
            setParameter(param, val);
        }
    }
    
    /**
     * Takes a normalized string, and tries to set
     * a parameter/attribute.
     */
    public static void setParameterAsStringXML(Element param, String val)
        throws Exception
    {
        // The fragment is parsed with param's namespace prefixes in scope and then stored as the
        // parameter's content.
        DocumentFragment frag = parseAsXML(param, val);
        setParameter(param, frag);
    }
    
    /** 
     * Determine if param has a select attribute, or if
     * it has xml code as content.
     */
    public static boolean isParameterNode(Element elem)
    {
        // Returns true only when there is no select value and the content is something other than
        // a single text node; an empty element counts as raw text.
        if (elem == null)
        {
            return false;
        }
        String select = elem.getAttribute("select");
        if (select == null || select.length() == 0)
        {
            // normalize merges adjacent text nodes, so text split across several nodes still
            // counts as one child below; note that it modifies elem.
            elem.normalize();
            NodeList children = elem.getChildNodes();
            int nk1 = children.getLength();
            // Exactly one child: a text child means a raw value, and any other node type, such as
            // an element, means XML content.
            if (nk1 == 1)
            {
                Node k1 = children.item(0);
                if (k1 instanceof Text)
                {
                    //one text node = raw parameter
                    return false;
                }
                else
                {
                    //anything else = xml
                    return true;
                }
            }
            else if (nk1 == 0)
            {
                //ignore if no children, since it can be set either way
                return false;
            }
            else
            {
                // Two or more children after normalizing always means mixed or element content, so
                // it is treated as XML.
                return true;
            }
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Helper function for copying parameters for new stylesheets.
     */
    public static org.w3c.dom.Node copyParameter(org.w3c.dom.Node param)
        throws Exception
    {
        // importNode with deep set to true copies param and its whole subtree into a temporary
        // document; the copy has no parent there.
        Document tempDoc = makeTempDoc(param);
        return tempDoc.importNode(param, true);
    }
    

    /**
     * Returns a DocumentFragment, which can be
     * set as a param.
     */
    public static DocumentFragment parseAsXML(Element param, String codeData)
        throws Exception
    {
        // Wraps codeData in a temporary root element that declares the xsl prefix plus every
        // xmlns: prefix found on param, parses the result, and moves the root's children into a
        // fragment. A null codeData throws NullPointerException at the buffer sizing, and any
        // parse exception propagates because nothing is caught.
        org.w3c.dom.DocumentFragment frag = null;
        org.w3c.dom.Document docTemp = null;
        org.w3c.dom.Element root = null;

        //Create a temp environment using a xsl document, since param
        //may not be a full doc, or may be a fragment
        java.io.StringReader sr = null;

        //have to parse with own arguments for namespace 
        StringBuffer hack = new StringBuffer(
            codeData.length() +
            128 +
            "http://www.w3.org/1999/XSL/Transform".length());

        // The wrapper supplies a single root element, so codeData can be several sibling nodes or
        // bare text and still parse as one document.
        hack.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        hack.append("<temp_element_wrapper");

        hack.append(" xmlns:xsl=\"");
        hack.append("http://www.w3.org/1999/XSL/Transform");
        hack.append('"');

        //Pass all namespace declarations for prefixes
        if (param != null)
        {
            // Only the declarations written directly on param are copied, so a prefix that is
            // declared only on an ancestor of param is not in scope for the parse.
            org.w3c.dom.NamedNodeMap nnm = param.getAttributes();
            for (int i=0;i<nnm.getLength();i++)
            {
                org.w3c.dom.Node attr_nk = nnm.item(i);
                if (attr_nk instanceof org.w3c.dom.Attr)
                {
                    String attrName = ((org.w3c.dom.Attr)attr_nk).getName();
                    // Attributes without the "xmlns:" prefix, including a default xmlns
                    // declaration, are skipped.
                    if (attrName.startsWith("xmlns:"))
                    {
                        hack.append(' ');
                        hack.append(attrName);
                        hack.append('=');
                        hack.append('"');
                        hack.append(((org.w3c.dom.Attr)attr_nk).getValue());
                        hack.append('"');
                    }
                }
            }
        }

        // The start tag is closed only after all namespace attributes have been appended.
        hack.append('>');
        hack.append(codeData);
        hack.append("</temp_element_wrapper>");

        sr = new java.io.StringReader(hack.toString());
        hack = null;

        docTemp = null;
        root = null;
        Throwable parseFail = null;

        org.xml.sax.InputSource is = new org.xml.sax.InputSource(sr);

        // The resulting document is private to this call; the returned fragment belongs to it.
        docTemp = com.mathworks.xml.XMLUtils.parse(is);
        root = docTemp.getDocumentElement();

        frag = docTemp.createDocumentFragment();
        // appendChild moves each child out of root, so reading getFirstChild again gives the next
        // child; the loop ends once root is empty.
        org.w3c.dom.Node k1 = root.getFirstChild();
        while (k1 != null)
        {
            frag.appendChild(k1);
            k1 = root.getFirstChild();
        }
        return frag;
    }
    
    //Helper functions

    /**
     * Returns a display label ro use for a template node
     */
    public static String formatParameterDisplayLabel(org.w3c.dom.Node param)
    {
        // Elements use the Element overload, text nodes show their data, and any other node shows
        // its toString(); a null node falls through to the last branch.
        if (param instanceof org.w3c.dom.Element)
        {
            return formatParameterDisplayLabel((org.w3c.dom.Element)param);
        }
        else if (param instanceof org.w3c.dom.Text)
        {
            return ((org.w3c.dom.Text)param).getData();
        }
        else 
        {
            return param.toString();
        }
    }

    /**
     * Display name of the form: ID - up to 16 chars of value
     */
    public static String formatParameterDisplayLabel(org.w3c.dom.Element param)
    {
        // The label is built as "Id Words - value", e.g. name "toc.section.depth" with select "2"
        // gives "Toc Section Depth - 2".
        StringBuffer displayName = new StringBuffer(64);
        formatParameterDisplayID(param, displayName);
        // The ID is written first because it also handles null by writing "[[none]]"; attribute
        // sets and null stop after the ID.
        if (param == null || param.getTagName().equals("xsl:attribute-set")) 
        {
            return displayName.toString();
        }
        displayName.append("- ");
        
        // A non-empty select attribute takes priority over the element's content as the value that
        // is shown.
        String selectVal = param.getAttribute("select");
        if (selectVal != null && selectVal.length() != 0) 
        {
            //acutal value in select
            appendStringTruncated(displayName, selectVal, 16);
        } 
        else 
        {
            // normalize merges split text, so a value made of several text nodes still shows as
            // one truncated string.
            param.normalize();
            NodeList children = param.getChildNodes();
            int nk1 = children.getLength();
            if (nk1 == 1) 
            {
                Node node  = children.item(0);
                if (node instanceof Text)
                {
                    appendStringTruncated(displayName, ((Text)node).getData(), 16);
                } 
                else if (node instanceof Element)
                {
                    //XXX - Kludge
                    displayName.append('<');
                    // A single child element is shown only by its tag name in angle brackets, e.g.
                    // "<xsl:value-of>".
                    displayName.append(((Element)node).getTagName());
                    displayName.append('>');
                }
                else
                {
                    appendStringTruncated(displayName, node.toString(), 16);
                }
            } 
            else if (nk1 == 0) 
            {
                //no content, skip
            }
            else
            {
                // Several children after normalizing are summarized as "<xml>" rather than shown.
                displayName.append("<xml>");
            } 
		}
        return displayName.toString();
    }

    /**
     * Newlines become spaces and the ends are trimmed before measuring the length. A longer value
     * is cut to maxLen-3 characters and followed by "...", so with maxLen 16 a 20-character value
     * keeps 13 characters and the output is exactly 16.
     */
    private static void appendStringTruncated(StringBuffer data, String value, int maxLen)
    {
        //cleanup new lines in text and whitespace
        value = value.replace('\n',' ').trim();
        if (value.length() > maxLen)
        {
            data.append(value.substring(0, maxLen - 3));
            data.append("...");
        }
        else
        {
            data.append(value);
        }
    }

    /**
     * Returns Name (cap letter) from paramInfo
     */
    public static String formatParameterDisplayID(Element param)
    {
        // Public wrapper that returns the ID part of the label alone, including its trailing
        // space.
        StringBuffer data = new StringBuffer(32);
        formatParameterDisplayID(param, data);
        return data.toString();
    }

    /**
     * Returns Name (cap letter) from paramInfo
     */
    private static void formatParameterDisplayID(Element param, StringBuffer data)
    {
        if (param == null)
        {
            data.append("[[none]]");
        }
        else
        {
            String name = param.getAttribute("name");
            // Without a name attribute, the tag name followed by a space stands in as the ID, e.g.
            // "xsl:attribute-set ".
            if (name == null || name.length() == 0) 
            {
                data.append(param.getTagName());
                data.append(' ');
            }
            else
            {
                formatParameterDisplayID(name, data);
            }
        }
    }

    private static void formatParameterDisplayID(String name, StringBuffer displayName)
    {
        // Splits on '$', '%', '.' and '-' and capitalizes each piece, so "body-font.family"
        // becomes "Body Font Family " with a trailing space.
        java.util.StringTokenizer st = new StringTokenizer(  name, "$%.-");
        Character ch;
        while (st.hasMoreTokens())
        {
            String tok = st.nextToken();
            // StringTokenizer never returns an empty token, so charAt(0) always has a character to
            // read.
            ch = new Character(Character.toUpperCase(tok.charAt(0)));
            displayName.append(ch.charValue());
            displayName.append(tok.substring(1));
            displayName.append(' ');
        }
    }
    
    //XXX - should be moved into StylesheetMaker
    //also, should return a status value
    public void removeFromRegistry() throws Exception
    {
        // The current registry and ID are passed to the static removal first; the registry is
        // cleared only if that removal did not throw.
        StylesheetEditor.removeFromRegistry(getRegistry(), getID());
    	setRegistry((java.io.File) null);
    }
    
    //XXX - should be moved into StylesheetMaker
    //also, should return a status value
    public static void removeFromRegistry(java.io.File fReg, String ID) throws Exception
    {
        // The ID is checked before the file, so an empty ID is reported even when the file is
        // missing too.
        if (ID == null || ID.length() == 0)
        {
            throw new Exception("Stylesheet ID is empty.  Can not remove from a registry.");
        }

        boolean saveReg = true;

        if (fReg == null)
        {
            throw new Exception("Registry file location undefined.");
        }
        else if (!fReg.exists())
        {
            throw new Exception("Registry file location does not exist.");
        }
        
        Document regXML = null;
        
        // A file ending in ".rgs" holds a single sheet, so it is deleted outright without being
        // parsed and without checking ID against its content.
        if (fReg.getName().endsWith(".rgs")) 
        {
            //oops single file, delete file
            saveReg = false;
        }
        else
        {
            //legacy registry
            regXML = XMLUtils.parse(RgXmlUtils.file2urn(fReg.getAbsolutePath()));
    
            //find the old thing
            Element regElem = findStylesheetRegistryElement(regXML, ID);
            if (regElem == null)
            {
                throw new Exception("Stylesheet ID not found in registry");
            }
            else
            {
                //remove the old thing, then save
                regElem.getParentNode().removeChild(regElem);
                // If removing this sheet leaves no sheet entries, the registry file is deleted
                // instead of being saved empty.
                if (findStylesheetRegistryElements(regXML).getLength() == 0)
                {
                    //no more sheets
                    saveReg = false;
                }
            }
        }

        
        if (!saveReg) 
        {
            fReg.delete();
        }
        else
        {
            // Reached only for a multi-sheet registry that still holds other sheets; the edited
            // document overwrites fReg.
            XMLUtils.serializeXML(regXML, fReg);
        }
    }
    
    //
    //MATLAB info
    //
        
    /**
     * Wrappers indexed by template name
     */
    private static final java.util.HashMap<String, String> fTemplateWrapperMap;
    /**
     * Maps a template's name attribute to the MATLAB wrapper type used for it; it is consulted
     * only for xsl:template elements.
     */
    static
    {
        java.util.HashMap<String, String> map = new java.util.HashMap<String, String>();
        //header/footer have BODY picker
        map.put("header.content", "RptgenML.StylesheetHeader");
        map.put("footer.content", "RptgenML.StylesheetHeader");
        map.put("book.titlepage.recto", "RptgenML.StylesheetTitlePageRecto");
        map.put("book.titlepage.verso", "RptgenML.StylesheetTitlePageVerso");
        fTemplateWrapperMap = map;
    }
    
    /**
     * Chooses the wrapper type from the exact tag name, prefix included, so an element written
     * with a different prefix for the same namespace gets the fallback type.
     */
    public static String findMatlabWrapperType(Element curParam)
    {
        String name = curParam.getTagName();
        String wrapper = null;
        
        //Try to find wrapper type using name
        if (name.equals("xsl:attribute")) {
            wrapper = "RptgenML.StylesheetAttribute";
            
        } else if (name.equals("xsl:attribute-set")) 
        {
            wrapper = "RptgenML.StylesheetAttributeSet";
            
        } else if (name.equals("xsl:param")) 
        {
            //default to element ID
            wrapper = "RptgenML.StylesheetElementID";
            
        } else if (name.equals("xsl:variable")) 
        {
            //default to element ID
            wrapper = "RptgenML.StylesheetElementID";
            
        } else if (name.equals("xsl:template")) 
        {
            String typeName = curParam.getAttribute("name");
            // A template without a name, or one whose name is not in the map, gets a null lookup
            // here and so uses the ID wrapper.
            wrapper = fTemplateWrapperMap.get(typeName);
            if (wrapper == null) 
            {
                //nothing special, use ID wrapper
                wrapper = "RptgenML.StylesheetElementID";
            }
        } else if (name.equals("varpair")) 
        {
            wrapper = "RptgenML.StylesheetVarpair";
            
        } else if (name.equals(ELEMENT_WHEN)) 
        {
            wrapper = "RptgenML.StylesheetHeaderCell";
        } else
        {
            //fallback -- straight element
            wrapper = "RptgenML.StylesheetElement";
        }

        return wrapper;
    }
    
    /**
     * If it is a raw value pairs, then there are a bunch of
     * variable names contained inside elements.
     * 
     * In practice, we convert from this format to a single
     * varname/value block. 
     */
     
    public static String getVarpairID(Element varPairs) 
    {
        // The finder creates an empty varname child when none exists, so even this getter can add
        // to varPairs.
        Element varName = findVarpairElementID(varPairs);
        return RgXmlUtils.getNodeText(varName);
    }

    /**
     * The old content of varname is cleared and replaced by a single text node holding varName.
     */
    public static void setVarpairID(Element bundle, String varName) 
    {
        Element varRef = findVarpairElementID(bundle);
        RgXmlUtils.removeAllChildren(varRef);
        varRef.appendChild(varRef.getOwnerDocument().createTextNode(varName));
    }
    
    /**
     * Like getVarpairID, this may append an empty varvalue child before reading it.
     */
    public static String getVarpairValue(Element varPairs) 
    {
        Element varValue = findVarpairElementValue(varPairs);
        return RgXmlUtils.getNodeText(varValue);
    }

    public static void setVarpairValue(Element bundle, String varValue) 
    {
        Element valueRef = findVarpairElementValue(bundle);
        RgXmlUtils.removeAllChildren(valueRef);
        valueRef.appendChild(valueRef.getOwnerDocument().createTextNode(varValue));
    }
    
    /**
     * Public form of the varpair ID: the variable name split and capitalized, or the tag name when
     * the name is empty.
     */
    public static String formatVarpairDisplayID(Element varPairs)
    {
        StringBuffer data = new StringBuffer(32);
        formatVarpairDisplayID(varPairs, data);
        return data.toString();
    }

    /**
     * Mirrors formatParameterDisplayID, but takes the name from the varname child instead of a
     * name attribute.
     */
    private static void formatVarpairDisplayID(Element varPairs, StringBuffer data)
    {
        if (varPairs == null)
        {
            data.append("[[none]]");
        }
        else
        {
            String name = getVarpairID(varPairs);
            if (name == null || name.length() == 0) 
            {
                data.append(varPairs.getTagName());
                data.append(' ');
            }
            else
            {
                formatParameterDisplayID(name, data);
            }
        }
    }
    
    public static String formatVarpairDisplayLabel(Element varPairs)
    {
        StringBuffer displayName = new StringBuffer(64);
        formatVarpairDisplayID(varPairs, displayName);
        displayName.append("- ");
        String value = getVarpairValue(varPairs);
        // The value is cut to 16 characters in the same way as parameter labels, e.g. "MyVar -
        // hello".
        appendStringTruncated(displayName, value, 16);
        return displayName.toString();
    }
    
    /**
     * Returns the first varname element found by findFirstElementByTagName, creating and appending
     * one from the owner document if there is none.
     */
    private static Element findVarpairElementID(Element varPairs) 
    {
        Element varName = RgXmlUtils.findFirstElementByTagName(varPairs, "varname");
        if (varName == null) 
        {
            varName = varPairs.getOwnerDocument().createElement("varname");
            varPairs.appendChild(varName);
        }
        return varName;
    }
    
    /**
     * Same pattern as findVarpairElementID, for the varvalue child.
     */
    private static Element findVarpairElementValue(Element varPairs) 
    {
        Element varValue = RgXmlUtils.findFirstElementByTagName(varPairs, "varvalue");
        if (varValue == null) 
        {
            varValue = varPairs.getOwnerDocument().createElement("varvalue");
            varPairs.appendChild(varValue);
        }
        return varValue;
    }
    
    //
    //Slighter higher level functions/shortcuts that make
    //it easier get/set info for parameter.
    //
    
    public static boolean getGenerateToc(Element param, String qaSet, String container) {
        // The text is read as whitespace-separated pairs: a key, then a comma-separated list of
        // containers, or "nop" for none.
        String tocVal = RgXmlUtils.getNodeText(param);

        if (tocVal == null) 
        {
            //nothing set, default to false
            return false;
        }

        StringTokenizer st = new StringTokenizer(tocVal);
        
        while (st.hasMoreTokens()) 
        {
            String curTok = st.nextToken();
            // The first key ending with qaSet decides the answer, and the container test is a
            // substring search; e.g. text "book toc,title" with qaSet "book" and container "toc"
            // returns true.
            if (curTok.endsWith(qaSet)) 
            {
                // A matching key with no value token after it makes nextToken throw
                // NoSuchElementException.
                String inOut = st.nextToken();
                return inOut.indexOf(container) > -1;
            }
        }
        return false;
    }

    /**
     * Rewrites the key/list pairs one per line, adding or removing container in the list of the
     * first key that ends with qaSet, then stores the text with setParameter. With no text yet, a
     * pair is written only when genToc is true.
     */
    public static void setGenerateToc(Element param, String qaSet, String container, boolean genToc) {
        String tocVal = RgXmlUtils.getNodeText(param);

        if (tocVal == null) {
            //nothing changed
            //toc is already false.  in this case, don't
            //set a parameter
            if (genToc) {
                setParameter(param, qaSet + ' ' + container);
            }
            return;
        }

        int ci = -1;
        String curTok;
        boolean foundStyle = false;
        StringTokenizer st = new StringTokenizer(tocVal);
        // The new text begins with a newline, and each pair ends with one, e.g. "\nbook
        // toc,title\n".
        StringBuffer newVal = new StringBuffer(tocVal.length() + 8);
        newVal.append('\n');
        while (st.hasMoreTokens()) {
            //copy styleset name
            curTok = st.nextToken();
            newVal.append(curTok);
            newVal.append(" ");

            // Only the first matching key is edited; later keys that also match are copied
            // unchanged by the else branch.
            if (!foundStyle && curTok.endsWith(qaSet)) {
                foundStyle = true;

                //Update/modify list of container values
                //containers are comma-delimited
                curTok = st.nextToken();
                ci = curTok.indexOf(container);
                // Container is not in the list: to add it, "nop" is replaced outright and any
                // other list gets ",container" appended.
                if (ci < 0) {
                    if (genToc) {
                        //doesn't already gen -- add
                        if (curTok.equals("nop")) 
                        {
                            //no real elementName, just add
                            newVal.append(container);
                        } else {
                            //has some, just add
                            newVal.append(curTok);
                            // e.g. list "title" with container "toc" becomes "title,toc".
                            newVal.append(',');
                            newVal.append(container);
                        }
                    } else {
                        //nothing added, keep old list
                        newVal.append(curTok);
                    }
                } else {

                    //already has the toc -- trim!
                    if (!genToc) {
                        // Container starts the list: if it is the whole list it becomes "nop",
                        // otherwise it is dropped along with the comma after it, so "toc,title"
                        // becomes "title".
                        if (ci == 0) {
                            if (curTok.length() == container.length()) {
                                //only item for toc
                                newVal.append("nop");
                            } else {
                                //first item for toc -- drop it and the separator after it
                                newVal.append(curTok.substring(container.length() + 1));
                            }
                        } else {

                            /*
                             * For the general case, drop the item together
                             * with the separator in front of it.
                             */

                            newVal.append(curTok.substring(0, ci - 1));
                            // e.g. removing "title" from "toc,title": ci is 4, the prefix up to
                            // index 3 gives "toc", the tail after index 9 is empty, and the result
                            // is "toc".
                            newVal.append(curTok.substring(ci + container.length()));
                        }
                    } else {
                        //keep the old elementName
                        newVal.append(curTok);
                    }
                }
            } else {

                //parameter does not match to what we are looking for,
                //just copy into new
                curTok = st.nextToken();
                newVal.append(curTok);
            }
            newVal.append('\n');
        }

        // A key that was never present is appended as a final pair separated by two spaces, with
        // no trailing newline.
        if (genToc && !foundStyle) {
            //not previously defined -- need to add
            //a section for it
            newVal.append(qaSet);
            newVal.append("  ");
            newVal.append(container);
        }

        // The rebuilt text always replaces the parameter content, even when nothing changed.
        setParameter(param, newVal.toString());
    }

    /**
     * Helper functions for formal title location
     */
    public static String getFormalTitlePlacement(Element param, String paramName) {
        // Returns the token after the first key that ends with paramName; both an unset parameter
        // and no match default to "before".
        String parVal = RgXmlUtils.getNodeText(param);

        if (parVal == null) {
            //nothing set, default to beginning
            return "before";
        }

        // The value is read as whitespace-separated key/placement pairs, e.g. "figure before table
        // after".
        StringTokenizer st = new StringTokenizer(parVal);

        while (st.hasMoreTokens()) {
            String curTok = st.nextToken();
            if (curTok.endsWith(paramName)) {
                return st.nextToken();
            }
        }
        return "before";
    }

     /**
     * Helper functions for formal title location
     */
    public static void setFormalTitlePlacement(Element param, String paramName, String styleVal) {
        // Same pair format as getFormalTitlePlacement: replaces the placement of the first
        // matching key, or appends a new pair.
        String parVal = RgXmlUtils.getNodeText(param);

        // Empty parameter: one "paramName styleVal" pair is written and no rebuilding is needed.
        if (parVal == null) {
            //nothing set yet, create the entry
            setParameter(param, paramName + ' ' + styleVal);
            return;
        }

        boolean foundParam = false;
        String curTok;
        StringTokenizer st = new StringTokenizer(parVal);
        StringBuffer newVal = new StringBuffer(parVal.length() + 8);
        newVal.append('\n');
        // Each pass consumes exactly two tokens, so an odd token count makes the second nextToken
        // throw NoSuchElementException.
        while (st.hasMoreTokens()) {
            //copy styleset name
            String setName = st.nextToken();
            newVal.append(setName);
            newVal.append(" ");

            //get style
            curTok = st.nextToken();

            // Keys match by suffix, so "xsl:figure" matches paramName "figure"; only the first
            // match is replaced.
            if (!foundParam && setName.endsWith(paramName)) {
                foundParam = true;
                curTok = styleVal;
            }

            newVal.append(curTok);
            newVal.append('\n');
        }

        // A missing key is added at the end with two spaces, after the last newline.
        if (!foundParam) {
            //not previously defined -- need to add
            //a section for it
            newVal.append(paramName);
            newVal.append("  ");
            newVal.append(styleVal);
        }

        setParameter(param, newVal.toString());
    }
    
    /**
     * Save stylesheet to its registry.
     */
    public void saveToFile() throws Exception {
        // Saves to whatever file the sheet's registry points to; the overload below checks it and
        // throws if it is null or a directory.
        saveToFile(getRegistry());
    }

     /**
     * Save stylesheet to a single file.
     */
    public void saveToFile(File singleFile) throws Exception {
        // The sheet's ID becomes the file name without its last extension, e.g. "mystyle.rgs"
        // gives "mystyle".
        if (singleFile == null || singleFile.isDirectory()) {
            throw new Exception("No file specified.");
        }

        String newID = singleFile.getName();
        int ci = newID.lastIndexOf('.');
        // A name with no dot, or a leading dot only as in ".rgs" where ci is 0, keeps its full
        // name as the ID and gets ".rgs" appended to the file.
        if (ci > 0) 
        {
            newID = newID.substring(0, ci);
        } 
        else 
        {
            //no extension, use .rgs
            singleFile = new File(singleFile.toString() + ".rgs");
        }

        //have to set ID to filename
        setID(newID);
        // The ID and registry are updated before the check below, so they stay changed even when
        // that check throws.
        setRegistry(singleFile);

        // Files whose names end in "rptstylesheets.xml" are refused as save targets.
        if (singleFile.getName().endsWith("rptstylesheets.xml")) 
        {
            throw new Exception("Can not save to rptstylesheets registry file.");
        }

        // The document from saveToRegistry is written to the file given as a URL.
        Document toUse = saveToRegistry(null, false);
        XMLUtils.serializeXML(toUse, XMLUtils.filePathAsUrl(singleFile.getAbsolutePath()));
    }

    /**
     * Document position comparison is not supported and always throws NOT_SUPPORTED_ERR.
     */
    public short compareDocumentPosition(Node other) throws DOMException {
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "");
    }

    public String getBaseURI() {
        return null;
    }

    public Object getFeature(String feature, String version) {
        return null;
    }

    /**
     * Text content is stored on this object and is not read from or written to fCodeElement.
     */
    private String textContent;
    public String getTextContent() throws DOMException {
        return textContent;
    }

    public Object getUserData(String key) {
        return null;
    }

    /**
     * True only when namespaceURI is non-null and equals the code element's namespace.
     */
    public boolean isDefaultNamespace(String namespaceURI) {
        return namespaceURI != null && namespaceURI.equals(getNamespaceURI());
    }

    /**
     * Equality is identity here, so a structurally equal clone of the code element is not equal to
     * this node.
     */
    public boolean isEqualNode(Node arg) {
        return isSameNode(arg);
    }

    public boolean isSameNode(Node other) {
        return other == this;
    }

    /**
     * A null prefix or the code element's own prefix resolves to the code element's namespace; any
     * other prefix returns null.
     */
    public String lookupNamespaceURI(String prefix) {
        if ( prefix == null || prefix.equals(getPrefix())) {
            return getNamespaceURI();
        } else {
            return null;
        }
    }

    public String lookupPrefix(String namespaceURI) {
        return null; //TODO - find prefix for namespaceURI
    }

    public void setTextContent(String textContent) throws DOMException {
        this.textContent = textContent;
    }

    /**
     * User data is not stored: the data is discarded and null is returned.
     */
    public Object setUserData(String key, Object data, UserDataHandler handler) {
        return null;
    }
    
    
    /**
     * Presets for a new sheet, applied by the StylesheetEditor constructor before getCode is
     * called.
     */
    static interface StylesheetEditorInitializationType
    {
        void initializeStylesheet(StylesheetMaker sheet) throws Exception;
    }
    
    /**
     * HTML sheet with a timestamped "html-" ID; callout graphics and comments are turned off by
     * setting both parameters to "0".
     */
    public static final StylesheetEditorInitializationType NEW_HTML = new StylesheetEditorInitializationType(){
        public void initializeStylesheet(StylesheetMaker sheet) throws Exception 
        {
            sheet.setTransformType("html");
            sheet.setFilename("$matlabroot/sys/namespace/docbook/v4/xsl/html/docbook_rptgen.xsl");
            sheet.setDisplayName(getResource("seit.html.DisplayName"));
            sheet.setDescription(getResource("seit.html.Description"));
            sheet.setID(getUniqueID("html-"));
        
            //default params
            final String tagSuppress = "0";
            sheet.setParameter("callout.graphics", tagSuppress);
            sheet.setParameter("show.comments", tagSuppress);
        }
    };
    /**
     * Same as NEW_HTML but uses the chunking stylesheet file and also sets chunk.quietly to "1".
     */
    public static final StylesheetEditorInitializationType NEW_HTML_CHUNKED = new StylesheetEditorInitializationType(){
        public void initializeStylesheet(StylesheetMaker sheet) throws Exception 
        {
            sheet.setTransformType("html");
            sheet.setFilename("$matlabroot/sys/namespace/docbook/v4/xsl/html/chunk_rptgen.xsl");
            sheet.setDisplayName(getResource("seit.html_chunked.DisplayName"));
            sheet.setDescription(getResource("seit.html_chunked.Description"));
            sheet.setID(getUniqueID("html-"));
        
            //default params
            final String tagSuppress = "0";
            sheet.setParameter("callout.graphics", tagSuppress);
            sheet.setParameter("show.comments", tagSuppress);
            sheet.setParameter("chunk.quietly", "1");
        }
    };
    /**
     * FO sheet with a timestamped "fo-" ID; only show.comments gets a default value.
     */
    public static final StylesheetEditorInitializationType NEW_FO = new StylesheetEditorInitializationType(){
        public void initializeStylesheet(StylesheetMaker sheet) throws Exception 
        {
            sheet.setDisplayName(getResource("seit.fo.DisplayName"));
            sheet.setTransformType("fo");
            sheet.setFilename("$matlabroot/sys/namespace/docbook/v4/xsl/fo/docbook_rptgen.xsl");
            sheet.setDescription(getResource("seit.fo.Description"));
            sheet.setID(getUniqueID("fo-"));
            
            //default params
            final String tagSuppress = "0";
            sheet.setParameter("show.comments", tagSuppress);
        }
    };

    /**
     * DSSSL print sheet; it sets no parameters.
     */
    public static final StylesheetEditorInitializationType NEW_DSSSL = new StylesheetEditorInitializationType(){
        public void initializeStylesheet(StylesheetMaker sheet) throws Exception 
        {
            sheet.setDisplayName(getResource("seit.dsssl.DisplayName"));
            sheet.setTransformType("dsssl");
            sheet.setFilename("$matlabroot/sys/jade/docbook/print/docbook.html");
            sheet.setDescription(getResource("seit.dsssl.Description"));
            sheet.setID(getUniqueID("print-"));
        }
    };

    public static final StylesheetEditorInitializationType NEW_DSSSL_HTML = new StylesheetEditorInitializationType(){
        public void initializeStylesheet(StylesheetMaker sheet) throws Exception 
        {
            sheet.setDisplayName(getResource("seit.dsssl_html.DisplayName"));
            sheet.setTransformType("dssslhtml");
            sheet.setFilename("$matlabroot/sys/jade/docbook/html/docbook.html");
            sheet.setDescription(getResource("seit.dsssl_html.Description"));
            sheet.setID(getUniqueID("html-v1-"));
        }
    };
    
    /**
     * LaTeX sheet: sets the language to "en" and stores two parameters with empty strings as their
     * values.
     */
    public static final StylesheetEditorInitializationType NEW_LATEX = new StylesheetEditorInitializationType(){
        public void initializeStylesheet(StylesheetMaker sheet) throws Exception 
        {
            sheet.setTransformType("latex");
            sheet.setFilename("http://db2latex.sourceforge.net/xsl/docbook.xsl");
            sheet.setDisplayName(getResource("seit.latex.DisplayName"));
            sheet.setID(getUniqueID("latex-"));
            sheet.setDescription(getResource("seit.latex.Description"));

            final String language = "en";
            sheet.setParameter("l10n.gentext.default.language", language);
            
            sheet.setParameter("latex.documentclass.common", "");
            sheet.setParameter("latex.babel.language", "");
        }
    };
    /**
     * Word template sheet: the registry points at the bundled .dotx template under the application
     * root instead of a registry file.
     */
    public static final StylesheetEditorInitializationType NEW_DOTX = new StylesheetEditorInitializationType(){
        public void initializeStylesheet(StylesheetMaker sheet) throws Exception 
        {
            sheet.setTransformType("dotx");
            sheet.setRegistry(new java.io.File(RgXmlUtils.getAppRoot(),"toolbox/rptgen/rptgen/+Rptgen/+Styliser/templates/DefaultTemplate.dotx"));
            sheet.setDisplayName(getResource("seit.docx.DisplayName"));
            // A fixed ID is used here instead of a timestamped one from getUniqueID, so every
            // sheet made this way gets the same ID.
            sheet.setID("dotx_new");
            sheet.setDescription(getResource("seit.docx.Description"));
        }
    };
}
