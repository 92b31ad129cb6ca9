/*
 * Provides static helpers for DOM trees and for calling MATLAB functions. The text gatherers walk
 * a node depth first and append Text data to a caller's StringBuffer. The element finders scan one
 * sibling chain for a tag name, ignoring case, and the builders create an element holding a single
 * text node. Four wrappers call a named MATLAB function through mtFeval with one argument and one
 * result. On any exception they print the message and return an empty string.
 */
package com.mathworks.toolbox.rptgencore.tools;

import com.mathworks.jmi.Matlab;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class RgXmlUtils{

	public static String getNodeText(Node node){
		StringBuffer buff = new StringBuffer();
		getNodeText(node,buff);
		return buff.toString();
	}

	/**
	 * CDATA sections count as Text, while comments and processing instructions have no children
	 * and add nothing; attributes are never visited.
	 */
	public static void getNodeText(Node node, StringBuffer buff){
		if (node!=null){
			if (node instanceof Text) {
				String dat = ((Text) node).getData();
				buff.append(dat);
			} else {
				Node childNode = node.getFirstChild();
				while (childNode != null) {
					getNodeText(childNode,buff);
					childNode = childNode.getNextSibling();
				}
			}
		}
	}

	public static void getNodeTextStripWhitespace(Node node,
		StringBuffer buff){

			if (node !=null){
				if (node instanceof Text) {
					String dat = ((Text) node).getData();

					// Inner newlines and tabs become spaces, and trim then drops whitespace at
					// both ends.
					dat = dat.replace('\n',' ');
					dat = dat.replace('\t',' ');
					dat = dat.trim();

					buff.append(dat);
				} else {
					Node childNode = node.getFirstChild();
					while (childNode != null) {
						getNodeTextStripWhitespace(childNode,buff);
						// A space follows every child, including the last, so <p>a<b>b</b></p>
						// yields "a b  ".
						buff.append(' ');
						childNode = childNode.getNextSibling();
					}
				}
			}
	}

	public static String file2urn(String filename) {
		String out = "";
		try {
			Object[] objects= new Object[1];
			objects[0]= filename;
			// A result that is not a String raises ClassCastException, which the catch below also
			// absorbs.
			out = (String) Matlab.mtFeval("rptgen.file2urn", objects, 1);
		} catch (Exception e) {
			System.out.println("Exception: " + e.getMessage());
		}
		return out;
	}

	public static String urn2file(String filename) {
		String out = "";
		try {
			Object[] objects= new Object[1];
			objects[0]= filename;
			out = (String) Matlab.mtFeval("rptgen.urn2file", objects, 1);
		} catch (Exception e) {
			System.out.println("Exception: " + e.getMessage());
		}
		return out;
	}

	public static String findFile(String filename) {
		String out = "";
		try {
			Object[] objects= new Object[1];
			objects[0]= filename;
			out = (String) Matlab.mtFeval("rptgen.findFile", objects, 1);
		} catch (Exception e) {
			System.out.println("Exception: " + e.getMessage());
		}
		return out;
	}

	public static String getToolboxDir(String filename) {
		String out = "";
		try {
			Object[] objects= new Object[1];
			objects[0]= filename;
			out = (String) Matlab.mtFeval("toolboxdir", objects, 1);
		} catch (Exception e) {
			System.out.println("Exception: " + e.getMessage());
		}
		return out;
	}

	public static void removeAllChildren(Node node){
		Node child = node.getFirstChild();
		while (child !=null){
			// The first child is read again after each removal, so the loop never steps through a
			// shrinking child list.
			node.removeChild(child);
			child = node.getFirstChild();
		}
	}

	public static Element findFirstElementByTagName(
		Node node,
		String tagName){

		if (node==null){
			return null;
		}else{
			// Only direct children are searched, not deeper descendants.
			return findNextElementByTagName(node.getFirstChild(), tagName);
		}
	}

	public static Element findNextElementByTagName(
		Node node,
		String tagName){

		if (tagName==null){
			return null;
		}

		// The scan starts at the given node itself, so passing a found element returns it again;
		// pass its next sibling to move on.
		for (Node currentChild = node;
			currentChild!= null;
			currentChild = currentChild.getNextSibling()){

			if ( (currentChild instanceof Element) &&
				(((Element) currentChild).getTagName().
				equalsIgnoreCase(tagName)) ) {

				return (Element) currentChild;
			}
		}

		return null;
	}

	public static Element createElement(
		Document doc,
		String name,
		String content){

		Element elem = doc.createElement(name);
		elem.appendChild(doc.createTextNode(content));
		return elem;
	}

	public static Element appendElement(
		Node parent,
		String name,
		String content){

		// The parent must sit inside a document; a Document node has no owner document.
		Element elem = createElement(parent.getOwnerDocument(),
			name,content);
		parent.appendChild(elem);
		return elem;
	}
}
