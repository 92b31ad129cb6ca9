/*
 * Converts stylesheet entries from an XML file into StylesheetMaker objects and saves them into
 * one registry Document. update parses the file and hands each "stylesheet" element to
 * updateStylesheetRegistryElement, which reads the ID, name, description and format from direct
 * children and passes each nested varpair to updateVarpair. Each maker's saveToRegistry receives
 * the Document returned by the previous one, starting from null. A failing stylesheet or varpair
 * has its message printed and is skipped, so the rest still convert.
 */
package com.mathworks.toolbox.rptgencore.tools;

import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class StylesheetRegistryUpdater {
  
  /**
   * Old-to-new parameter names, built once at class load; a varname not found here becomes a
   * warning comment in the maker's code.
   */
  private static Hashtable fPropMap = getPropertyMapping();
  
  public static Document update(String filename) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // do not resolve external entities
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    DocumentBuilder         parser   = factory.newDocumentBuilder();
    Document                doc      = parser.parse(filename);
    // Stays null until the first save; update returns null when the file has no stylesheet element
    // or every one fails.
    Document sl = null;
    
    NodeList l = doc.getElementsByTagName("stylesheet");
    StylesheetMaker ssm = null;
    for (int i = 0; i < l.getLength(); i++) {
      try {
        ssm = updateStylesheetRegistryElement((Element)l.item(i));
        sl = ssm.saveToRegistry(sl,false);
      }
      catch (Exception e) {
        System.out.println(e.getMessage());
      }
    }
    return sl;
  }
  
  public static StylesheetMaker updateStylesheetRegistryElement(Element ssElem)
  throws Exception {
    
    // Lookups match direct children only, ignoring tag case. A missing element gives null, and
    // getNodeText turns null into "", so a missing ID, name or description yields an empty string;
    // the ID fallback applies only when the lookup throws.
    Element e = RgXmlUtils.findFirstElementByTagName(ssElem,"ID");
    String ID = RgXmlUtils.getNodeText(e);
    StylesheetMaker ssm = new StylesheetMaker(ID);
    
    String displayName;
    try {
      e = RgXmlUtils.findFirstElementByTagName(ssElem,"name");
      displayName = RgXmlUtils.getNodeText(e);
    }
    catch (Exception ex) {
      displayName = ID;
    }
    ssm.setDisplayName(displayName);
    
    String description;
    try {
      e = RgXmlUtils.findFirstElementByTagName(ssElem,"description");
      description = RgXmlUtils.getNodeText(e);
    }
    catch (Exception ex) {
      description = ID;
    }
    ssm.setDescription(description);

    e = RgXmlUtils.findFirstElementByTagName(ssElem,"validformats");
    e = RgXmlUtils.findFirstElementByTagName(ssElem,"format");
    // Only the first direct "format" child is read; a missing one gives "", which falls to the xml
    // branch.
    String format = RgXmlUtils.getNodeText(e);
    String filename = null;
    
    // E.g. "HTML" becomes transform type html with the DocBook HTML stylesheet, "$stdprint$"
    // becomes fo, and any other value becomes xml with an empty file name.
    if (format.equalsIgnoreCase("html")) {
      format = "html";
      filename = "$matlabroot/dbxml/docbook/html/docbook_rptgen.xsl";
    }
    else if (format.equalsIgnoreCase("$stdprint$")) {
      format = "fo";
      filename = "$matlabroot/dbxml/docbook/fo/docbook.xsl";
    }
    else {
      format = "xml";
      filename = "";
    }
    
    ssm.setTransformType(format);
    ssm.setFilename(filename);
    
    // Unlike the lookups above, this finds varpair elements at any depth, by exact tag name, in
    // document order.
    NodeList varpairs = ssElem.getElementsByTagName("varpair");
    for (int i = 0; i < varpairs.getLength(); i++) {
      try {
        updateVarpair((Element)varpairs.item(i),ssm);
      }
      catch (Exception ex) {
        System.out.println(ex.getMessage());
      }
    }
    return ssm;
  }
  
  private static void updateVarpair(Element varpair, StylesheetMaker ssm)
  throws Exception {
    Element ve = RgXmlUtils.findFirstElementByTagName(varpair,"varname");
    String varname = RgXmlUtils.getNodeText(ve);
    ve = RgXmlUtils.findFirstElementByTagName(varpair,"varvalue");
    String varvalue = RgXmlUtils.getNodeText(ve);
    
    //check for the nochunks param. This is represented by a TRUE/FALSE param
    if (varname.equals("nochunks")) {
      // A value of "#f" turns the chunker on and any other value turns it off; this parameter
      // skips the name mapping.
      ssm.setParameter("using.chunker",varvalue.equals("#f"));
      return;
    }
    
    //get a new version of the parameter name, if it exists
    String newName = (String)fPropMap.get(varname);
    
    //see if there's a name
    if (newName != null) {
      //see if the value is a boolean
      if (varvalue.equals("#f")) {
        //it's a zero
        varvalue = "0";
      }
      else if (varvalue.equals("#t")) {
        //it's a one
        varvalue = "1";
      }

      //set the parameter
      ssm.setParameter(newName,varvalue);

    }
    else {
      //there was no name. add a comment
      Comment c = varpair.getOwnerDocument().
              createComment("Warning: no new version for property '" 
                + varname + "'.  Old value: '" + varvalue + "'.");
      // The newline text node goes in before the comment so the warning starts on its own line in
      // the maker's code.
      Text t = varpair.getOwnerDocument().createTextNode("\n");
      ssm.addCode(t);
      ssm.addCode(c);
    }
    
  }
  
  private static Hashtable getPropertyMapping() {
    // Capacity 7 with load factor 1.0 holds the six entries without rehashing.
    Hashtable fPropMap = new Hashtable(7,1.0F);
    fPropMap.put("%chapter-autolabel%","chapter.autolabel");
    fPropMap.put("%generate-book-toc%","generate.book.toc");
    fPropMap.put("%left-margin%",      "page.margin.inner");
    fPropMap.put("%paper-type%",       "paper.type");
    fPropMap.put("%right-margin%",     "page.margin.outer");
    fPropMap.put("%section-autolabel%","section.autolabel");
    return fPropMap;
  }
  
}
