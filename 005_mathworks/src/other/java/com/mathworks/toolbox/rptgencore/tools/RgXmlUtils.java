package com.mathworks.toolbox.rptgencore.tools;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Utility methods to work on XML trees.
 */
public class RgXmlUtils {
    /**
     * Get the text contained in a node.
     */
    public static String getNodeText(Node node) {
        StringBuffer buf = new StringBuffer();
        getNodeText(node, buf);
        return buf.toString();
    }

    /**
     * Appends the text of every descendant text node in document order. A null node appends
     * nothing, so getNodeText(null) returns "".
     */
    public static void getNodeText(Node node, StringBuffer buf) {
        if (node == null) return;

        if (node instanceof Text) buf.append(((Text)node).getData());

        else {
            Node doom = node.getFirstChild();
            while (doom != null) {
                getNodeText(doom, buf);
                doom = doom.getNextSibling();
            }
        }
    }

    /**
     * Newlines and tabs become spaces and each text node is trimmed. A space is appended after
     * every child, so nested or adjacent nodes stay separated and the result usually ends with a
     * space.
     */
    public static void getNodeTextStripWhitespace(Node node, 
                                                  StringBuffer buf) {
        if (node == null) return;

        if (node instanceof Text) buf.append(((Text)node).getData()
                                                  .replace('\n',' ')
                                                  .replace('\t',' ')
                                                  .trim());

        else {
            Node doom = node.getFirstChild();
            while (doom != null) {
                getNodeTextStripWhitespace(doom, buf);
                buf.append(' ');
                doom = doom.getNextSibling();
            }
        }
    }

    /**
     * Return a well-formed URN for the given filename.
     * Reads URNs as is, otherwise translates a filename
     * to an absolute ("file:///") URN.
     *
     * @param fileName file name to convert to absolute/well-formed URN
     */
    public static String file2urn(String fileName) {

        //  1. If we already have a urn, return it alone
        if (fileName.lastIndexOf("://") >= 0)
            return fileName;

        //  2. Otherwise make an absolute "file:///" urn.

        //  2a. Is this a UNC path?
        if (fileName.startsWith("\\\\")) {
            // Backslashes in UNC paths become slashes, so the server becomes the URN host.
            return "file:" + fileName.replace('\\','/');
        }

        //  2b. Is this an absolute *nix path?
        if (fileName.startsWith("/")) {
            return "file://" + fileName;
        }

        //  2c. Otherwise assume we have an absolute PC path (a:\xxx.yyy)
        return "file:///"
                + fileName.replace('\\','/');
    }
    
    /** 
     * Remove all the children of a node.
     */
    public static void removeAllChildren(Node n) {
        Node l = n.getFirstChild();
        // Always re-reads the first child, because a removed node no longer has a next sibling to
        // step to.
        while (l != null) {
            n.removeChild(l);
            l = n.getFirstChild();
        }
    }
    
    /**
     * Searches only the direct children of n, not deeper descendants. Returns null for a null node
     * or when there is no match.
     */
    public static Element findFirstElementByTagName(Node n, String tName) {
        if (n == null) return null;
        else return findNextElementByTagName(n.getFirstChild(), tName);
    }
    
    /**
     * Tag names match case-insensitively. The scan starts at n itself and then follows its
     * siblings.
     */
    public static Element findNextElementByTagName(Node n, String tName) {
        if (tName == null) return null;
        while (n != null) {
            if (n instanceof Element &&
                    ((Element)n).getTagName().equalsIgnoreCase(tName)) {
                return (Element)n;
            }
            n = n.getNextSibling();
        }
        return null;
    }
    
    public static Element createElement(Document factory,
            String tName, String contents) {
        Element e = factory.createElement(tName);
        e.appendChild(factory.createTextNode(contents));
        return e;
    }
    
    public static Element appendElement(Node n,
            String tagName, String contents) {
        Element e = createElement(n instanceof Document ? (Document)n : n.getOwnerDocument(),tagName, contents);
        n.appendChild(e);
        return e;
    }
}
