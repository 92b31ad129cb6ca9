/*
 * Walks the documented parameters of an XSL stylesheet, pairing each parameter's documentation
 * entry with its definition in the stylesheet. The constructor picks a parameter stylesheet and a
 * documentation file by transform type and parses both; for html and fo it also appends title-page
 * templates to each. Callers step a cursor: findFirstCategory and findNextCategory move over
 * 'reference' elements, findFirstParameter and findNextParameter move over their 'refentry'
 * children, and the getters read the current entry. The name, stylesheet element and category
 * title are cached and cleared whenever the cursor moves, and the stylesheet lookup uses a name
 * map built lazily on first use.
 */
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

public class StylesheetCustomizationParser {
	/**
	 * Comparator for Collections.binarySearch over FILTER_ID: a list entry counts as equal to any
	 * name that begins with it, and otherwise ordinary string order steers the search.
	 * binarySearch passes the list element first and the searched name second, so comparing
	 * 'admon.' with 'admon.graphics' gives 0.
	 */
	private static class BeginsWithSorter implements Comparator {
		private static BeginsWithSorter sSorter = new BeginsWithSorter();

		public static BeginsWithSorter getSorter() {
			return sSorter;
		}

		public int compare(Object o1, Object o2) {
			return compare(o1.toString(), o2.toString());
		}

		private int compare(String pattern, String string) {
			if (string == null)
				return -1;
			else if (string.startsWith(pattern))
				return 0;
			else if (pattern == null)
				return -1;
			else
				return pattern.compareTo(string);
		}
	}

	private Document fParamsFile = null;
	private Document fDocFile = null;
	/**
	 * Cursor state covers the current category, its cached title, and the current parameter's
	 * stylesheet element, documentation element and cached name. Moving the cursor resets the
	 * dependent fields.
	 */
	private Element fCurrentCategory = null;
	private String fCurrentCategoryName = null;
	private Element fCurrentParam = null;
	private Element fCurrentDoc = null;
	private String fCurrentParamName = null;
	/**
	 * Stylesheet elements by parameter name; the map stays null until findParamElement first needs
	 * it.
	 */
	private HashMap fAllParam = null;
	/**
	 * Documentation elements by parameter name, filled only as the cursor visits each refentry.
	 */
	private HashMap fAllDoc = new HashMap(128);

	private static final String ELEMENT_ATTRIBUTE = "xsl:attribute";
	private static final String ELEMENT_REFMISCINFO = "refmiscinfo";
	private static final String ELEMENT_ALT = "alt";

	/**
	 * Name prefixes of the parameters that getParamVisible hides. An entry ending in a dot covers
	 * a whole family, such as every 'xref.' name. The search is binary, so the entries must stay
	 * in ascending string order when edited.
	 */
	private static final List FILTER_ID = new LinkedList(Arrays
			.asList(new String[] { "admon.", "admonition.", "annotate.toc",
					"annotation.", "appendix.autolabel",
					"arbortext.extensions",
					"article.appendix.title.properties",
					"author.othername.in.middle", "axf.extensions",
					"base.dir", "biblioentry.", "bibliography.",
					"body.end.indent", "body.start.indent",
					"bridgehead.in.toc", "citerefentry.link",
					"collect.xref.targets", "column.count.back",
					"column.gap.back", "crop.", "current.docid",
					"default.float.class", "ebnf.", "eclipse.",
					"firstterm.only.link", "footnote.", "fop.extensions",
					"fop1.extensions", "formal.procedures", "funcsynopsis.",
					"function.parens", "generate.id.attributes",
					"generate.index", "generate.legalnotice.link",
					"generate.manifest", "generate.revhistory.link", "gloss",
					"graphic.default.extension",
					"graphical.admonition.properties", "graphicsize.use.img.src.path",
		            "html.ext", "html.head.legalnotice.", "html.longdesc",
		            "htmlhelp.", "id.warnings", "img.src.path", "index.",
		            "informalequation.","informalexample.","informalfigure", "informaltable.",
		            "inherit.keywords", "insert.olink.", "insert.xref.page.number",
		            "keep.relative.image.uris", "l10n", "make.index.markup",
		            "manifest", "manual.toc", "margin.note.",
		            "menuchoice.", "nongraphical.admonition.properties", "olink.",
		            "page.height", "page.width", "part.autolabel",
		            "passivetex.extensions", "prefer.internal.olink", "preferred.mediaobject.role",
		            "procedure.properties", "process.empty.source.toc", "process.source.toc",
		            "profile.", "punct.honorific", "qanda",
		            "refclass.suppress", "refentry.", "revhistory", 
		            "root.filename", "root.id", "rootid", "runinhead.",
		            "segmentedlist.as.table", "show.revisionflag", "sidebar.",
		            "target.database.document", "targets.filename",
		            "tex.", "textinsert.extension", "use.extensions",
		            "use.id.as.filename", "use.local.olink.style", "use.role.as.xrefstyle",
		            "use.role.for.mediaobject", "variablelist.as.table",
		            "variablelist.max.termlength", "variablelist.term.",
		            "xep.extensions", "xep.index.item.properties", "xref."  }));

