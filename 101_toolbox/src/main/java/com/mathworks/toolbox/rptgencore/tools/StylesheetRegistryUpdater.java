/*
 * Converts an older XML list of stylesheet definitions into stylesheet registry entries. update
 * parses the file with external entities and DTD loading turned off, then turns each stylesheet
 * element into a StylesheetMaker and saves it, passing the growing registry document from one save
 * to the next. Each element's ID, name, description and format are read. Each varpair setting is
 * renamed through a fixed table, inverted, or kept as a warning comment. An error in one
 * stylesheet or varpair is printed and that item is skipped.
 */
package com.mathworks.toolbox.rptgencore.tools;

import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StylesheetRegistryUpdater{
  /**
   * Built once when the class loads, so every call shares the same mapping.
   */
  private static Hashtable fPropMap = StylesheetRegistryUpdater.getPropertyMapping();
  
  public static Document update(String filename) throws Exception{
     DocumentBuilderFactory dbFactoryObj = DocumentBuilderFactory.newInstance();
     // Do not resolve external entities or DTDs from the parsed file
     dbFactoryObj.setFeature("http://xml.org/sax/features/external-general-entities", false);
     dbFactoryObj.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
     dbFactoryObj.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
     dbFactoryObj.setXIncludeAware(false);
     dbFactoryObj.setExpandEntityReferences(false);
     DocumentBuilder dbObj = dbFactoryObj.newDocumentBuilder();
     Document doc = dbObj.parse(filename);
    
     Element el = null;
     StylesheetMaker sm = null;
     // Starts null; each saveToRegistry call receives the document from the previous save, and its
     // result is kept, so all entries end up in one document. If there are no stylesheet elements,
     // or none succeed, update returns null.
     Document targetDoc = null;
     NodeList nl = doc.getElementsByTagName("stylesheet");
     for(int i = 0; i < nl.getLength();i++){
        try{
          el = (Element) nl.item(i);
          sm = updateStylesheetRegistryElement(el);
          targetDoc = sm.saveToRegistry(targetDoc,false);
        }
        catch(Exception e){
         // Skip this stylesheet and continue with the next one
         System.out.println(e.getMessage());
        }
     }
     return targetDoc;
   }
    
  public static StylesheetMaker updateStylesheetRegistryElement(Element sEl) throws Exception{
    // The ID is required: a failure here propagates, and update then skips this stylesheet.
    String ID = RgXmlUtils.getNodeText(
                  RgXmlUtils.findFirstElementByTagName(sEl,"ID"));
    StylesheetMaker sm = new StylesheetMaker(ID);
    
    String name = null;
    String descr = null;
    String format = null;
    String filename = null;
    
    // A missing name or description falls back to the ID.
    try{
       name = RgXmlUtils.getNodeText(RgXmlUtils.findFirstElementByTagName(sEl,"name"));
    }
    catch(Exception e){
       name = ID;
    }
     
    sm.setDisplayName(name);
    
    
    try{
       descr = RgXmlUtils.getNodeText(RgXmlUtils.findFirstElementByTagName(sEl,"description"));
    }
    catch(Exception e){
       descr = ID;
    }
    
    sm.setDescription(descr);
     
     
    RgXmlUtils.findFirstElementByTagName(sEl, "validformats");
      
    // Example: format HTML becomes html with the DocBook HTML stylesheet, $stdprint$ becomes fo,
    // and anything else becomes xml with no stylesheet file; matching is case-insensitive.
    format = RgXmlUtils.getNodeText(RgXmlUtils.findFirstElementByTagName(sEl,"format"));
    if(format.equalsIgnoreCase("html")){
          format = "html";
          filename = "$matlabroot/dbxml/docbook/html/docbook_rptgen.xsl";
    }
    else if(format.equalsIgnoreCase("$stdprint$")){
          format = "fo";
          filename = "$matlabroot/dbxml/docbook/fo/docbook.xsl";
    }
    else{
          format = "xml";
          filename = "";
    }
    sm.setTransformType(format);
    sm.setFilename(filename);
    
    NodeList nl = sEl.getElementsByTagName("varpair");
    Element el = null;
    for(int i =0; i<nl.getLength(); i++){
       try{
         el = (Element) nl.item(i);
         updateVarpair(el,sm);
       }
       catch(Exception e){
         System.out.println(e.getMessage());
       }
    }
    
    return sm;
   }
  
  
  private static void updateVarpair(Element el, StylesheetMaker sm)throws Exception{
      String varName = RgXmlUtils.getNodeText(RgXmlUtils.findFirstElementByTagName(el, "varname"));
      String varValue = RgXmlUtils.getNodeText(RgXmlUtils.findFirstElementByTagName(el, "varvalue"));
      
      Node n = null;
      // nochunks is the reverse of using.chunker: #f turns chunking on, and any other value turns
      // it off.
      if(varName.equals("nochunks")){
       if(varValue.equals("#f")){ 
        sm.setParameter("using.chunker", true);
       }
       else{
        sm.setParameter("using.chunker", false);
       }  
       return;
      }
      
      // Example: %left-margin% with value 1in becomes page.margin.inner set to 1in; the values #f
      // and #t are stored as 0 and 1.
      String newName = (String) fPropMap.get(varName);
      if(newName != null){
       if(varValue.equals("#f")){
          sm.setParameter(newName, "0");
       }
       else if(varValue.equals("#t")){
          sm.setParameter(newName,"1");
       }
       else{
          sm.setParameter(newName, varValue);
       }
      }
      else{
        // An unmapped setting is kept as a comment naming the old property and its value, preceded
        // by a newline text node so it starts on its own line.
        n = el.getOwnerDocument().createTextNode("\n");
        sm.addCode(n);
        Node n2 = el.getOwnerDocument().createComment("Warning: no new version for property '"+varName+
                    "'.  Old value: '"+varValue+"'.");
        sm.addCode(n2);
      }   
    }
  
    private static Hashtable getPropertyMapping(){
    // A capacity of 7 with load factor 1.0 holds the six entries without resizing.
    Hashtable ht = new Hashtable(7,1.0f);
 
    ht.put("%chapter-autolabel%","chapter.autolabel");
    ht.put("%generate-book-toc%","generate.book.toc");
    ht.put("%left-margin%","page.margin.inner");
    ht.put("%paper-type%","paper.type");
    ht.put("%right-margin%","page.margin.outer");
    ht.put("%section-autolabel%","section.autolabel");
    
    return ht;
   }
}
