/*
 * Loads two DOMs for one DocBook transform type: a parameter stylesheet and its documentation,
 * each from a file under the MATLAB root. A caller then walks the documentation as a cursor, where
 * categories are reference elements and parameters are refentry elements inside the current
 * category. Each move clears the cached name and stylesheet element, and the getters then
 * recompute them from the current refentry. The stylesheet element is looked up by name in a map
 * that is built on the first lookup. Call findFirstCategory before findFirstParameter, and
 * findFirstParameter before the getParam* methods.
 */
package com.mathworks.toolbox.rptgen.xml;

import com.mathworks.jmi.Matlab;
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

public class StylesheetCustomizationParser {
    /**
     * Parameter stylesheet DOM; title-page templates are appended to its root for html and fo.
     */
    private Document fParamsFile = null;

    private Document fDocFile = null;

    /**
     * Current reference element in the category walk, or null when the walk has ended.
     */
    private Element fCurrentCategory = null;

    /**
     * Cached result of getCategoryName; null means it has not been computed yet.
     */
    private String fCurrentCategoryName = null;

    /**
     * Cached stylesheet element for the current parameter; it is cleared on every cursor move.
     */
    private Element fCurrentParam = null;

    /**
     * Current refentry; every getParam* method reads from this element.
     */
    private Element fCurrentDoc = null;

    private String fCurrentParamName = null;

    /**
     * Map from parameter name to stylesheet element; it stays null until the first
     * findParamElement call fills it.
     */
    private HashMap fAllParam = null;

    /**
     * Map from parameter id to refentry, filled only as parameters are visited, so it holds
     * nothing for ones not yet reached.
     */
    private HashMap fAllDoc = new HashMap(128);

    private final static String ELEMENT_ATTRIBUTE = "xsl:attribute";
    
    private final static String ELEMENT_REFMISCINFO = "refmiscinfo";

    private final static String ELEMENT_ALT = "alt";

    /**
     * Name prefixes of parameters that getParamVisible hides. The list is searched with
     * binarySearch, so new entries must keep ascending String order.
     */
    private final static List FILTER_ID = new LinkedList(
		    					  Arrays.asList(new String[] {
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
    		}));
    
    /**
     * Builds a parser for the given type; an unknown type ends in IllegalArgumentException.
     */
    public static StylesheetCustomizationParser getParser(String type) throws Exception {
    	StylesheetCustomizationParser parser = new StylesheetCustomizationParser(type);
    	return parser;
    }
    
    /**
     * Picks the stylesheet and documentation pair by type, ignoring case, parses both and then
     * appends the title-page material; a null type throws NullPointerException at the first
     * equalsIgnoreCase.
     */
    private StylesheetCustomizationParser(String type) 
    throws IllegalArgumentException, IOException, ParserConfigurationException, SAXException {
        super();

		String paramSheet, paramDoc;
		String matlabdir = Matlab.matlabRoot();
		
		if (type.equalsIgnoreCase("html"))
		{
		    paramSheet =  matlabdir
	        		+ "/sys/namespace/docbook/v4/xsl/html/param.xsl";
    		paramDoc =  matlabdir
					+ "/sys/namespace/docbook/v4/xsl/html/param.xml";
		}
		else if (type.equalsIgnoreCase("fo"))
		{
		    paramSheet =  matlabdir
							+ "/sys/namespace/docbook/v4/xsl/fo/param.xsl";
			paramDoc =  matlabdir
							+ "/sys/namespace/docbook/v4/xsl/fo/param.xml";
		}
		else if (type.equalsIgnoreCase("dsssl"))
		{
		    paramSheet =  matlabdir
	        		+ "/sys/jade/docbook/print/param.xsl";
    		paramDoc =  matlabdir
					+ "/sys/jade/docbook/print/param.xml";
		}
		else if (type.equalsIgnoreCase("dssslhtml"))
		{
		    paramSheet =  matlabdir
	        		+ "/sys/jade/docbook/html/param.xsl";
    		paramDoc =  matlabdir
					+ "/sys/jade/docbook/html/param.xml";
		}
		else if (type.equalsIgnoreCase("latex"))
		{
		    paramSheet =  matlabdir
	        		+ "/sys/namespace/docbook/v4/xsl/db2latex/param.xsl";
    		paramDoc =  matlabdir
					+ "/sys/namespace/docbook/v4/xsl/db2latex/param.xml";
		}
		else
		{
			throw new IllegalArgumentException("Unrecognized transform type '" + type + "'.");
		}
        fParamsFile = XMLUtils.parse(RgXmlUtils.file2urn(paramSheet));
        fDocFile = XMLUtils.parse(RgXmlUtils.file2urn(paramDoc));

        // This must follow both parse calls, because it imports nodes into fParamsFile and
        // fDocFile.
        appendTitlePageTemplates(type);
    }

