package com.mathworks.toolbox.rptgenxmlcomp.dom.util;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.lang.Validate;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NodeUtils {
	/**
	 * A private constructor since we are a utility class.
	 */
	private NodeUtils() {
	}

	/**
	 * Returns the first direct child whose Name attribute equals aName, or null when none matches.
	 * Children of every node type are checked.
	 */
	public static Node getChildNodeWithAttributeName(Node aParentNode,
			String aName) {
		Node node = null;

		for (Node n : getChildren(aParentNode)) {
			if (isCorrectChild(n, aName)) {
				node = n;
				break;
			}
		}

		return node;
	}

	/**
	 * Checks whether the node has an attribute 'Name' whose value equals the
	 * String passed in.
	 * 
	 * @param aNode
	 *            the node to do the check on.
	 * @param aName
	 *            the String to compare with.
	 * @return true if the node's 'Name' attribute is equal to the passed in
	 *         name, false otherwise.
	 */
	public static boolean isCorrectChild(final Node aNode, final String aName) {
		final NamedNodeMap attributes = aNode.getAttributes();

		// Only elements carry attributes, so text and other non-element children never match.
		if (attributes == null) {
			return false;
		}

		for (int i = 0; i < attributes.getLength(); ++i) {
			final Node a = attributes.item(i);
			if ("Name".equals(a.getNodeName())
					&& a.getNodeValue().equals(aName)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Strip the quotes from either end of the string.
	 * 
	 * <p>
	 * Requires that the string start with '"' and ends with that character too.
	 * If it doesn't start and end with '"' just return the string.
	 * 
	 * @param aString
	 *            the string to unquote.
	 * @return the string without the surrounding quotes.
	 */
	public static String stripQuotes(final String aString) {
		String s = aString;
		// Strings shorter than two characters come back unchanged, so a lone quote is not
		// stripped. Example: "abc" with quotes becomes abc, and two quotes alone become the empty
		// string.
		if (s.length() < 2) {
			return s;
		}

		if (s.charAt(0) == '\"'
				&& s.charAt(s.length() - 1) == '\"') {
			s = s.substring(1, s.length() - 1);
		}

		return s;
	}

	/**
	 * Returns null when no attribute has the name. Attribute names are unique within a map, so
	 * scanning from the end gives the same result as from the start. A node without an attribute
	 * map, such as a text node, throws NullPointerException.
	 */
	public static String getAttributeValue(final Node aNode, final String aName) {
		final NamedNodeMap map = aNode.getAttributes();

		for (int i = map.getLength() - 1; i >= 0; --i) {
			final Node a = map.item(i);

			if (aName.equals(a.getNodeName())) {
				return a.getNodeValue();
			}
		}

		return null;
	}

	/**
	 * Concatenates the values of the direct text children of the node.
	 * 
	 * @param aElement
	 *            the element to get the text content for.
	 * @return the text content of the Element.
	 */
	public static String getTextContent(Node aElement) {
		// Throws IllegalArgumentException for a null node.
		Validate.notNull(aElement);

		StringBuilder result = new StringBuilder();

		if (aElement.hasChildNodes()) {
			Node n = aElement.getFirstChild();

			while (n != null) {
				final short s = n.getNodeType();

				// Only direct text children count. CDATA sections and text inside child elements
				// are skipped, unlike the DOM getTextContent.
				if (s == Node.TEXT_NODE) {
					result.append(n.getNodeValue());
				}

				n = n.getNextSibling();
			}
		}

		return result.toString();
	}

	/**
	 * Get the unquoted text value of a child element of the parent node.
	 * 
	 * <p>
	 * The child element is looked for by its name, which is contained within
	 * that child's attribute with name "Name".
	 * 
	 * @param aParent
	 *            the Node to get the child of.
	 * @param aChild
	 *            the name of the child within the parent.
	 * @return the text value of the child, or an empty string if the parent is
	 *         null or no such child is found.
	 */
	public static String getChildNodeValue(Node aParent, String aChild) {
		String value = "";
		
		if (aParent == null) {
			return value;
		}
		
		// Only element children are considered, and the first match wins.
		for (Node n : getChildren(aParent)) {
			if (n.getNodeType() == Node.ELEMENT_NODE
					&& isCorrectChild(n, aChild)) {
				value = stripQuotes(getTextContent(n));
				break;
			}
		}

		return value;
	}

	/**
	 * Compares the node names of direct children of any type, and returns null when none matches.
	 */
	public static Node getFirstChildNodeByTagName(Node aNode, String aName) {
		Node result = null;

		for (Node n : getChildren(aNode)) {
			if (aName.equals(n.getNodeName())) {
				result = n;
				break;
			}
		}

		return result;
	}

	/**
	 * Get the child nodes of the parent node.
	 * 
	 * @param aNode
	 *            the node to get the child nodes from.
	 * @return a collection of the child nodes of the parent node.
	 */
	public static Collection<Node> getChildren(final Node aNode) {
		// The children are copied into a new list, so callers can move or remove nodes while
		// iterating without the live NodeList shifting under them.
		final Collection<Node> nodes = new ArrayList<Node>();

		final NodeList list = aNode.getChildNodes();

		for (int i = 0; i < list.getLength(); ++i) {
			nodes.add(list.item(i));
		}

		return nodes;
	}

	/**
	 * Remove node and its descendants.
	 * 
	 * @param aNode
	 *            node to be removed.
	 */
	public static void removeNodeAndDescendantsFromHierarchy(final Node aNode) {
		final Node parent;
		parent = aNode.getParentNode();
		parent.removeChild(aNode);
	}

	/**
	 * Lifts the node's children into its parent and then drops the node. The children are appended
	 * after the parent's last child, not at the node's old position. A node without a parent
	 * throws NullPointerException.
	 */
	public static void removeNodeFromHierarchy(final Node aNode) {
		Node parent = aNode.getParentNode();
		moveChildren(aNode, parent);
		parent.removeChild(aNode);
	}

	/**
	 * Move all d's children to p.
	 * 
	 * @param d
	 *            the Node to move the children from.
	 * @param p
	 *            the parent for the children of d.
	 */
	public static void moveChildren(final Node d, final Node p) {
		Node n;

		// Appending a child removes it from d, which shrinks d's live child list. Iterating the
		// copied list makes sure no child is skipped.
		for (Node child : getChildren(d)) {
			n = child;
			p.appendChild(n);
		}
	}

	/**
	 * Helper routine to return the nodes of the document with the given tag
	 * name as a Collection.
	 * 
	 * @param aDocument
	 *            the document to get the nodes from.
	 * @param aName
	 *            the tag name to search for.
	 * @return a Collection of the matching nodes.
	 */
	public static Collection<Node> getNodesByTagName(Document aDocument,
			String aName) {
		// The live list is copied in document order.
		NodeList myNodeList = aDocument.getElementsByTagName(aName);
		Collection<Node> myReturn = new ArrayList<Node>();

		for (int i = 0; i < myNodeList.getLength(); i++) {
			myReturn.add(myNodeList.item(i));
		}

		return myReturn;
	}
}
