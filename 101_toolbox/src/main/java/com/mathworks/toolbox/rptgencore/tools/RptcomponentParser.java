/*
 * Reads and edits the XML registry of report components; appendComponent places each component
 * element, carrying a class attribute and optional component_v1 children, inside a category
 * element. Every parse goes through one lazily built DOM parser shared by all calls. The
 * file-based appendComponent parses the file, or starts a new registry when the file is missing,
 * edits the Document through the Document-based overload and writes the whole document back to the
 * same path.
 */
package com.mathworks.toolbox.rptgencore.tools;

import com.mathworks.xml.XMLUtils;

import java.io.FileNotFoundException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class provides static methods to parse the XML based component
 * registry of the Report Explorer
 */
public class RptcomponentParser {

  // elements
  public static final String ELEMENT_REGISTRY = "registry";
  public static final String ELEMENT_CATEGORY = "category";
  public static final String ELEMENT_COMPONENT = "component";
  public static final String ELEMENT_COMPONENTV1 = "component_v1";

  // DOCTYPE stuff 
  public static final String PUBLIC_ID   = "//MathWorks//Report Generator Component Registry v2.0//EN";
  public static final String SYSTEM_ID   = "http://www.mathworks.com/namespace/rptgen/v2/rptcomps.xsd";
  
  // attributes
  public static final String ATT_CLASS = "class";

  /**
   * Created by the first getParser call and reused by every later parse.
   */
  private static DocumentBuilder fDOMParser = null;

  private static DocumentBuilder getParser() throws Exception{
    if(fDOMParser == null){
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // Validation is off, so a registry that does not match its DOCTYPE or schema still parses.
      dbf.setValidating(false);
      // do not resolve external entities in registry files
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      fDOMParser = dbf.newDocumentBuilder();
    }
    return fDOMParser;
  } 

  private static Document parse(String inFile) throws Exception{
    return getParser().parse(inFile);
  }


  public static String[] getComponentList(String inFile) throws Exception {
    Document dRoot = parse(inFile);
    // Requires a registry element anywhere in the document, the document element included. With
    // none, item(0) is null and this throws. Components are
    // collected from any depth inside it, and a missing class attribute yields "".
    NodeList nlComps = ((Element) dRoot.
        getElementsByTagName(ELEMENT_REGISTRY).item(0)).
        getElementsByTagName(ELEMENT_COMPONENT);

    String[] nameList = new String[nlComps.getLength()];

    // Names come back in document order, one entry per component element, duplicates included.
    for (int i = 0; i < nameList.length; i++) {
      nameList[i] = ( (Element) nlComps.item(i)).getAttribute(ATT_CLASS);
    }
    return nameList;

  }


  public static void appendComponent( String inFile, 
    String className,
    String menuLabel,
    String menuCategory,
    String[] v1Classes,
    String helpFile
    ) throws Exception 
  {

    // A missing file starts a fresh registry, which the write below then creates. Any other
    // parse or read failure is passed to the caller and the file is left untouched.
    Document dRoot = null;
    try {
      dRoot = parse(inFile);
    } catch (FileNotFoundException e) {
      dRoot = createRegistry();
    }
    appendComponent(dRoot,
        className,menuLabel,menuCategory,v1Classes,helpFile);

     // Serializes the whole edited document over inFile.
     XMLUtils.serializeXML(dRoot,inFile);

  }

  public static Element appendComponent(
      Document dRoot,
      String className,
      String menuLabel,
      String menuCategory,
      String[] v1Classes,
      String helpFile
      ){

    // Removal must come first: the lookup takes the first matching class in document order, so
    // running it after the append could remove the new element instead of the old one. Example:
    // with class A under category Format, appending class a under format deletes the old element,
    // reuses Format and adds the new element at its end.
    removeComponentElement(dRoot, className);

    Element catEl = getCategoryElement(dRoot, menuCategory);
    // A null or empty helpFile leaves any existing HelpHtmlFile attribute on the category as it
    // was.
    if(helpFile != null && helpFile.length() > 0){
      catEl.setAttribute("HelpHtmlFile",helpFile);
    }

    Element compEl = createComponentElement(
        dRoot,className,menuLabel,v1Classes);

    catEl.appendChild(compEl);

    return compEl;
  }

  private static Element createComponentElement(
      Document doc, String className, String menuLabel, String[] v1Classes){

    Element compEl = doc.createElement(ELEMENT_COMPONENT);

    compEl.setAttribute(ATT_CLASS, className);
    compEl.setAttribute("name", menuLabel);

    // Each entry of v1Classes becomes one component_v1 child, in array order; null adds none.
    if(v1Classes != null) {
      for (int i = 0; i < v1Classes.length; i++) {
        Element vEl = doc.createElement(ELEMENT_COMPONENTV1);
        vEl.setAttribute(ATT_CLASS,v1Classes[i]);
        compEl.appendChild(vEl);
      }
    }

    return compEl;
  }

  private static Element removeComponentElement(Document doc, String className){

    if(className == null){
      return null;
    }

    // Class names match case-insensitively, and only the first match is removed; returning at once
    // also keeps the live NodeList from shifting under the loop index. Returns the removed
    // element, or null.
    NodeList compLst = doc.getElementsByTagName(ELEMENT_COMPONENT);
    for (int i = 0; i < compLst.getLength(); i++) {
      Element compEl = (Element) compLst.item(i);
      if (className.equalsIgnoreCase(compEl.getAttribute(ATT_CLASS))) {
        compEl.getParentNode().removeChild(compEl);
        return compEl;
      }
    }
    return null;
  }


  private static Element getCategoryElement(Document doc, String catName){
    if(catName == null) {
      catName = "";
    }
    NodeList catList = doc.getElementsByTagName(ELEMENT_CATEGORY);
    for (int i = 0; i < catList.getLength(); i++) {
      Element el = (Element) catList.item(i);
      // getAttribute returns "" when name is absent, so a null or empty catName matches the first
      // category whose name is missing or empty.
      if (catName.equalsIgnoreCase(el.getAttribute("name"))) {
        return el;
      }
    }
    // With no match, a new category becomes the last child of the document element.
    Element el = doc.createElement(ELEMENT_CATEGORY);
    el.setAttribute("name", catName);
    doc.getDocumentElement().appendChild(el);
    return el;
  }


  public static Document createRegistry() throws Exception{
    Document dRoot = XMLUtils.createDocument(null, ELEMENT_REGISTRY);
    Element root = dRoot.getDocumentElement();

    // The first comment becomes the first child of the registry element; the second goes before
    // that element at document level, so it precedes the root in the written file.
    Comment comment = dRoot.createComment(
"\n\n" +
"MathWorks Report Generator Component Registry v2.0\n\n");
    root.appendChild(comment);
    comment = dRoot.createComment(
"\n\n" +
"This file is used by the Report Generator to determine which components to \n"  +
"display in the Report Explorer.  Please exercise caution when editing this \n" +
"file.  If the XML syntax is corrupted, none of the components defined in \n"   +
"this file will be available in the Report Explorer.  The 'name' and \n"        +
"'category' information in this file are duplicated in the component's \n"      +
"GETNAME and GETTYPE methods.\n\n");
    dRoot.insertBefore(comment, root);
    return dRoot;
  }

}
