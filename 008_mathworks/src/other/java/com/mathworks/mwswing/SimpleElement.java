/*
 * Element node of a lightweight XML tree, holding a tag name, string attributes and one text
 * value, with child nodes kept by the SimpleNode base through addChildNode. A tree can be built
 * from a W3C DOM Element by recursive copying, searched by tag name, and turned back into DOM
 * nodes with convert. getFirstChild and hasChildNodes count the element's own text as a child, so
 * a text-only element is not treated as empty.
 */
package com.mathworks.mwswing;

import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class SimpleElement extends SimpleNode{

   private String tagName;
   private java.util.HashMap attributes;
   private String text;

   public SimpleElement(String tagName){
      this.tagName = tagName;
      attributes = new java.util.HashMap();
   }

   /**
    * Copies attributes, then walks the DOM children in order. Child elements are copied
    * recursively. Each Text node replaces the stored text, so only the last one is kept: for
    * a<b/>c the text is "c". Whitespace text counts as well, and other node kinds are dropped.
    */
   public SimpleElement(Element element) {
     this(element.getTagName());
     final NamedNodeMap attribs=element.getAttributes();
     if (attribs.getLength()>0){
       for (int i=0; i<attribs.getLength(); i++){
         final Node attribute=attribs.item(i);
         this.setAttribute(attribute.getNodeName(), attribute.getNodeValue());
       }
     }

     final NodeList children=element.getChildNodes();
     for (int i=0; i<children.getLength(); i++){
       final Node child=children.item(i);
       if (child instanceof Element){
         this.addChildElement(new SimpleElement((Element) child));
       }else if (child instanceof Text){
         this.setText(((Text)child).getTextContent());
       }
     }
   }
   
   void addChildElement(SimpleElement simpleElement) {
      super.addChildNode(simpleElement);
   }
   
   /**
    * With no child nodes but some text, the element returns itself, so that callers read the text
    * as its first child.
    */
   public SimpleNode getFirstChild() {
      SimpleNode node = super.getFirstChild();
      if(node != null) {
         return node;
      }
      
      if(getText() != null) {
         return this;
      }
      
      return null;
   }

   public boolean hasChildNodes() {
      
      if(super.getFirstChild() != null) {
         return true;
      }
      
      if(getText() != null) {
         return true;
      }
      
      return false;
   }

   public String getNodeName() {
      return getTagName();
   }

   public String getTagName() {
      return tagName;
   }
   
   public String getNodeValue() {
      return getText();
   }

   public void setTagName(String tagName) {
      this.tagName = tagName;
   }
   
   public String getText() {
      return text;
   }
   
   public void setText(String text) {
      this.text = text;
   }

   
   /**
    * Names come in HashMap iteration order, which is not the order the attributes were set in.
    */
   public String[] getAttributes() {
      java.util.Set attribKeys = attributes.keySet();
      return (String[]) attribKeys.toArray(new String[attribKeys.size()]);
   }

   public int getAttributeCount(){
      return attributes.size();
   }

   public String getAttribute(String key){
      return (String) attributes.get(key);
   }

   /**
    * Also false for a key whose stored value is null, because setAttribute accepts null values.
    */
   public boolean hasAttribute(String key){
      return attributes.get(key) != null;
   }

   public void setAttribute(String key, String value){
      attributes.put(key, value);
   }

   
   public SimpleNodeList getChildElements() {
     return this.getChildNodes();
   }
   
   public SimpleNodeList getElementsByTagName(String tagName){
	  return getElementsByTagName(getChildElements(), tagName);
   }

   public SimpleNodeList getChildrenByTagName(String tagName) {
     return getChildrenByTagName(getChildElements(), tagName);
   }

   /**
    * Depth-first search in which each child's matching descendants are added before the child
    * itself. For example, child A (tag x) that holds B (tag x) yields [B, A]. Every child must be
    * a SimpleElement, or the cast throws.
    */
   SimpleNodeList getElementsByTagName(SimpleNodeList children, String tagName){
      SimpleNodeList list = new SimpleNodeList();
      if(children != null){
         for(Iterator itt = children.iterator(); itt.hasNext(); ){
            SimpleElement element = (SimpleElement)itt.next();
            if(element.getChildElements() != null){
               list.addAll(getElementsByTagName(element.getChildElements(), tagName));
            }
            if(element.getTagName().equals(tagName)){
               list.add(element);
            }
         }
      }
      return list;
   }

   /**
    * Only direct children are checked, and matches keep the child order.
    */
   SimpleNodeList getChildrenByTagName(SimpleNodeList children, String tagName){
      SimpleNodeList list = new SimpleNodeList();
      if(children != null){
         for(Iterator itt = children.iterator(); itt.hasNext(); ){
            SimpleElement element = (SimpleElement)itt.next();
            if(element.getTagName().equals(tagName)){
               list.add(element);
            }
         }
      }
      return list;
  }

  /**
   * Builds the DOM element through doc, adding attributes in map order and then the text before
   * all child elements. Where text and child elements were interleaved, that mix is lost. Children
   * that are not SimpleElements are skipped.
   */
  public Element convert(Document doc){
    Element elem = doc.createElement(tagName);
    if(attributes.size() > 0){
      java.util.Set entries = attributes.entrySet();
      for(Iterator itt = entries.iterator(); itt.hasNext(); ){
        Map.Entry entry = (Map.Entry)itt.next();
        elem.setAttribute((String)entry.getKey(), (String)entry.getValue());
      }
    }
    if(text != null){
      elem.appendChild(doc.createTextNode(text));
    }

    SimpleNodeList children = getChildElements();
    for(int i = 0; i < children.getLength(); i++){
      Object child = children.get(i);
      if(child instanceof SimpleElement){
        elem.appendChild(((SimpleElement)child).convert(doc));
      }
    }
    return elem;
  }

}
