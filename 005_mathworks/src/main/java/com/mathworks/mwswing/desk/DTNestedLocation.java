/*
 * Describes a desktop location as a path of direction codes, one per nesting level, together with
 * frame bounds, the parent's size and a hierarchy object that is stored without being examined.
 * New locations are derived from copies rather than edited in place: append adds one level, and
 * complement flips the last level to its opposite side. The path converts to and from a letter
 * string (N, S, E, W, T), which toString, getPath and the Path XML attribute all use. toXML writes
 * the path, the positive bounds and the hierarchy through DTNestingContainer, and the
 * SimpleElement constructor reads the same attributes back.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.zip.DataFormatException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Nested panels within the desktop.  The location is described by a path of
 * direction codes, one per nesting level.
 */
class DTNestedLocation extends DTLocation {
	// Direction codes used in the path.
	static final int NORTH = 1;
	/**
	 * Opposite directions differ by 4 (NORTH 1 and SOUTH 5, EAST 3 and WEST 7), but complement
	 * swaps them with an explicit switch, not arithmetic.
	 */
	static final int SOUTH = 5;
	static final int EAST = 3;
	static final int WEST = 7;
	static final int CENTER = 0;
	static final int TABBED = 2;
	static final int INVALID = 8;

	// Refers to root of container path.  If the path is empty, this is a
	// top-level location.
	private int[] fPath;
	// Used to store location and size of internal frame.
	private int fX, fY;
	private int fWidth, fHeight;
	// Height and width of the parent.
	private int fParentWidth, fParentHeight;

	// Hierarchy object used to store the state.
	private Object fHierarchy;

	// XML constants
	private static final String PATH_ATTRIBUTE = "Path"; //$NON-NLS-1$
	private static final String X_ATTRIBUTE = "X"; //$NON-NLS-1$
	private static final String Y_ATTRIBUTE = "Y"; //$NON-NLS-1$
	private static final String WIDTH_ATTRIBUTE = "Width"; //$NON-NLS-1$
	private static final String HEIGHT_ATTRIBUTE = "Height"; //$NON-NLS-1$
	private static final String PARENT_WIDTH_ATTRIBUTE = "ParentWidth"; //$NON-NLS-1$
	private static final String PARENT_HEIGHT_ATTRIBUTE = "ParentHeight"; //$NON-NLS-1$
	private static final String HIERARCHY_TAG = "ReferenceHierarchy"; //$NON-NLS-1$

	/**
	 * Empty path, so this is a top-level location; bounds and parent size start at 0 and the
	 * hierarchy starts as null.
	 */
	DTNestedLocation() {
		fPath = new int[0];
	}

	/**
	 * Each character becomes one level; any character other than N, S, E or W becomes TABBED, and
	 * a null string throws NullPointerException.
	 */
	DTNestedLocation(String path) {
		fPath = pathFromString(path);
	}

	/**
	 * The path array and the hierarchy object are shared with the source, not copied; append and
	 * complement give the copy a new array before changing it, so the source's path is left
	 * unchanged.
	 */
	DTNestedLocation(DTNestedLocation location) {
		super(location);
		fPath = location.fPath;
		fX = location.fX;
		fY = location.fY;
		fWidth = location.fWidth;
		fHeight = location.fHeight;
		fParentWidth = location.fParentWidth;
		fParentHeight = location.fParentHeight;
		fHierarchy = location.fHierarchy;
	}

	/**
	 * Appends a direction to the path to create a new nested location.
	 * @param direction one of the direction constants.
	 * @return modified location.
	 */
	DTNestedLocation append(int direction) {
		// Only the path grows; bounds, parent size and hierarchy carry over from this location.
		// Example: path "NE" with append(TABBED) gives "NET".
		DTNestedLocation location = new DTNestedLocation(this);
		location.fPath = new int[fPath.length + 1];
		System.arraycopy(fPath, 0, location.fPath, 0, fPath.length);
		location.fPath[fPath.length] = direction;
		return location;
	}