    /**
     * Starts the category walk at the first reference element under the documentation root and
     * returns it, or null when there is none.
     */
    public Element findFirstCategory() {
        // Categories are the reference elements under the document root.
        if (fDocFile == null) {
            fCurrentCategory = null;
        } else {
            // First reference child element
            fCurrentCategory = RgXmlUtils.findNextElementByTagName(fDocFile
                    .getDocumentElement().getFirstChild(), "reference");
            // Clears the parameter cursor as well, so findFirstParameter must be called again for
            // the new category.
            resetCategory();
        }

        return fCurrentCategory;
    }

    /**
     * Once the walk has returned null it keeps returning null until findFirstCategory restarts it.
     */
    public Element findNextCategory() {
        if (fCurrentCategory != null) {
            // Next reference sibling element
            fCurrentCategory = RgXmlUtils.findNextElementByTagName(
                    fCurrentCategory.getNextSibling(), "reference");
            resetCategory();
        }

        return fCurrentCategory;
    }

    private void resetCategory() {
        // When the category changes, all returned values must also change.
        fCurrentCategoryName = null;
        fCurrentParam = null;
        fCurrentDoc = null;
        fCurrentParamName = null;
    }

    /**
     * Reads the text of the category's first title child on first use and caches it; without a
     * title the placeholder "<Unnamed Category>" is cached instead.
     */
    public String getCategoryName() {
        if (fCurrentCategoryName == null) {
            if (fCurrentCategory == null) {
                return null;
            }

            Element cn = RgXmlUtils.findNextElementByTagName(
                    fCurrentCategory.getFirstChild(), "title");
            if (cn != null) {
                fCurrentCategoryName = RgXmlUtils.getNodeText(cn);
            } else {
                fCurrentCategoryName = "<Unnamed Category>";
            }
        }

        return fCurrentCategoryName;
    }

    /**
     * With no current category this passes null down, which clears all parameter state and returns
     * null.
     */
    public Element findFirstParameter() {
        // The first parameter is a child of the current category element.
        Element firstParam = null;
        if (fCurrentCategory != null) {
            // First refentry child element
            firstParam = RgXmlUtils.findNextElementByTagName(
                    fCurrentCategory.getFirstChild(), "refentry");
        }
        setParamDocElement(firstParam);

        return fCurrentDoc;
    }

    /**
     * Searches from the sibling after the current refentry, so the walk stays among the children
     * of the category element.
     */
    public Element findNextParameter() {
        if (fCurrentDoc != null) {
            // Next refentry element
            Element nextParam = RgXmlUtils.findNextElementByTagName(fCurrentDoc
                    .getNextSibling(), "refentry");
            setParamDocElement(nextParam);
        }

        return fCurrentDoc;
    }

    /**
     * Prefers xml:id and falls back to id. DOM getAttribute returns "" for a missing attribute, so
     * a refentry with neither attribute caches "" rather than null.
     */
    public String getParamName() {
        if (fCurrentParamName == null) {
            if (fCurrentDoc != null) {
                String rval = fCurrentDoc.getAttribute("xml:id");
                if (rval.isEmpty()) {
                    rval = fCurrentDoc.getAttribute("id");
                }
                
                fCurrentParamName = rval;
            }
        }
        return fCurrentParamName;
    }

    /**
     * Jumps straight to a parameter by name through both maps and drops the category cursor;
     * fAllDoc only knows refentries already visited.
     */
    private void setParamName(String paramName) {
        fCurrentCategory = null;
        fCurrentCategoryName = null;
        fCurrentParamName = paramName;
        fCurrentParam = (Element)fAllParam.get(paramName);
        fCurrentDoc = (Element)fAllDoc.get(paramName);
    }

    /**
     * Returns the first xsl:attribute child of the given element; findNextAttribute continues from
     * its sibling.
     */
    static public Element findFirstAttribute(Element ft) {
        return RgXmlUtils.findNextElementByTagName(ft.getFirstChild(),
                ELEMENT_ATTRIBUTE);
    }

    static public Element findNextAttribute(Element currAttr) {
        return RgXmlUtils.findNextElementByTagName(currAttr.getNextSibling(),
                ELEMENT_ATTRIBUTE);
    }