	public static StylesheetCustomizationParser getParser(String stylesheetType) throws Exception {
		return new StylesheetCustomizationParser(stylesheetType);
	}

	/**
	 * Each accepted type, compared ignoring case, maps to a param.xsl definition file and a
	 * param.xml documentation file under the application root. Any other type throws
	 * IllegalArgumentException before anything is parsed.
	 */
	private StylesheetCustomizationParser(String stylesheetType) throws IllegalArgumentException, IOException,
			ParserConfigurationException, SAXException {
		String appRoot = RgXmlUtils.getAppRoot();
		String paramFile;
		String docFile;
		if (stylesheetType.equalsIgnoreCase("html")) {
			paramFile = appRoot + "/sys/namespace/docbook/v4/xsl/html/param.xsl";
			docFile = appRoot + "/sys/namespace/docbook/v4/xsl/html/param.xml";
		} else if (stylesheetType.equalsIgnoreCase("fo")) {
			paramFile = appRoot + "/sys/namespace/docbook/v4/xsl/fo/param.xsl";
			docFile = appRoot + "/sys/namespace/docbook/v4/xsl/fo/param.xml";
		} else if (stylesheetType.equalsIgnoreCase("dsssl")) {
			paramFile = appRoot + "/sys/jade/docbook/print/param.xsl";
			docFile = appRoot + "/sys/jade/docbook/print/param.xml";
		} else if (stylesheetType.equalsIgnoreCase("dssslhtml")) {
			paramFile = appRoot + "/sys/jade/docbook/html/param.xsl";
			docFile = appRoot + "/sys/jade/docbook/html/param.xml";
		} else if (stylesheetType.equalsIgnoreCase("latex")) {
			paramFile = appRoot + "/sys/namespace/docbook/v4/xsl/db2latex/param.xsl";
			docFile = appRoot + "/sys/namespace/docbook/v4/xsl/db2latex/param.xml";
		} else
			throw new IllegalArgumentException("Unrecognized transform type '" + stylesheetType + "'.");

		fParamsFile = XMLUtils.parse(RgXmlUtils.file2urn(paramFile));
		fDocFile = XMLUtils.parse(RgXmlUtils.file2urn(docFile));
		// Runs after both documents are parsed because it appends into each of them.
		appendTitlePageTemplates(stylesheetType);
	}
	/*
	 * parameter categories
	 */
	public Element findFirstCategory() {
		if (fDocFile == null)
			fCurrentCategory = null;
		else {
			// Searches from the root's first child for the first 'reference' element. Resetting
			// the parameter cursor keeps the getters from reporting an entry of a previous
			// category.
			fCurrentCategory = RgXmlUtils.findNextElementByTagName(fDocFile.getDocumentElement().getFirstChild(), "reference");
			resetCategory();
		}
		return fCurrentCategory;
	}

	public Element findNextCategory() {
		// Once the cursor has run past the last category it stays null, so further calls keep
		// returning null.
		if (fCurrentCategory != null) {
			fCurrentCategory = RgXmlUtils.findNextElementByTagName(fCurrentCategory.getNextSibling(), "reference");
			resetCategory();
		}
		return fCurrentCategory;
	}

	private void resetCategory() {
		fCurrentCategoryName = null;
		fCurrentParam = null;
		fCurrentDoc = null;
		fCurrentParamName = null;
	}

