package com.mathworks.toolbox.rptgencore.tools;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class RgXmlUtils{

/**
* handy method that traverses nodes and strings together their text as a string.
* preserves whitespace
*/
public static String getNodeText(Node node){
    StringBuffer buf = new StringBuffer();
    getNodeText(node, buf);
    return buf.toString();
}

/**
* handy method that traverses nodes and strings together their text as a string.
* preserves whitespace
*/
public static void getNodeText(Node node, StringBuffer tlegendStr){
    if(node == null){
        return;
    }
    if(node instanceof Text) {
        tlegendStr.append(((Text) node).getData());
    }
    else {
        Node childNode = node.getFirstChild();
        while(childNode != null){
            getNodeText(childNode, tlegendStr);
            childNode = childNode.getNextSibling();
        }
    }
}

/**
 * handy method that traverses nodes and strings together their text as a string.
 * also strips extra whitespace in the middle of the string.
 */
public static void getNodeTextStripWhitespace(Node node, StringBuffer tlegendStr){
    if(node == null){
        return;
    }
    if(node instanceof Text) {
        // Newlines and tabs become spaces, then each text node is trimmed at its ends, so "\n
        // a\tb \n" yields "a b". Runs of spaces inside a node are kept.
        tlegendStr.append(
              ((Text) node).
              getData().
              replace('\n', ' ').
              replace('\t', ' ').
              trim());
    }
    else {
        Node childNode = node.getFirstChild();
        while(childNode != null){
            getNodeTextStripWhitespace(childNode, tlegendStr);
            // A space follows every child, including the last and empty ones, so the result
            // usually ends in a space.
            tlegendStr.append(' ');
            childNode = childNode.getNextSibling();
        }
    }
}
/**
 * converts a file name into a url. if the filename is already a url,
 * it does nothing
 * @param fileName file name or url
 * @return the url
 */
public static String file2urn(String fileName){
    // Any "://" anywhere in the string counts as already being a URL.
    if(fileName.lastIndexOf("://") >= 0){
        return fileName;
    }
    if(fileName.startsWith("\\\\")){
        return "file:///\\" + fileName;
    }else if(fileName.startsWith("/")){
        return "file://" + fileName;        
    } 
    return "file:///" + fileName.replace('\\','/');
}

public static void removeAllChildren(Node elemNode){
    // Re-reads the first child after each removal, because a removed node has no next sibling to
    // continue from.
    Node childNode = elemNode.getFirstChild();
    while(childNode != null){
        elemNode.removeChild(childNode);
        childNode = elemNode.getFirstChild();
    }
}

public static Element findFirstElementByTagName(Node startNode, 
                                                String tagName){
    if(startNode == null){
        return null;
    }
    // Looks only at direct children, not deeper descendants.
    return findNextElementByTagName(startNode.getFirstChild(), tagName);
}

public static Element findNextElementByTagName(Node startNode, 
                                               String tagName){
    if(tagName == null){
        return null;
    }
    while(startNode != null){
        if((startNode instanceof Element) &&
            ((Element)startNode).getTagName().equalsIgnoreCase(tagName)){
            return (Element) startNode;
        }
        // The search includes startNode itself. To find the next match, pass the previous result's
        // next sibling. Tag names compare case-insensitively.
        startNode = startNode.getNextSibling();        
    }
    return null;
}

public static Element createElement(Document doc, 
                                    String elementTag, 
                                    String chardata){
    Element newElement = doc.createElement(elementTag);
    newElement.appendChild(doc.createTextNode(chardata));
    return newElement;
}

public static Element appendElement(Node parentNode, 
                                    String elementTag, 
                                    String chardata){
    // parentNode must belong to a document; a Document passed directly has no owner document.
    Element newElement = 
      createElement(parentNode.getOwnerDocument(), elementTag, chardata);
    parentNode.appendChild(newElement);
    return newElement;
}

}