    /**
     * Expects a table whose first fo:block holds an xsl:choose; if either element is missing, the
     * next lookup runs on null and throws.
     */
    static public Element findFirstHeaderCell(Element rtfTable) {
        // First child will be a fo:block.
        Element firstBlock = RgXmlUtils.findNextElementByTagName(rtfTable
                .getFirstChild(), "fo:block");
        // This block contains an xsl:choose whose children are conditionally
        // nested xsl:when elements.
        Element header = RgXmlUtils.findNextElementByTagName(firstBlock
                .getFirstChild(), "xsl:choose");
        // Finally we have the xsl:when elements that are potential header
        // cells.
        return RgXmlUtils.findNextElementByTagName(header.getFirstChild(),
                "xsl:when");
    }

    static public Element findNextHeaderCell(Element headerCell) {
        return RgXmlUtils.findNextElementByTagName(headerCell.getNextSibling(),
                "xsl:when");
    }

    /*
     * This method filters out parameters whose names begin with an entry
     * of FILTER_ID.  We return true if the parameter should be visible.
     */
    public boolean getParamVisible() {
    	// For example, "glossterm.auto.link" begins with the entry "gloss", so the comparator
    	// returns 0 for that pair, the index found is non-negative and the parameter is hidden.
    	return (Collections.binarySearch(FILTER_ID, 
        		getParamName(), BeginsWithSorter.getSorter()) < 0);
    }
    
    /**
     * Looks up the stylesheet element lazily by the current name and keeps it until the cursor
     * moves.
     */
    public Element getParamStylesheetElement() {
        if (fCurrentParam == null) {
            fCurrentParam = findParamElement(getParamName());
        }

        return fCurrentParam;
    }

    public Element getParamDocElement() {
        return fCurrentDoc;
    }

    /**
     * Moves the parameter cursor and clears the cached name and stylesheet element so that both
     * are derived again from the new refentry.
     */
    private void setParamDocElement(Element newDocElement) {
        fCurrentDoc = newDocElement;
        // The getParam* methods derive information from both the stylesheet
        // DOM and the documentation DOM.  Wipe out all returned values so they
        // must be re-derived.
        fCurrentParam = null;
        fCurrentParamName = null;
        
        // If we have a non-null refentry element from this method,
        // record it in the id-based map.
        if (newDocElement != null) {
            // This works only because the name was cleared just above: getParamName then reads the
            // new element. A refentry with a repeated id replaces the earlier entry.
            fAllDoc.put(getParamName(),newDocElement);
        }
    }

    /**
     * Returns null with no current parameter, "" when refnamediv or refpurpose is missing, and
     * otherwise the refpurpose text with whitespace stripped.
     */
    public String getParamDescriptionShort() {
        if (fCurrentDoc == null) {
            return null;
        } else {
            // Contains the parameter name and purpose.
            Element namediv = RgXmlUtils.findNextElementByTagName(fCurrentDoc
                    .getFirstChild(), "refnamediv");
            if (namediv == null) {
                return "";
            }

            // Contains the refpurpose.
            Element purpose = RgXmlUtils.findNextElementByTagName(namediv
                    .getFirstChild(), "refpurpose");
            if (purpose == null) {
                return "";
            }

            // Extract text from the refpurpose element.
            StringBuffer sb = new StringBuffer(128);
            RgXmlUtils.getNodeTextStripWhitespace(purpose, sb);
            return sb.toString();
        }
    }