	/**
	 * Only the last level changes, and TABBED or CENTER stays as it is. Example: "NW" gives "NE".
	 * An empty path gives a copy with an equal empty path.
	 */
	DTNestedLocation complement() {
		DTNestedLocation location = new DTNestedLocation(this);
		location.fPath = new int[fPath.length];
		System.arraycopy(fPath, 0, location.fPath, 0, fPath.length);
		// Change to complement direction.
		int length = fPath.length;
		if (length > 0) {
			switch (fPath[length - 1]) {
			case NORTH:
				location.fPath[length - 1] = SOUTH;
				break;
			case SOUTH:
				location.fPath[length - 1] = NORTH;
				break;
			case EAST:
				location.fPath[length - 1] = WEST;
				break;
			case WEST:
				location.fPath[length - 1] = EAST;
				break;
			}
		}
		return location;
	}

	/**
	 * There is no bounds check: element must be in 0 to getPathLength()-1, or
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	int getDirection(int element) {
		return fPath[element];
	}

	int getPathLength() {
		return fPath.length;
	}

	public String getPath() {
		return pathToString(fPath);
	}

	/**
	 * True only when the deepest level is TABBED; an empty path is never tabbed.
	 */
	public boolean isTabbed() {
		return fPath.length > 0 && fPath[fPath.length - 1] == TABBED;
	}

	void setFrameLocation(int x, int y) {
		fX = x;
		fY = y;
	}

	public Point getFrameLocation() {
		return new Point(fX, fY);
	}

	public int getFrameX() {
		return fX;
	}

	public int getFrameY() {
		return fY;
	}

	void setFrameSize(int width, int height) {
		fWidth = width;
		fHeight = height;
	}

	public Dimension getFrameSize() {
		return new Dimension(fWidth, fHeight);
	}

	public int getFrameWidth() {
		return fWidth;
	}

	public int getFrameHeight() {
		return fHeight;
	}

	public Rectangle getFrameBounds() {
		return new Rectangle(fX, fY, fWidth, fHeight);
	}

	void setParentSize(int width, int height) {
		fParentWidth = width;
		fParentHeight = height;
	}

	Dimension getParentSize() {
		return new Dimension(fParentWidth, fParentHeight);
	}

	int getParentWidth() {
		return fParentWidth;
	}

	int getParentHeight() {
		return fParentHeight;
	}

	public String toString() {
		return pathToString(fPath);
	}

	/**
	 * Compares the superclass state and the path only; frame bounds, parent size and hierarchy are
	 * ignored, so two locations that differ only in size are equal.
	 */
	public boolean equals(Object object) {
		return object instanceof DTNestedLocation &&
			   super.equals(object) &&
			   Arrays.equals(fPath, ((DTNestedLocation)object).fPath);
	}

	void setHierarchy(Object object) {
		fHierarchy = object;
	}

	Object getHierarchy() {
		return fHierarchy;
	}

	// Hash code derived from the path.
	public int hashCode() {
		// Uses only the path, which keeps equal objects at equal hash codes. Example: path {NORTH,
		// EAST} gives 17*37+1=630, then 630*37+3=23313.
		int hashCode = 17;
		for (int i = 0 ; i < fPath.length ; i++) {
			hashCode = 37 * hashCode + fPath[i];
		}
		return hashCode;
	}

	static String pathToString(int[] path) {
		// Capacity is one character per level.
		StringBuffer buffer = new StringBuffer(path.length);
		for (int i = 0 ; i < path.length ; i++) {
			int c;
			switch (path[i]) {
			case NORTH:
				c = 'N';
				break;
			case SOUTH:
				c = 'S';
				break;
			case EAST:
				c = 'E';
				break;
			case WEST:
				c = 'W';
				break;
			// Every code other than the four compass directions, including CENTER and INVALID, is
			// written as 'T', which pathFromString reads back as TABBED.
			default:
				c = 'T';
				break;
			}
			buffer.append((char)c);
		}
		return buffer.toString();
	}

	static int[] pathFromString(String string) {
		// An empty string gives an empty, top-level path.
		int[] path = new int[string.length()];
		for (int i = 0 ; i < string.length() ; i++) {
			switch (string.charAt(i)) {
			case 'N':
				path[i] = NORTH;
				break;
			case 'S':
				path[i] = SOUTH;
				break;
			case 'E':
				path[i] = EAST;
				break;
			case 'W':
				path[i] = WEST;
				break;
			default:
				path[i] = TABBED;
			}
		}
		return path;
	}

