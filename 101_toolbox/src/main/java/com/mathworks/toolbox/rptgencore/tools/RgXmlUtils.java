/*
 * Static helpers for DOM trees: gathering text from a subtree, finding and building elements, and
 * calling MATLAB rptgen functions that map file names to URNs and back, locate files and return
 * the application root. Each MATLAB wrapper makes one Matlab.mtFeval call and casts the result to
 * String. On any exception it prints the message and returns "".
 */
package com.mathworks.toolbox.rptgencore.tools;

import com.mathworks.jmi.Matlab;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * This class contains static methods that are useful for working with XML
 * DOM's.
 */
public class RgXmlUtils {

  /**
   * Returns the text collected by the buffer overload, or "" for a null node.
   */
  public static String getNodeText(Node node){
    StringBuffer sb = new StringBuffer();
    getNodeText(node,sb);
    return sb.toString();
  }
  
  /**
   * Concatenate the text contained in the specified node and all its child 
   * nodes to a stringbuffer. Only concatenate text contained in Text items.
   */
  public static void getNodeText(Node node, StringBuffer buf) {
    // Walks depth-first in document order: a Text node (CDATA sections included) adds its data
    // unchanged, and any other node contributes only through its children, so attribute values
    // never appear.
    if (node != null) {
      if (node instanceof Text) {
	buf.append(((Text) node).getData());
      } else {
	Node child = node.getFirstChild();
	while (child != null) {
	  getNodeText(child, buf);
	  child = child.getNextSibling();
	}
      }
    }
  }

  /**
   * Like getNodeText, but each Text node has newlines and tabs turned into spaces and is trimmed,
   * and a space follows every child of a non-Text node; element a holding element b (text " x\n")
   * and then text "y" gives "x  y ".
   */
  public static void getNodeTextStripWhitespace(Node node, StringBuffer buf){
    if(node != null){
      if(node instanceof Text){
        buf.append(
          ((Text) node).getData().replace('\n',' ').replace('\t',' ').trim()
        );
      }else{
        Node child = node.getFirstChild();
        while(child != null){
          getNodeTextStripWhitespace(child,buf);
          buf.append(' ');
          child = child.getNextSibling();
        }
      }
    }
  }

  public static String file2urn(String fName){
    String xURN = "";
    try{
      Object[] ufArgs = new Object[1];
      ufArgs[0] = fName;
      // fName is the only argument; a failure or a non-String result leaves "".
      xURN = (String) Matlab.mtFeval("rptgen.file2urn",ufArgs,1);
    }catch(Exception e){
      System.out.println("Exception: " + e.getMessage());
    }
    return xURN;
  }

  public static String urn2file(String xURN){
    String fName = "";
    try{
      Object[] ufArgs = new Object[1];
      ufArgs[0] = xURN;
      fName = (String) Matlab.mtFeval("rptgen.urn2file",ufArgs,1);
    }catch(Exception e){
      System.out.println("Exception: " + e.getMessage());
    }
    return fName;
  }

  public static String findFile(String fName){
    String xURN = "";
    try{
      Object[] ufArgs = new Object[1];
      ufArgs[0] = fName;
      xURN = (String) Matlab.mtFeval("rptgen.findFile",ufArgs,1);
    }catch(Exception e){
      System.out.println("Exception: " + e.getMessage());
    }
    return xURN;
  }
 
  public static String getAppRoot(){
    String xURN = "";
    try{
      xURN = (String) Matlab.mtFeval("rptgen.getAppRoot",new Object[0] ,0);
    }catch(Exception e){
      System.out.println("Exception: " + e.getMessage());
    }
    return xURN;
  }
  
  public static void removeAllChildren(Node nPin){
    Node nChild = nPin.getFirstChild();
    // Reads the current first child again after each removal, because a removed node is detached
    // and no longer links to its former siblings; nPin must not be null.
    while(nChild != null){
      nPin.removeChild(nChild);
      nChild = nPin.getFirstChild();
    }
  }
  
  public static Element findFirstElementByTagName(Node nPin, String tag){
    if(nPin == null){
      return null;
    }
    // Searches only the direct children of nPin; a null nPin yields null.
    return findNextElementByTagName(nPin.getFirstChild(),tag);
  }
  
  public static Element findNextElementByTagName(Node nPin, String tag){
    if(tag == null){
      return null;
    }
    // The scan includes nPin itself and then its following siblings, matching tag names
    // case-insensitively, so passing a found element back returns that same element; pass its next
    // sibling to continue.
    while(nPin != null){
      if( (nPin instanceof Element) &&
          (((Element) nPin).getTagName().equalsIgnoreCase(tag))){
        return (Element) nPin;
      }
      nPin = nPin.getNextSibling();
    }
    return null;
  }
  
  public static Element createElement( Document dPin, String tag, String data){
    Element eNew = dPin.createElement(tag);
    eNew.appendChild(dPin.createTextNode(data));
    return eNew;
  }
  
  public static Element appendElement( Node nPin, String tag, String data){
    // getOwnerDocument is null for a Document node, so a Document is its own factory.
    Document dPin = (nPin instanceof Document) ? (Document)nPin : nPin.getOwnerDocument();
    Element eNew = createElement(dPin,tag,data);
    nPin.appendChild(eNew);
    return eNew;
  }

}