    /**
     * Returns the first refmiscinfo text. When that text is "list", the following refmiscinfo
     * siblings are joined instead, so "list", "string", "number" gives "|string|number|".
     */
    public String getParamDataType() {
        if (fCurrentDoc == null) {
            return null; // No doc file was found to read from.
        } else {
            String datatype;
            // From the refentry element search for first child "refmeta"
            Element metaEl = RgXmlUtils.findNextElementByTagName(fCurrentDoc
                    .getFirstChild(), "refmeta");
            if (metaEl == null) {
                return "";
            }

            // Get the first miscinfo element
            Element miscEl = RgXmlUtils.findNextElementByTagName(metaEl
                    .getFirstChild(), ELEMENT_REFMISCINFO);
            if (miscEl == null) {
                return "";
            }

            datatype = RgXmlUtils.getNodeText(miscEl);
            if (datatype.equals("list")) {
                // Additional refmiscinfo elements are acceptable.
                Element listInfoEl = RgXmlUtils.findNextElementByTagName(miscEl
                        .getNextSibling(), ELEMENT_REFMISCINFO);
                if (listInfoEl != null) {
                    // The list datatypes are returned as
                    // "|datatype1|datatype2|...|".
                    StringBuffer listDatatypes = new StringBuffer(128);
                    listDatatypes.append("|");

                    while (listInfoEl != null) {
                        // If this element contains alt tags, we must remove
                        // those before extracting text from the node.
                        stripAltTagsFrom(listInfoEl);
                        RgXmlUtils.getNodeText(listInfoEl, listDatatypes);
                        // Each item is enclosed by bar characters.
                        listDatatypes.append("|");
                        listInfoEl = RgXmlUtils.findNextElementByTagName(
                                listInfoEl.getNextSibling(), ELEMENT_REFMISCINFO);
                    }
                    datatype = listDatatypes.toString();
                } else {
                    datatype = "";  // Something is wrong with using 'list'.
                }
            }
            return datatype;
        }
    }

    /**
     * Searches again after each removal until no alt element is found under miscEl.
     */
    private void stripAltTagsFrom(Element miscEl) {
        // Remove any alt children so that only the datatype text is read.
        if (miscEl == null) {
            return;
        }

        Element alt = RgXmlUtils.findFirstElementByTagName(miscEl, ELEMENT_ALT);
        while (alt != null) {
            miscEl.removeChild(alt);
            alt = RgXmlUtils.findFirstElementByTagName(miscEl, ELEMENT_ALT);
        }
    }

    /**
     * Splits a "|a|b|" string from getParamDataType. StringTokenizer skips empty tokens, so
     * "|string|number|" gives {"string","number"} and "|" gives an empty array.
     */
    static public String[] parseListDataType(String listDatatype) {
        if (listDatatype == null) {
            return null;
        } else {
            // Format of string is: "|datatype1|datatype2|...|"
            StringTokenizer token = new StringTokenizer(listDatatype, "|");

            int tokenCount = token.countTokens();
            String[] allDatatypes = new String[tokenCount];
            for (int i = 0; token.hasMoreTokens(); i++) {
                allDatatypes[i] = token.nextToken();
            }

            return allDatatypes;
        }
    }

    /**
     * Uses the refsection child, or refsect1 when there is none, and concatenates the text of its
     * child elements; text nodes sitting directly under it are skipped.
     */
    public String getParamDescriptionLong() {
        if (fCurrentDoc == null) {
            return null;
        } else {

            Element refsect = RgXmlUtils.findNextElementByTagName(fCurrentDoc
                    .getFirstChild(), "refsection");
            if (refsect == null) {
                refsect = RgXmlUtils.findNextElementByTagName(fCurrentDoc
                        .getFirstChild(), "refsect1");
            }
            if (refsect == null) {
                return "";
            }

            StringBuffer sb = new StringBuffer(512);
            for (Node elements = refsect.getFirstChild(); elements != null; elements = elements
                    .getNextSibling()) {
                if (elements instanceof Element) {
                    Element refSection = (Element)elements;
                    this.handleRefsectChildElement(refSection, sb);
                }
            }

            return sb.toString();
        }
    }

    private void handleRefsectChildElement(Element refSection, StringBuffer buffer) {
        // A skipped title or info element also adds no separator.
        if (refSection.getTagName().equalsIgnoreCase("title")
                || refSection.getTagName().equalsIgnoreCase("info")) {
            // The title of this reference section is not useful to the
            // GUI.  Don't bother to parse it.
            return;
        }
        if (refSection.getTagName().equalsIgnoreCase("para")) {
            // Paragraph text is collected with whitespace stripped.
            RgXmlUtils.getNodeTextStripWhitespace(refSection, buffer);
        } else {
            RgXmlUtils.getNodeText(refSection, buffer);
        }

        // The two newlines leave a blank line between the pieces of text taken from each child
        // element.
        buffer.append('\n');
        buffer.append('\n');
    }

    /**
     * Shared comparator for the FILTER_ID search. It treats the first argument as a filter prefix
     * and the second as the parameter name, and it reports a match when the name starts with the
     * prefix.
     */
    static private class BeginsWithSorter implements Comparator 
    {
        private static BeginsWithSorter sSorter = new BeginsWithSorter();
        
        public static BeginsWithSorter getSorter()
        {
            return sSorter;
        }
        
