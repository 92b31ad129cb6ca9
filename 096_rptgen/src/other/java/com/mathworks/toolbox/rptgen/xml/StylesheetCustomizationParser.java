package com.mathworks.toolbox.rptgen.xml;

import com.mathworks.toolbox.rptgencore.tools.RgXmlUtils;
import com.mathworks.xml.XMLUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Parses <CODE>param.xsl</CODE> and <CODE>param.xml</CODE> files
 * for a DocBook stylesheet.
 */
public class StylesheetCustomizationParser {
    /** DOM containing parameter definitions (to stylesheet). */
    private Document fParamsFile;
    /** DOM containing parameter documentation (for GUIs). */
    private Document fDocFile;

    /** XML element for parameters category. */
    private Element fCurrentCategory;
    /** Name for parameters category. */
    private String fCurrentCategoryName;
    /** XML element for parameter (in stylesheet). */
    private Element fCurrentParam;
    /** Stylesheet documentation for parameter. */
    private Element fCurrentDoc;
    /** Name for parameter. */
    private String fCurrentParamName;
    /** All the params in the params file. */
    private HashMap fAllParam;
    /** All the params in the doc file. */
    private HashMap fAllDoc;
    
    private static final String ELEMENT_ATTRIBUTE = "xsl:attribute";
    private static final String ELEMENT_REFMISCINFO = "refmiscinfo";
    // Prefixes of parameter IDs that are hidden from the user
     private static final List FILTER_ID = new LinkedList(Arrays.asList(new String[] {
                    "admon.",
                    "admonition.",
                    "annotate.toc",
                    "annotation.",
                    "appendix.autolabel",
                    "arbortext.extensions",
                    "article.appendix.title.properties",
                    "author.othername.in.middle",
                    "axf.extensions",
                    "base.dir",
                    "biblioentry.",
                    "bibliography.",
                    "body.end.indent",
                    "body.start.indent",
                    "bridgehead.in.toc",
                    "citerefentry.link",
                    "collect.xref.targets",
                    "column.count.back",
                    "column.gap.back",
                    "crop.",
                    "current.docid",
                    "default.float.class",
                    "ebnf.",
                    "eclipse.",
                    "firstterm.only.link",
                    "footnote.",
                    "fop.extensions",
                    "fop1.extensions",
                    "formal.procedures",
                    "funcsynopsis.",
                    "function.parens",
                    "generate.id.attributes",
                    "generate.index",
                    "generate.legalnotice.link",
                    "generate.manifest",
                    "generate.revhistory.link",
                    "gloss",
                    "graphic.default.extension",
                    "graphical.admonition.properties",
                    "graphicsize.use.img.src.path",
                    "html.ext",
                    "html.head.legalnotice.",
                    "html.longdesc",
                    "htmlhelp.",
                    "id.warnings",
                    "img.src.path",
                    "index.",
                    "informalequation.",
                    "informalexample.",
                    "informalfigure",
                    "informaltable.",
                    "inherit.keywords",
                    "insert.olink.",
                    "insert.xref.page.number",
                    "keep.relative.image.uris",
                    "l10n",
                    "make.index.markup",
                    "manifest",
                    "manual.toc",
                    "margin.note.",
                    "menuchoice.",
                    "nongraphical.admonition.properties",
                    "olink.",
                    "page.height",
                    "page.width",
                    "part.autolabel",
                    "passivetex.extensions",
                    "prefer.internal.olink",
                    "preferred.mediaobject.role",
                    "procedure.properties",
                    "process.empty.source.toc",
                    "process.source.toc",
                    "profile.",
                    "punct.honorific",
                    "qanda",
                    "refclass.suppress",
                    "refentry.",
                    "revhistory",
                    "root.filename",
                    "root.id",
                    "rootid",
                    "runinhead.",
                    "segmentedlist.as.table",
                    "show.revisionflag",
                    "sidebar.",
                    "target.database.document",
                    "targets.filename",
                    "tex.",
                    "textinsert.extension",
                    "use.extensions",
                    "use.id.as.filename",
                    "use.local.olink.style",
                    "use.role.as.xrefstyle",
                    "use.role.for.mediaobject",
                    "variablelist.as.table",
                    "variablelist.max.termlength",
                    "variablelist.term.",
                    "xep.extensions",
                    "xep.index.item.properties",
                    "xref."
        } ));
                    

    /**
     * Create parser for the stylesheet customization files
     * (<CODE>param.xsl</CODE> and <CODE>param.xml</CODE>) of the given
     * transform type.
     * @param transformType  "html", "fo", "dsssl", "dssslhtml", or "latex"
     */
    public static StylesheetCustomizationParser getParser(String transformType) throws Exception {
        // Each call parses both files again; nothing is cached between parsers.
        return new StylesheetCustomizationParser(transformType);
    }