	public String getCategoryName() {
		if (fCurrentCategoryName == null) {
			if (fCurrentCategory == null)
				return null;
			// The title is read once and cached until the category changes; a category without a
			// title gets the placeholder name.
			Element title = RgXmlUtils.findNextElementByTagName(fCurrentCategory.getFirstChild(), "title");
			if (title != null)
				fCurrentCategoryName = RgXmlUtils.getNodeText(title);
			else
				fCurrentCategoryName = "<Unnamed Category>";
		}
		return fCurrentCategoryName;
	}

	/*
	 * parameters
	 */
	public Element findFirstParameter() {
		Element e1 = null;
		if (fCurrentCategory != null)
			e1 = RgXmlUtils.findNextElementByTagName(fCurrentCategory.getFirstChild(), "refentry");
		// With no current category, e1 stays null, so the parameter cursor is cleared and null is
		// returned.
		setParamDocElement(e1);
		return fCurrentDoc;
	}

	public Element findNextParameter() {
		if (fCurrentDoc != null)
			setParamDocElement(RgXmlUtils.findNextElementByTagName(fCurrentDoc.getNextSibling(), "refentry"));
		return fCurrentDoc;
	}

	public String getParamName() {
		if (fCurrentParamName == null && fCurrentDoc != null) {
			// DOM getAttribute yields an empty string for an absent attribute, so an entry without
			// xml:id falls back to its plain id attribute.
			String id = fCurrentDoc.getAttribute("xml:id");
			if(id.isEmpty()){
				id = fCurrentDoc.getAttribute("id");
			}			
			fCurrentParamName = id;
		}
		return fCurrentParamName;
	}

	/**
	 * Jumps straight to a named parameter using the two maps and leaves no current category. A
	 * name whose refentry has not yet been visited gets a null documentation element.
	 */
	private void setParamName(String paramName) {
		fCurrentCategory = null;
		fCurrentCategoryName = null;
		fCurrentParamName = paramName;
		fCurrentParam = (Element) fAllParam.get(paramName);
		fCurrentDoc = (Element) fAllDoc.get(paramName);
	}

	/*
	 * attributes
	 */
	public static Element findFirstAttribute(Element parent) {
		return RgXmlUtils.findNextElementByTagName(parent.getFirstChild(), ELEMENT_ATTRIBUTE);
	}

	public static Element findNextAttribute(Element sibling) {
		return RgXmlUtils.findNextElementByTagName(sibling.getNextSibling(), ELEMENT_ATTRIBUTE);
	}

	/**
	 * Descends from fo:block to xsl:choose to its first xsl:when. Each level must be present,
	 * since the next step calls getFirstChild on the element just found.
	 */
	public static Element findFirstHeaderCell(Element headerRepeat) {
		Element fooTable = RgXmlUtils.findNextElementByTagName(headerRepeat.getFirstChild(), "fo:block");
		Element fooTableBody = RgXmlUtils.findNextElementByTagName(fooTable.getFirstChild(), "xsl:choose");
		Element fooTableRow = RgXmlUtils.findNextElementByTagName(fooTableBody.getFirstChild(), "xsl:when");
		return fooTableRow;
	}

	public static Element findNextHeaderCell(Element firstHeaderCell) {
		return RgXmlUtils.findNextElementByTagName(firstHeaderCell.getNextSibling(), "xsl:when");
	}

	public boolean getParamVisible() {
		// A non-negative search result means some FILTER_ID prefix matched the name, so the
		// parameter is hidden. For example, 'html.ext' is hidden, while a name that starts with no
		// listed entry stays visible.
		return Collections.binarySearch(FILTER_ID, getParamName(), BeginsWithSorter.getSorter()) < 0;
	}

	public Element getParamStylesheetElement() {
		// The element is looked up lazily and cleared by setParamDocElement, so it matches the
		// current documentation entry.
		if (fCurrentParam == null)
			fCurrentParam = findParamElement(getParamName());
		return fCurrentParam;
	}

	public Element getParamDocElement() {
		return fCurrentDoc;
	}

