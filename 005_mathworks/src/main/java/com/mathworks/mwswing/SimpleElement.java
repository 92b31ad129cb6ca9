/*
 * Holds an element as a tag name, an optional text value and a string-to-string attribute map,
 * with child nodes kept by the SimpleNode base through addChildNode. The text counts as a child:
 * getFirstChild and hasChildNodes report the element itself when it has text but no child nodes.
 * getElementsByTagName searches all descendants, while getChildrenByTagName looks only at direct
 * children. convert turns the element and its subtree into a DOM Element of a given Document.
 */
package com.mathworks.mwswing;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SimpleElement extends SimpleNode {
    private String tagName;
    private String text;
    private HashMap attributes;
  
    public SimpleElement(String tagName) {
        this.tagName = tagName;
        this.attributes = new HashMap();
    }
  
    void addChildElement(SimpleElement child) {
        addChildNode(child);
    }
  
    public SimpleNode getFirstChild() {
        SimpleNode retVal = super.getFirstChild();
    
        if(retVal != null)
            return retVal;
    
        if(getText() != null)
            return this;
    
        return null;
    }
  
    public boolean hasChildNodes() {
        // Uses the base class directly, because this class's getFirstChild would return this for
        // text and hide the difference between children and text.
        if(super.getFirstChild() != null)
            return true;
    
        if(getText() != null)
            return true;
    
        return false;
    }
  
    // convenience method
    public String getNodeName() {
        return getTagName();
    }
  
    public String getTagName() {
        return tagName;
    }
  
    // convenience method
    public String getNodeValue() {
        return this.getText();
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
  
    public String[] getAttributes() {
        // The array follows HashMap key order, so attribute order is unspecified and may differ
        // from the order of setAttribute calls.
        Set set = attributes.keySet();  
        return (String[])set.toArray(new String[set.size()]);
    }
  
    /**
     * Returns the number of attributes associated with this <tt>SimpleElement</tt>
     * @return the number of attributes
     */
    public int getAttributeCount() {
        return attributes.size();
    }
  
    /**
     * Returns the value of the named attribute for this <tt>SimpleElement</tt>
     * @param name the attribute name
     * @return the value of the named attribute
     */
    public String getAttribute(String name) {
        return (String)attributes.get(name);
    }
  
    public boolean hasAttribute(String name) {
        // A name mapped to a null value reports false here, the same as an absent name.
        return (attributes.get(name) != null);
    }
  
    /**
     * Sets the value of the named attribute for this <tt>SimpleElement</tt>
     * @param name the attribute name
     * @param value the attribute value
     */
    public void setAttribute(String name, String value) {
        attributes.put(name, value); 
    }
  
    public SimpleNodeList getChildElements() {
        return getChildNodes();
    }
  
    public SimpleNodeList getElementsByTagName(String name) {
        return getElementsByTagName(getChildElements(), name);
    }
  
    public SimpleNodeList getChildrenByTagName(String name) {
        return getChildrenByTagName(getChildElements(), name);
    }
  
    /**
     * Every item in the list is cast to SimpleElement, so all children searched must be elements.
     * Matches come out in post-order: for children A (with matching child B) and C, the result is
     * B, A, C when all match.
     */
    SimpleNodeList getElementsByTagName(SimpleNodeList list, String name) {       
        SimpleNodeList results = new SimpleNodeList();
        if (list != null) {
            for(Iterator i = list.iterator(); i.hasNext();) {

                SimpleElement e = (SimpleElement) i.next();
                if ( e.getChildElements() != null ) {
                    SimpleNodeList subList = getElementsByTagName(e.getChildElements(), name);
                    results.addAll(subList);
                }
                if (e.getTagName().equals(name))
                    results.add(e);
            }
            return results;
        }
        return results;
    }
  
    SimpleNodeList getChildrenByTagName(SimpleNodeList list, String name) {       
        SimpleNodeList results = new SimpleNodeList();
        if (list != null) {
            for(Iterator i = list.iterator(); i.hasNext();) {
                SimpleElement e = (SimpleElement) i.next();
                // Only direct children are tested; grandchildren are not searched.
                if (e.getTagName().equals(name))
                    results.add(e);
            }
            return results;
        }
        return results;
    }
  
    // Conversion to a Document Element
    public Element convert(Document doc) {
        Element element = doc.createElement(tagName);
    
        // Attributes are set first, then the text node, then converted child elements, so the text
        // always comes before any child in the DOM output.
        if(attributes.size() > 0) {
            for(Iterator i = attributes.entrySet().iterator(); i.hasNext();) {
                Map.Entry entry = (Map.Entry)i.next();
                element.setAttribute((String)entry.getKey(), (String)entry.getValue());
            }
        }
        if(text != null)
            element.appendChild(doc.createTextNode(text));
        
        SimpleNodeList childElements = getChildElements();
        for(int i = 0; i < childElements.getLength(); i++) {
            Object nextItem = childElements.get(i);        
            // Children that are not SimpleElement are skipped rather than converted.
            if(nextItem instanceof SimpleElement)
                element.appendChild(((SimpleElement)nextItem).convert(doc));
        }
        
        return element;
    }
}