        // Quick and dirty comparison assumes o1 is short and prefix of o2
        @Override
        public int compare(Object o1, Object o2) {
            return compare((String)(o1.toString()),(String)(o2.toString()));
        }
        
        /**
         * For example, ("xref.", "xref.label.page") gives 0; ("gloss", "admon.x") does not match
         * and gives the positive result of compareTo, which steers the binary search.
         */
        private int compare(String target, String reference) {
            if (reference == null) {
                return -1; // Not in the filter list
            }
            else if (reference.startsWith(target)) {
                return 0; // Exact match or target is prefix of Reference
            }

            if (target == null) {
                return -1; // Not in the filter list
            }
            return target.compareTo(reference);
        }        
    }
    
    // Index all parameters by their name, not by the XML document which defines
    // them.
    private void populateParamMap() {
        if (fParamsFile == null) {
            return;
        }

        fAllParam = new HashMap(128);

        Element topLevel = fParamsFile.getDocumentElement();
        for (Node n = topLevel.getFirstChild(); n != null; n = n
                .getNextSibling()) {

            if (n instanceof Element) {
                putParamElement((Element)n);
            }
        }
    }

    /**
     * Keys an element by its name attribute and falls back to StylesheetEditor.getVarpairID for
     * varpair elements without a name; a repeated key replaces the earlier element.
     */
    private void putParamElement(Element docBookParam) {
        // Query the variable name.  Record the element in our
        // parameter map.
        String paramName = docBookParam.getAttribute("name");
        if ((paramName != null) && (paramName.length() > 0)) {
            fAllParam.put(paramName, docBookParam);
        } else if (docBookParam.getTagName().equals("varpair")) {
            fAllParam.put(StylesheetEditor.getVarpairID(docBookParam),
                    docBookParam);
        }
    }

    /**
     * Builds the parameter map on the first call; a value that is not an Element comes back as
     * null.
     */
    private Element findParamElement(String paramName) {
        if (paramName == null) {
            return null;
        }
        
        if (fAllParam == null) {
            populateParamMap();
        }
        Object returnValue = fAllParam.get(paramName);
        return ((returnValue instanceof Element) ? (Element)returnValue : null);
    }

	/**
	 * Used only for html and fo: appends every top-level xsl:template from the title-page
	 * stylesheet to the parameter DOM, and appends the first reference element of its
	 * documentation after the existing categories, so it is the last category in the walk.
	 */
	private void appendTitlePageTemplates(String type)
	throws IOException, ParserConfigurationException, SAXException 
	{
        String installdir = RgXmlUtils.getToolboxDir("rptgen");

		String paramSheet, paramDoc;
		if (type.equalsIgnoreCase("html"))
		{
		    paramSheet =  installdir
	        		+ "/rptgen/udd/@RptgenML/StylesheetTitlePageTemplatesHTML.xsl";
    		paramDoc =  installdir
					+ "/rptgen/udd/@RptgenML/StylesheetTitlePageTemplatesHTMLDoc.xml";
		}
		else if (type.equalsIgnoreCase("fo"))
		{
		    paramSheet =  installdir
							+ "/rptgen/udd/@RptgenML/StylesheetTitlePageTemplatesFO.xsl";
			paramDoc =  installdir
							+ "/rptgen/udd/@RptgenML/StylesheetTitlePageTemplatesFODoc.xml";
		}
		else
		{
		    // Just continue 
			return;
		}

		Document sheetDoc = XMLUtils.parse(RgXmlUtils.file2urn(paramSheet));
		Element tPageTemplate = RgXmlUtils.findFirstElementByTagName(sheetDoc.getDocumentElement(),
		                "xsl:template");
		while (tPageTemplate != null) {
		    // The deep import is needed because DOM nodes cannot be appended to a different
		    // document directly.
		    Node importNode = fParamsFile.importNode(tPageTemplate, true);
		    fParamsFile.getDocumentElement().appendChild(importNode);
		    
		    // The search continues from the sibling of the node in the source document, not from
		    // the imported copy.
		    tPageTemplate = RgXmlUtils.findNextElementByTagName(tPageTemplate.getNextSibling(),
                    "xsl:template");   
		}
		
		Document docDoc = XMLUtils.parse(RgXmlUtils.file2urn(paramDoc));
		Element tPageDoc = RgXmlUtils.findFirstElementByTagName(docDoc.getDocumentElement(),
                        "reference");
		Node importNode = fDocFile.importNode(tPageDoc, true);
		fDocFile.getDocumentElement().appendChild(importNode);
	}
}