	private void setParamDocElement(Element docElement) {
		fCurrentDoc = docElement;
		fCurrentParam = null;
		fCurrentParamName = null;
		// Recording the entry under its name lets setParamName find it later; getParamName
		// recomputes the name here because the cached name was just cleared.
		if (fCurrentDoc != null)
			fAllDoc.put(getParamName(), fCurrentDoc);
	}

	public String getParamDescriptionShort() {
		// Returns null with no current parameter and an empty string when refnamediv or refpurpose
		// is absent; otherwise it returns the refpurpose text with whitespace stripped.
		if (fCurrentDoc == null)
			return null;
		Element purpose;
		Element refnamediv = RgXmlUtils.findNextElementByTagName(fCurrentDoc.getFirstChild(), "refnamediv");
		if (refnamediv == null)
			return "";
		else
			purpose = RgXmlUtils.findNextElementByTagName(refnamediv.getFirstChild(), "refpurpose");
		if (purpose == null)
			return "";
		else {
			StringBuffer sb = new StringBuffer(128);
			RgXmlUtils.getNodeTextStripWhitespace(purpose, sb);
			return sb.toString();
		}
	}

	public String getParamDataType() {
		if (fCurrentDoc == null)
			return null;
		Element refmeta = RgXmlUtils.findNextElementByTagName(fCurrentDoc.getFirstChild(), "refmeta");
		if (refmeta == null)
			return "";
		Element varname = RgXmlUtils.findNextElementByTagName(refmeta.getFirstChild(), ELEMENT_REFMISCINFO);
		if (varname == null)
			return "";

		String type = RgXmlUtils.getNodeText(varname);
		// A 'list' type returns its remaining refmiscinfo values joined with bars at both ends, so
		// entries 'list', 'a', 'b' give '|a|b|'. A list with no values gives an empty string.
		if (type.equals("list")) {
			varname = RgXmlUtils.findNextElementByTagName(varname.getNextSibling(), ELEMENT_REFMISCINFO);
			if (varname != null) {
				StringBuffer optionList = new StringBuffer(128);
				optionList.append("|");
				while (varname != null) {
					// Alt children are removed from the live document first so their text is not
					// taken into the option.
					stripAltTagsFrom(varname);
					RgXmlUtils.getNodeText(varname, optionList);
					optionList.append("|");
					varname = RgXmlUtils.findNextElementByTagName(varname.getNextSibling(), ELEMENT_REFMISCINFO);
				}
				return optionList.toString();
			} else
				return "";
		} else
			return type;
	}

	private void stripAltTagsFrom(Element varname) {
		if (varname == null)
			return;
		// Searches again after each removal until no alt element is left.
		Element alt = RgXmlUtils.findFirstElementByTagName(varname, ELEMENT_ALT);
		while (alt != null) {
			varname.removeChild(alt);
			alt = RgXmlUtils.findFirstElementByTagName(varname, ELEMENT_ALT);
		}
	}

	public static String[] parseListDataType(String dataType) {
		if (dataType == null)
			return null;
		// StringTokenizer skips empty tokens, so '|a|b|' yields {a, b} and a plain type such as
		// 'boolean' yields a one-element array. An empty string yields an empty array.
		StringTokenizer parser = new StringTokenizer(dataType, "|");
		String[] result = new String[parser.countTokens()];
		int index = 0;
		while (parser.hasMoreTokens()) {
			result[index] = parser.nextToken();
			index++;
		}
		return result;
	}

	public String getParamDescriptionLong() {
		if (fCurrentDoc == null)
			return null;

		// Uses the first refsection, falling back to refsect1, and returns an empty string when
		// neither exists.
		Element refsection = RgXmlUtils.findNextElementByTagName(fCurrentDoc.getFirstChild(), "refsection");
		if (refsection == null)
			refsection = RgXmlUtils.findNextElementByTagName(fCurrentDoc.getFirstChild(), "refsect1");
		if (refsection == null)
			return "";
		StringBuffer sb = new StringBuffer(512);
		Node child = refsection.getFirstChild();
		while (child != null) {
			if (child instanceof Element)
				handleRefsectChildElement((Element) child, sb);
			child = child.getNextSibling();
		}

		return sb.toString();
	}