    private StylesheetCustomizationParser(String transformType)
        throws IllegalArgumentException, IOException, ParserConfigurationException, SAXException
    {
        fParamsFile = null;
        fDocFile = null;

        fCurrentCategory = null;
        fCurrentCategoryName = null;
        fCurrentParam = null;
        fCurrentDoc = null;
        fCurrentParamName = null;
        fAllParam = null;
        // fAllDoc is filled while parameters are visited, so it must exist from the start.
        // fAllParam stays null until the first stylesheet lookup builds it.
        fAllDoc = new HashMap(128);

        String appRoot = RgXmlUtils.getAppRoot();
        String xslFile = null;
        String xmlFile = null;
	// Matching ignores case, e.g. "HTML" selects the same files as "html". An unknown type throws
	// before any file is parsed.
	if (transformType.equalsIgnoreCase("html"))
	{
	  xslFile = appRoot + "/sys/namespace/docbook/v4/xsl/html/param.xsl";
	  xmlFile = appRoot + "/sys/namespace/docbook/v4/xsl/html/param.xml";
	}
	else if (transformType.equalsIgnoreCase("fo"))
	{
	  xslFile = appRoot + "/sys/namespace/docbook/v4/xsl/fo/param.xsl";
	  xmlFile = appRoot + "/sys/namespace/docbook/v4/xsl/fo/param.xml";
	}
	else if (transformType.equalsIgnoreCase("dsssl"))
	{
	  xslFile = appRoot + "/sys/jade/docbook/print/param.xsl";
	  xmlFile = appRoot + "/sys/jade/docbook/print/param.xml";
	}
	else if (transformType.equalsIgnoreCase("dssslhtml"))
	{
	  xslFile = appRoot + "/sys/jade/docbook/html/param.xsl";
	  xmlFile = appRoot + "/sys/jade/docbook/html/param.xml";
	}
	else if (transformType.equalsIgnoreCase("latex"))
	{
	  xslFile = appRoot + "/sys/namespace/docbook/v4/xsl/db2latex/param.xsl";
	  xmlFile = appRoot + "/sys/namespace/docbook/v4/xsl/db2latex/param.xml";
	}
	else
	{
	  throw new IllegalArgumentException("Unrecognized transform type '"+transformType+"'.");
	}
        // A parse failure in either file propagates out of the constructor, so no half-initialized
        // parser is ever returned.
        fParamsFile = XMLUtils.parse(RgXmlUtils.file2urn(xslFile));
        fDocFile = XMLUtils.parse(RgXmlUtils.file2urn(xmlFile));
    }

    /** 
     * Find first parameter category element.
     * @return XML element for first category, or null if none.
     */
    public Element findFirstCategory() {
        if (fDocFile == null) {
            fCurrentCategory = null;
        } else {
            // The search starts at the root's first child. Resetting the category state keeps
            // parameter state from the previous category from carrying over.
            fCurrentCategory = RgXmlUtils.findNextElementByTagName(
                fDocFile.getDocumentElement().getFirstChild(),
                "reference");
            resetCategory();
        }

        return fCurrentCategory;
    }

    /** 
     * Find next parameter category element.
     * @return XML element for next category, or null if none.
     */
    public Element findNextCategory() {
        // Once the walk reaches null it stays null; only findFirstCategory() restarts it.
        if (fCurrentCategory != null) {
            fCurrentCategory  = RgXmlUtils.findNextElementByTagName(
                fCurrentCategory.getNextSibling(),
                "reference");
            resetCategory();
        }

        return fCurrentCategory;
    }

    private void resetCategory() {
        fCurrentCategoryName = null;
        fCurrentParam        = null;
        fCurrentDoc          = null;
        fCurrentParamName    = null;
    }

    /**
     * Retrieve name of current category.
     * @return Name for the current parameter category, or <CODE>null</CODE>
     *  if no current category.
     *
     * @see #findFirstCategory()
     * @see #findNextCategory()
     */
    public String getCategoryName() {
        // The name is computed once per category and cached until resetCategory() clears it.
        if (fCurrentCategoryName == null) {
            if (fCurrentCategory == null) {
                return null;
            }

            Element titleElement = RgXmlUtils.
                findNextElementByTagName(
                    fCurrentCategory.getFirstChild(),
                    "title");

            if (titleElement != null) {
                fCurrentCategoryName = RgXmlUtils.getNodeText(
                    titleElement);
            } else {
                // This placeholder is used when the category has no title element.
                fCurrentCategoryName = "<Unnamed Category>";
            }
        }

        return fCurrentCategoryName;
    }