	Element toXML(Document document) {
		// The superclass attributes are written first; then the Type marker and the path are
		// added.
		Element locationElement = super.toXML(document);
		locationElement.setAttribute("Type", "nested"); //$NON-NLS-1$ //$NON-NLS-2$
		locationElement.setAttribute(PATH_ATTRIBUTE, pathToString(fPath));
		// Bounds are only written when positive.
		if (fX > 0) locationElement.setAttribute(X_ATTRIBUTE, Integer.toString(fX));
		// A zero or negative value is left out, and the reading constructor leaves a missing field
		// at 0, so such values come back as 0.
		if (fY > 0) locationElement.setAttribute(Y_ATTRIBUTE, Integer.toString(fY));
		if (fWidth > 0) locationElement.setAttribute(WIDTH_ATTRIBUTE, Integer.toString(fWidth));
		if (fHeight > 0) locationElement.setAttribute(HEIGHT_ATTRIBUTE, Integer.toString(fHeight));
		if (fParentWidth > 0) locationElement.setAttribute(PARENT_WIDTH_ATTRIBUTE, Integer.toString(fParentWidth));
		if (fParentHeight > 0) locationElement.setAttribute(PARENT_HEIGHT_ATTRIBUTE, Integer.toString(fParentHeight));
		// The hierarchy is wrapped in a single ReferenceHierarchy element, whose one child is
		// whatever stateToXML returns; the constructor reads back exactly that first child.
		if (fHierarchy != null) {
			Element hierarchyElement = document.createElement(HIERARCHY_TAG);
			hierarchyElement.appendChild(
				DTNestingContainer.stateToXML(fHierarchy, document));
			locationElement.appendChild(hierarchyElement);
		}
		return locationElement;
	}

	/**
	 * Each numeric attribute is optional: if it is missing or empty, the field stays 0. A
	 * non-integer value throws DataFormatException naming the attribute, e.g. X="abc" gives
	 * "Invalid X: abc".
	 */
	DTNestedLocation(SimpleElement element) throws DataFormatException {
		fPath = pathFromString(element.getAttribute(PATH_ATTRIBUTE));

		String attribute = element.getAttribute(X_ATTRIBUTE);
		if (attribute != null && attribute.length() > 0) {
			try {
				fX = Integer.parseInt(attribute);
			}
			catch (NumberFormatException e) {
				throw new DataFormatException("Invalid X: " + attribute); //$NON-NLS-1$
			}
		}
		attribute = element.getAttribute(Y_ATTRIBUTE);
		if (attribute != null && attribute.length() > 0) {
			try {
				fY = Integer.parseInt(attribute);
			}
			catch (NumberFormatException e) {
				throw new DataFormatException("Invalid Y: " + attribute); //$NON-NLS-1$
			}
		}

		attribute = element.getAttribute(WIDTH_ATTRIBUTE);
		if (attribute != null && attribute.length() > 0) {
			try {
				fWidth = Integer.parseInt(attribute);
			}
			catch (NumberFormatException e) {
				throw new DataFormatException("Invalid Width: " + attribute); //$NON-NLS-1$
			}
		}
		attribute = element.getAttribute(HEIGHT_ATTRIBUTE);
		if (attribute != null && attribute.length() > 0) {
			try {
				fHeight = Integer.parseInt(attribute);
			}
			catch (NumberFormatException e) {
				throw new DataFormatException("Invalid Height: " + attribute); //$NON-NLS-1$
			}
		}

		attribute = element.getAttribute(PARENT_WIDTH_ATTRIBUTE);
		if (attribute != null && attribute.length() > 0) {
			try {
				fParentWidth = Integer.parseInt(attribute);
			}
			catch (NumberFormatException e) {
				throw new DataFormatException("Invalid ParentWidth: " + attribute); //$NON-NLS-1$
			}
		}
		attribute = element.getAttribute(PARENT_HEIGHT_ATTRIBUTE);
		if (attribute != null && attribute.length() > 0) {
			try {
				fParentHeight = Integer.parseInt(attribute);
			}
			catch (NumberFormatException e) {
				throw new DataFormatException("Invalid ParentHeight: " + attribute); //$NON-NLS-1$
			}
		}

		// Only the first ReferenceHierarchy child is used, and its first child must be an element,
		// because of the cast.
		SimpleNodeList nodes = element.getChildrenByTagName(HIERARCHY_TAG);
		if (nodes.getLength() > 0) {
			fHierarchy = DTNestingContainer.stateFromXML(
				(SimpleElement)((SimpleElement)nodes.item(0)).getFirstChild());
		}
	}
}
