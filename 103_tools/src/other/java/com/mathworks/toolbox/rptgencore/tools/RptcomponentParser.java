/*
 * Reads and edits an XML registry of report components grouped into categories. getComponentList
 * parses a file and returns the class attribute of each component found under the registry
 * element. appendComponent loads a file, or starts from createRegistry if parsing fails. It
 * removes the first component whose class matches ignoring case, finds or creates the named
 * category, appends a new component element and writes the document back to the same file. A
 * single lazily built DocumentBuilder serves every parse.
 */
package com.mathworks.toolbox.rptgencore.tools;

import com.mathworks.xml.XMLUtils;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RptcomponentParser 
{
	public static final String ELEMENT_REGISTRY = "registry";
	public static final String ELEMENT_CATEGORY = "category";
	public static final String ELEMENT_COMPONENT = "component";
	public static final String ELEMENT_COMPONENTV1 = "component_v1";
	public static final String ATT_CLASS = "class";
	
	/**
	 * Built on the first getParser call and reused by every later parse.
	 */
	private static DocumentBuilder fDOMParser = null;
	
	private static DocumentBuilder getParser() throws Exception
	{
		if (fDOMParser == null)
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setValidating(false);
			// Do not resolve external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			fDOMParser = dbf.newDocumentBuilder();
		}
		
		return fDOMParser;
	}

	private static Document parse(String loc) 
	throws Exception
	{
		DocumentBuilder parser = getParser();
		return parser.parse(loc);
	}
	
	public static String[] getComponentList(String loc) throws Exception
	{
		Document doc = parse(loc);
		
		Element root = (Element) doc.getDocumentElement();
		
		// The document root, if it is the registry element, or else the first registry element
		// below it is read; components outside it are ignored.
		Element registry = ELEMENT_REGISTRY.equals(root.getTagName()) ? root
				: (Element) root.getElementsByTagName(ELEMENT_REGISTRY).item(0);
		
		// Matches component elements at any depth below the registry, including those nested
		// inside category elements.
		NodeList componentList = registry.getElementsByTagName(ELEMENT_COMPONENT);
		
		String[] compString = new String[componentList.getLength()];
		
		Element tmp;
		for (int ik = 0; ik < compString.length; ik++)
		{
			tmp = (Element) componentList.item(ik);
			// Per DOM getAttribute, a component without a class attribute yields an empty string
			// in the result.
			compString[ik] = tmp.getAttribute("class");
		}
		
		return compString;

	}
	
	public static void appendComponent(String file, String newClass, String newName, 
			String newCat, String[] v1classes, String helpFile) throws Exception
	{
		Document doc = null;
		
		// Any parse failure, such as a missing or malformed file, falls back to a new empty
		// registry, which is then serialized over the file path.
		try {
			doc = parse(file);
		} catch (Exception e)
		{
			doc = createRegistry();
		}
		
		appendComponent(doc, newClass, newName, newCat, v1classes, helpFile);
		XMLUtils.serializeXML(doc, file);
	}
	
	public static Element appendComponent(Document doc, String newClass, String newName, 
			String newCat, String[] v1classes, String helpFile) 
	{
		//Remove the old entry if it exists
		removeComponentElement(doc, newClass);
		
		Element catEl = getCategoryElement(doc, newCat);
		
		// A null or empty helpFile leaves any HelpHtmlFile attribute already on the category
		// unchanged.
		if (helpFile != null && helpFile.length() > 0)
			catEl.setAttribute("HelpHtmlFile", helpFile);
		
		Element newEl = createComponentElement(doc, newClass, newName, v1classes);
		
		catEl.appendChild(newEl);
		return newEl;
	}
	
	private static Element createComponentElement(Document doc, 
			String newClass, String newName, String[] v1classes)
	{
		Element component = doc.createElement(ELEMENT_COMPONENT);
		component.setAttribute(ATT_CLASS, newClass);
		component.setAttribute("name", newName);
		
		// A null array adds no component_v1 children; each entry otherwise adds one child carrying
		// that class name.
		if (v1classes != null)
		{
			for (int ik = 0; ik < v1classes.length; ik++)
			{
				Element component_v1 = doc.createElement(ELEMENT_COMPONENTV1);
				component_v1.setAttribute(ATT_CLASS, v1classes[ik]);
				component.appendChild(component_v1);
			}
		}
		
		return component;
	}
	
	private static Element removeComponentElement(Document doc, String className)
	{
		if (className == null)
			return null;
		
		Element tmp;
		Element childEl;
		
		NodeList components = doc.getElementsByTagName(ELEMENT_COMPONENT);
		
		// The loop returns at the first match in document order, so later entries with the same
		// class, compared ignoring case, stay in place.
		for (int ik = 0; ik < components.getLength(); ik++)
		{
			tmp = (Element) components.item(ik);
		
			if (className.equalsIgnoreCase(tmp.getAttribute(RptcomponentParser.ATT_CLASS)))
			{
				childEl = (Element) tmp.getParentNode().removeChild(tmp);
				return childEl;
			}
		}	
		
		return null;
	}

	private static Element getCategoryElement(Document doc, String catName)
	{
		// A null category is looked up, or created, under the empty name.
		if (catName == null)
			catName = ""; //default category
		
		Element tmp = null;
		Element catNode = null;
		// Searches category elements anywhere in the document, ignoring case; only when none
		// matches is a new category appended directly to the root.
		NodeList catList = doc.getElementsByTagName(ELEMENT_CATEGORY);
		for (int ik = 0; ik < catList.getLength(); ik++)
		{
			tmp = (Element) catList.item(ik);
			if (catName.equalsIgnoreCase(tmp.getAttribute("name")))
			{
				catNode = tmp;
				break;
			}
		}

		if (catNode == null)
		{
			catNode = doc.createElement(ELEMENT_CATEGORY);
			catNode.setAttribute("name",catName);
			((Element)doc.getDocumentElement()).appendChild(catNode);
		}
		
		return catNode;
	}
	
	public static Document createRegistry()
	throws Exception
	{
		// Creates a document whose root is a registry element with the given public and system
		// identifiers.
		Document doc = XMLUtils.createDocument(null/*URI*/, 
				ELEMENT_REGISTRY, 
				"-//MathWorks//Report Generator Component Registry v2.0//EN",
				"http://www.mathworks.com/namespace/rptgen/v2/rptcomps.xsd");
		
		Element root = (Element) doc.getDocumentElement();
		
		root.appendChild(doc.createComment("\n\n" +
				"MathWorks Report Generator Component Registry v2.0" +
		"\n\n"));
		
		// Using the root as the reference node places this comment at document level, ahead of the
		// root element.
		doc.insertBefore(doc.createComment("\n\n" +
				"This file is used by the Report Generator to determine which components to \n" +
				"display in the Report Explorer.  Please exercise caution when editing this \n" +
				"file.  If the XML syntax is corrupted, none of the components defined in \n" +
				"this file will be available in the Report Explorer.  The 'name' and \n" +
				"'category' information in this file are duplicated in the component's \n" +
				"GETNAME and GETTYPE methods.\n\n"), root);
		
		return doc;
	}

}