	private void handleRefsectChildElement(Element refchild, StringBuffer sb) {
		// Titles and info blocks are left out. Paragraphs are whitespace-stripped, other elements
		// keep their text as is, and each contribution ends with a blank line.
		if (refchild.getTagName().equalsIgnoreCase("title") || refchild.getTagName().equalsIgnoreCase("info"))
			return;
		else if (refchild.getTagName().equalsIgnoreCase("para")) {
			RgXmlUtils.getNodeTextStripWhitespace(refchild, sb);
			sb.append('\n');
			sb.append('\n');
		} else {
			RgXmlUtils.getNodeText(refchild, sb);
			sb.append('\n');
			sb.append('\n');
		}
	}

	private void populateParamMap() {
		if (fParamsFile == null)
			return;
		// Only direct children of the stylesheet root are mapped, including templates appended in
		// the constructor. A later element with the same name replaces an earlier one.
		fAllParam = new HashMap(128);
		Node child = fParamsFile.getDocumentElement().getFirstChild();
		while (child != null) {
			if (child instanceof Element) {
				Element childElement = (Element) child;
				putParamElement(childElement);
			}
			child = child.getNextSibling();
		}
	}

	private void putParamElement(Element childElement) {
		String name = childElement.getAttribute("name");
		// Elements are keyed by their name attribute. An unnamed varpair is keyed by the ID that
		// StylesheetEditor computes, and other unnamed elements are not mapped.
		if (name != null && name.length() > 0) {
			fAllParam.put(name, childElement);
		} else {
			if (childElement.getTagName().equals("varpair"))
				fAllParam.put(StylesheetEditor.getVarpairID(childElement), childElement);
		}
	}

	private Element findParamElement(String varName) {
		if (varName == null)
			return null;

		// The map is built on the first lookup; a name that is not in it yields null.
		if (fAllParam == null)
			populateParamMap();

		Object result = fAllParam.get(varName);
		if (result instanceof Element) {
			return (Element) result;
		} else
			return null;
	}

	private void appendTitlePageTemplates(String stylesheetType) throws IOException, ParserConfigurationException,
			SAXException {
		String appRoot = RgXmlUtils.getAppRoot();
		String titlepageTemplateFile;
		String titlepageTemplateDocFile;
		 // Only html and fo have title-page templates; other types leave both documents unchanged.
		 if (stylesheetType.equalsIgnoreCase("html")) {
			titlepageTemplateFile = appRoot
					+ "/toolbox/rptgen/rptgen/@RptgenML/StylesheetTitlePageTemplatesHTML.xsl";
			titlepageTemplateDocFile = appRoot
					+ "/toolbox/rptgen/rptgen/@RptgenML/StylesheetTitlePageTemplatesHTMLDoc.xml";
		} else if (stylesheetType.equalsIgnoreCase("fo")) {
			titlepageTemplateFile = appRoot
					+ "/toolbox/rptgen/rptgen/@RptgenML/StylesheetTitlePageTemplatesFO.xsl";
			titlepageTemplateDocFile = appRoot
					+ "/toolbox/rptgen/rptgen/@RptgenML/StylesheetTitlePageTemplatesFODoc.xml";
		} else {
			return;
		}

		Element newTemplate = RgXmlUtils.findFirstElementByTagName(XMLUtils.parse(
				RgXmlUtils.file2urn(titlepageTemplateFile)).getDocumentElement(), "xsl:template");
		while (newTemplate != null) {
			// importNode makes a deep copy owned by fParamsFile, since DOM refuses to append a
			// node from another document. Each copy is placed after the existing root children.
			Node imported = fParamsFile.importNode(newTemplate, true);
			fParamsFile.getDocumentElement().appendChild(imported);
			newTemplate = RgXmlUtils.findNextElementByTagName(newTemplate.getNextSibling(), "xsl:template");
		}

		Element titlepageDocReference = RgXmlUtils.findFirstElementByTagName(XMLUtils.parse(
				RgXmlUtils.file2urn(titlepageTemplateDocFile)).getDocumentElement(), "reference");
		// The template documentation's first 'reference' element is appended as the last category
		// of fDocFile, so findNextCategory reaches it after the existing ones.
		Node imported = fDocFile.importNode(titlepageDocReference, true);
		fDocFile.getDocumentElement().appendChild(imported);
	}
}