    /** 
     * Find first parameter for current category.
     *
     * @return XML element (in stylesheet) for first parameter, or <CODE>null</CODE>
     *  if none.
     */
    public Element findFirstParameter() {
        // With no current category, a null is passed on, which clears the current parameter.
        Element newDoc = null;
        if (fCurrentCategory != null) {
            newDoc = RgXmlUtils.findNextElementByTagName(
                fCurrentCategory.getFirstChild(),
                "refentry");
        }

        setParamDocElement(newDoc);
        return fCurrentDoc;
    }

    /** 
     * Find next parameter for current category.
     * @return XML element (in stylesheet) for next parameter, or <CODE>null</CODE>
     *  if none.
     */
    public Element findNextParameter() {
        // Once the walk reaches null it stays null until findFirstParameter() is called again.
        if (fCurrentDoc != null) {
            setParamDocElement(RgXmlUtils.findNextElementByTagName(
                fCurrentDoc.getNextSibling(),
                "refentry"));
        }
        return fCurrentDoc;
    }

    /**
     * Get name of current parameter.
     *
     * @return Name of current parameter, or <CODE>null</CODE>
     *  if no current parameter.
     *
     * @see #findFirstParameter()
     * @see #findNextParameter()
     */
    public String getParamName() {
        if (fCurrentParamName == null && fCurrentDoc != null) {
            // The name is the refentry's "id" attribute. Under DOM rules a missing attribute
            // yields "", not null.
            fCurrentParamName = fCurrentDoc.getAttribute("id");
        }
        return fCurrentParamName;
    }

    private void setParamName(String newName) {
        fCurrentCategoryName = null;
        fCurrentCategory = null;
        fCurrentParamName = newName;
        fCurrentParam = (Element) fAllParam.get(newName);
        fCurrentDoc = (Element) fAllDoc.get(newName);
    }

    /** 
     * Find first &lt;xsl:attribute&gt; for a parameter element,
     * for accessing attributes of parameter.
     *
     * @param parameter XML element for parameter, found from
     *  {@link #findFirstParameter()} or {@link #findNextParameter()}
     * @return XML element for first &lt;xsl:attribute&gt;, or <CODE>null</CODE>
     *  if none.
     */
    static public Element findFirstAttribute(Element parameter) {
        // parameter must be non-null, because its first child is read directly.
        return RgXmlUtils.findNextElementByTagName(
            parameter.getFirstChild(),
            ELEMENT_ATTRIBUTE);
    }

    /** 
     * Find next &lt;xsl:attribute&gt; for a parameter element,
     * for accessing attributes of parameter.
     *
     * @param attribute XML element for an &lt;xsl:attribute&gt;, found from
     *  {@link #findFirstAttribute} or a prior call to <CODE>findNextAttribute</CODE>.
     * @return XML element for next &lt;xsl:attribute&gt;, or <CODE>null</CODE>
     *  if none.
     */
    static public Element findNextAttribute(Element attribute) {
        return RgXmlUtils.findNextElementByTagName(
            attribute.getNextSibling(),
            ELEMENT_ATTRIBUTE);
    }

    /**
     * Find first &lt;xsl:when&gt; for a table-header &lt;xsl:choose&gt;.
     *
     * @param choose Element whose &lt;fo:block&gt; child contains
     *  the &lt;xsl:choose&gt;.
     * @return Tag for first &lt;xsl:when&gt; within &lt;xsl:choose&gt;.
     *
     */
    static public Element findFirstHeaderCell(Element choose) {

        // The fo:block and the xsl:choose inside it must both be present. If either is missing,
        // the next lookup dereferences null.
        Element xslBlock = RgXmlUtils.findNextElementByTagName(choose.getFirstChild(), "fo:block");

        Element xslHeader = RgXmlUtils.findNextElementByTagName(xslBlock.getFirstChild(), "xsl:choose");

        return RgXmlUtils.findNextElementByTagName(
            xslHeader.getFirstChild(),
            "xsl:when");
    }

    /**
     * Find next &lt;xsl:when&gt; for a table-header &lt;xsl:choose&gt;.
     *
     * @param when Tag for &lt;xsl:when&gt;, found from
     *  {@link #findFirstHeaderCell(Element)} or from a call to <CODE>findNextHeaderCell()</CODE>.
     */
    static public Element findNextHeaderCell(Element when) {
        return RgXmlUtils.findNextElementByTagName(
            when.getNextSibling(),
            "xsl:when");
    }

