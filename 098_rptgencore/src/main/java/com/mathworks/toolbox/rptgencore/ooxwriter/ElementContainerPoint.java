package com.mathworks.toolbox.rptgencore.ooxwriter;

import java.util.List;

import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.QName;

/**
 * The superclass for a textual position in a DOM container element.
 * 
 * 
 */
public class ElementContainerPoint {

	/**
	 * The list is held by reference, so inserts change the container's content directly. Other
	 * points over the same list keep their old indexes.
	 */
	protected List<Node> fContent = null;

	protected int fIndex = 0;

	/**
	 * Constructor. This point is positioned at the start of the content list.
	 * 
	 * @param content
	 *            The list of nodes that this point references.
	 */
	public ElementContainerPoint(List<Node> content) {
		fContent = content;
		fIndex = 0;
	}

	/**
	 * Return the list of content nodes.
	 * 
	 * @return The content list.
	 */
	public List<Node> getContent() {
		return fContent;
	}

	/**
	 * Return the current location in the content list.
	 * 
	 * @return The current location
	 */
	public int getIndex() {
		return fIndex;
	}

	/**
	 * Get the node at the current position. If at the end of the list,
	 * then null is returned.
	 * 
	 * @return The node at the current location.
	 */
	public Node getNode() {
		// Valid positions are 0..size. At size, which is the end, there is no node and null is
		// returned.
		if (fIndex < fContent.size()) {
			return fContent.get(fIndex);
		} else {
			return null;
		}
	}

	/**
	 * Set the current position to be a specific index. 0 is at the beginning of
	 * the list. 1 is after the first element in the list, 2 is after the second
	 * element in the list, etc. size is at the end of the list.
	 * 
	 * @param index
	 *            The new index.
	 * @throws StyledReportException
	 */
	protected void setIndex(int index) throws StyledReportException {
		// size is a legal position meaning the end; only negative values or values past the end
		// are rejected.
		if (index < 0 || index > fContent.size()) {
			throw new StyledReportException("Invalid content index: "
					+ Integer.toString(index));
		}
		fIndex = index;
	}

	/**
	 * Move the current position forward one node.
	 * 
	 * @return The node at the position.
	 */
	public Node moveForward() {
		// Stops at the end without error; getNode() then returns null.
		if (fIndex < fContent.size()) {
			fIndex++;
		}

		return getNode();
	}

	/**
	 * Move the current position back one node.
	 * 
	 * @return The node at the position.
	 */
	public Node moveBack() {
		// Stops at index 0 without error.
		if (fIndex > 0) {
			fIndex--;
		}
		return getNode();
	}

	/**
	 * Move the current position to be at the end of the content list.
	 * 
	 * @return The node at the position.
	 */
	public Node moveToEnd() {
		fIndex = fContent.size();
		return getNode();
	}

	/**
	 * Move the current position to be at the start of the content list.
	 * 
	 * @return The node at the position.
	 */
	public Node moveToStart() {
		fIndex = 0;
		return getNode();
	}

	/**
	 * Is the current position at the start of the content.
	 * 
	 * @return true if the current position is at the start of the content.
	 */
	final public boolean isAtStart() {
		return (fIndex == 0);
	}

	/**
	 * Is the current position at the end of the content.
	 * 
	 * @return true if the current position is at the end of the content.
	 */
	final public boolean isAtEnd() {
		return (fIndex == fContent.size());
	}

	/**
	 * Move the current position to reference a specific node. The current
	 * position becomes the index of the Node in the content list, or -1 if
	 * the node is not in the list.
	 * 
	 * @param node
	 *            The node to move the current position to.
	 */
	public void moveToNode(Node node) {
		// indexOf gives the first node equal to the argument; for a node not in the list the index
		// becomes -1.
		fIndex = fContent.indexOf(node);
	}

	/**
	 * Move the current position to reference the same location in the Document
	 * as the reference point parameter. Throws if the index of the parameter
	 * is either before the beginning of the list or after the end of the list.
	 * 
	 * @param refPoint
	 *            The position to be the same as.
	 * @throws StyledReportException
	 */
	public Node moveToPoint(ElementContainerPoint refPoint)
			throws StyledReportException {
		// Only the index is copied, and it is checked against this point's list. refPoint may hold
		// a different list.
		setIndex(refPoint.getIndex());
		return getNode();
	}

	/**
	 * Insert a node in the content. The node is inserted before the current
	 * position. After insertion, the current position is at the node inserted.
	 * 
	 * @param node
	 */
	public void insertNodeBefore(Node node) {
		// With [A,B,C] at index 2, the result is [A,B,X,C] with the position at X. At index 0 the
		// node is prepended.
		fContent.add(fIndex, node);
	}

	/**
	 * Insert a node in the content. The node is inserted after the current
	 * position, unless the current position is at the end of the content. If
	 * the current position is at the end, then the node is appended to the
	 * content. After insertion, the current position is at the node inserted.
	 * 
	 * @param node
	 */
	public void insertNodeAfter(Node node) {
		// With [A,B,C] at index 1, the result is [A,B,X,C] with the position at X. At the end
		// (index 3) moveForward stays at 3 and X is appended.
		moveForward();
		fContent.add(fIndex, node);
	}

	/**
	 * Insert a node in the content. The node is
	 * inserted after the current position, unless the current position is at
	 * the end of the content. If the current position is at the end, then the
	 * node is appended to the content. After insertion, the current position is
	 * at the node inserted.
	 * 
	 * @param node
	 */
	public void insertNode(Node node) {
		insertNodeAfter(node);
	}

	/**
	 * Is the node an element with a particular QName?
	 * 
	 * @param node
	 *            The node to check.
	 * @param name
	 *            The QName.
	 * @return true if the node is an Element and the QName matches name.
	 */
	public boolean isElementOfType(Node node, QName name) {
		boolean isElement = false;
		// Null and non-element nodes such as text give false.
		if (node != null && node.getNodeType() == (int) Node.ELEMENT_NODE) {
			Element el = (Element) node;
			isElement = el.getQName().equals(name);
		}

		return isElement;
	}
}