    /**
     * @return True if default parameter value is visible to the user,
     *  false if it should be left to a non-user-visible layer.
     */
    public boolean getParamVisible() {

        // FILTER_ID must stay sorted ascending for binarySearch to work. Because the comparator
        // returns 0 when the name starts with an entry, a name such as "xref.foo" matches "xref."
        // and is hidden.
        return (Collections.binarySearch(FILTER_ID,getParamName(), BeginsWithSorter.getSorter()) < 0);

    }

    /**
     * Retrieve current parameter's stylesheet definition.
     *
     * @return XML <CODE>Element</CODE> of current parameter, or null
     *  if no current parameter.
     *
     * @see #findFirstParameter()
     * @see #findNextParameter()
     */
    public Element getParamStylesheetElement() {
        if (fCurrentParam == null) {
            // The element is resolved lazily from the name. It is null when there is no name or no
            // stylesheet element with that name.
            fCurrentParam = findParamElement(getParamName());
        }

        return fCurrentParam;
    }

    /**
     * Retrieve current parameter's documentation element.
     *
     * @return XML <CODE>Element</CODE> of current parameter, or <CODE>null</CODE>
     *  if no current parameter.
     *
     * @see #findFirstParameter()
     * @see #findNextParameter()
     */
    public Element getParamDocElement() {
        return fCurrentDoc;
    }

    private void setParamDocElement(Element  paramDocElement)
    {
        fCurrentDoc = paramDocElement;

        // The name is cleared before it is used on the next lines, so getParamName() re-reads it
        // from the new element instead of returning the previous parameter's name.
        fCurrentParam = null;
        fCurrentParamName = null;

        if (fCurrentDoc != null) {
            // Every visited parameter is recorded by name, so fAllDoc grows as the categories are
            // walked.
            fAllDoc.put(getParamName(), fCurrentDoc);
        }
    }

    /**
     * Retrieve current parameter's description
     * (&lt;refpurpose&gt;)
     *
     * @return Current parameter purpose text, or <CODE>null</CODE>
     *  if no current parameter.
     *
     * @see #findFirstParameter()
     * @see #findNextParameter()
     */
    public String getParamDescriptionShort() {
        if (fCurrentDoc == null) {
            return null;
        }
        
        Element traverse = RgXmlUtils.findNextElementByTagName(fCurrentDoc.getFirstChild(), "refnamediv");
        if (traverse == null) {
            // "" means a current parameter that lacks refnamediv or refpurpose, while null means
            // there is no current parameter.
            return "";
        }

        traverse = RgXmlUtils.findNextElementByTagName(traverse.getFirstChild(), "refpurpose");
        if (traverse == null) {
            return "";
        }

        StringBuffer paramDescription = new StringBuffer(128);

        RgXmlUtils.getNodeTextStripWhitespace(traverse, paramDescription);

        return paramDescription.toString();
    }

    /**
     * Get data type from documentation XML.
     * @return Text of the first &lt;refmiscinfo&gt;; for "list", the following
     *  &lt;refmiscinfo&gt; items, each enclosed by "|".
     */
    public String getParamDataType() {
        if (fCurrentDoc == null) {
            return null;
        }

        Element traverse = RgXmlUtils.findNextElementByTagName(fCurrentDoc.getFirstChild(), "refmeta");
        if (traverse == null) {
            return "";
        }

        traverse = RgXmlUtils.findNextElementByTagName(traverse.getFirstChild(), ELEMENT_REFMISCINFO);
        if (traverse == null) {
            return "";
        }

        String paramReference = RgXmlUtils.getNodeText(traverse);

        // For a "list" type, the following refmiscinfo items are joined. For example, items "a"
        // and "b" give "|a|b|". A "list" with no items gives "".
        if (paramReference.equals("list")) {
            traverse = RgXmlUtils.findNextElementByTagName(traverse.getNextSibling(), ELEMENT_REFMISCINFO);
            if (traverse != null) {
                StringBuffer listData = new StringBuffer(128);
                listData.append("|");

                while (traverse != null) {
                    RgXmlUtils.getNodeText(traverse, listData);
                    listData.append("|");
                    traverse = RgXmlUtils.findNextElementByTagName(
                        traverse.getNextSibling(),
                        ELEMENT_REFMISCINFO);
                }

                return listData.toString();
            } else {
                return "";
            }
        } else {
            return paramReference;
        }
    }

    /**
     *
     * @return List items from String, using "|" as the delimiter.
     */
    public static String[] parseListDataType(String dataType) {
        if (dataType == null) {
            return null;
        }

        // StringTokenizer skips empty tokens, so "|a|b|" gives {"a","b"} and "" gives an empty
        // array. countTokens() sizes the array before the loop fills it.
        StringTokenizer stTokens = new StringTokenizer(dataType, "|");

        String[] paramData = new String[stTokens.countTokens()];

        int i = 0;

        while (stTokens.hasMoreTokens()) {
            paramData[i] = stTokens.nextToken();
            i++;
        }

        return paramData;
    }

    /**
     * Retrieve current parameter's long description.
     * (all &lt;refsect1&gt; text that is not a &lt;title&gt;) 
     *
     * @return Current parameter long purpose text, or <CODE>null</CODE>
     *  if no current parameter.
     *
     * @see #findFirstParameter()
     * @see #findNextParameter()
     */
    public String getParamDescriptionLong() {
        if (fCurrentDoc == null) {
            return null;
        }

        Element traverse = RgXmlUtils.
            findNextElementByTagName(
                fCurrentDoc.getFirstChild(),
                "refsect1");

        StringBuffer description = new StringBuffer(512);

        // The doc element must contain a refsect1; otherwise traverse is null here.
        Node descNode = traverse.getFirstChild();
        while (descNode != null) {

            // Only element children contribute; text placed directly under refsect1 is skipped.
            if (descNode instanceof Element) {
                handleRefsectChildElement((Element) descNode, description);
            }

            descNode = descNode.getNextSibling();
        }

        return description.toString();

    }

    private void handleRefsectChildElement(Element elem, StringBuffer desc) {
        // Titles are left out. Paras are whitespace-stripped and other elements are taken as-is,
        // and each is followed by a blank line.
        if (!elem.getTagName().equalsIgnoreCase("title")) {

            if (elem.getTagName().equalsIgnoreCase("para")) {
                RgXmlUtils.getNodeTextStripWhitespace(elem, desc);
                desc.append('\n');
                desc.append('\n');
            } else {
                RgXmlUtils.getNodeText(elem, desc);
                desc.append('\n');
                desc.append('\n');
            }

        }
    }

    /**
     * Utility class, to order predefined Strings, so can use binary searching.
     */
    private static class BeginsWithSorter implements Comparator { 
        private static BeginsWithSorter sSorter = new BeginsWithSorter();
        public  static BeginsWithSorter getSorter() {
           return sSorter;
        }
 
        /**
         * binarySearch passes the list entry first and the searched name second, matching the
         * string overload's order of filter, then source.
         */
        public int compare(Object arg0, Object arg1) {
            String s0 = arg0.toString();
            String s1 = arg1.toString();

            return compare(s0, s1);
        }

        /**
         * Returning 0 on a prefix match is what makes binarySearch find prefixes. All other cases
         * fall back to ordinary string order, which agrees with the list's sort order.
         */
        private int compare(String filterObject, String sourceObject) {
            if (sourceObject == null) {
                return -1;
            } else if (sourceObject.startsWith(filterObject)) {
                return 0;
            } else if (filterObject == null) {
                return -1;
            } else {
                return filterObject.compareTo(sourceObject);
            }
        }
        
    }

    /**
     * Construct a map relating parameter names (strings) to their associated
     * XML elements.
     */
    private void populateParamMap() {
        // Without a stylesheet DOM, fAllParam is left null.
        if (fParamsFile == null) {
            return;
        }

        fAllParam = new HashMap(128);

        // Only direct children of the stylesheet root are indexed.
        Node traverse = fParamsFile.getDocumentElement().getFirstChild();
        while (traverse != null) {
            if (traverse instanceof Element) {
                putParamElement((Element) traverse);
            }

            traverse = traverse.getNextSibling();

        }
    }

    private void putParamElement(Element traverse) {
        String name = traverse.getAttribute("name");

        // Named elements are keyed by their "name" attribute, and unnamed varpair elements by
        // their varpair ID. A duplicate key keeps the later element.
        if ((name != null) && (name.length() > 0)) {
            fAllParam.put(name, traverse);
        } else if (traverse.getTagName().equals("varpair")) {
            fAllParam.put(StylesheetEditor.getVarpairID(traverse),
                          traverse);
        }
    }

    private Element findParamElement(String paramName) {
        if (paramName == null) {
            return null;
        }

        // The map is built on the first lookup and reused after that.
        if (fAllParam == null) {
            populateParamMap();
        }
        
        Object elem = fAllParam.get(paramName);
        // This check also covers names with no entry, since get() then returns null.
        if (!(elem instanceof Element)) {
            return null;
        }
        return (Element) elem;
    }

}
