/*
 * Describes a tool's place in a nested split layout as an int path of direction codes, one per
 * split level, plus an optional tab index, a frame position and the parent's size. New locations
 * are derived without changing the receiver: append adds a level and complement flips the last
 * one, each into a fresh array. Paths travel as strings of N, E, S, W and T through pathToString
 * and pathFromString. toXML and the SimpleElement constructor write and read the whole location,
 * including an optional reference hierarchy converted by DTNestingContainer.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.zip.DataFormatException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A location within a nested layout.  This is expressed as a series
 * of directions in which to split the outermost group, with each
 * successive direction specifying which of the outermost split's
 * halves to split next.  For example, NW specifies the upper left
 * quadrant in a 2x2 arrangement.  Note: order of chars is important!
 */
class DTNestedLocation extends DTLocation {

    static final int NORTH = 1;
    static final int SOUTH = 5;
    static final int EAST = 3;
    static final int WEST = 7;
    static final int CENTER = 0;
    static final int TABBED = 2;
    static final int INVALID = 8;

    /**
     * Evaluates to 8, the value of INVALID, since it is the largest of the seven codes.
     */
    static final int MAX_DIRECTION_VALUE = Math.max(NORTH, Math.max(SOUTH, Math.max(EAST, Math.max(WEST, Math.max(CENTER, Math.max(TABBED, INVALID))))));

    /**
     * One direction code per split level, outermost first; an empty array means no split. Copies
     * share this array, and this class writes elements only into arrays it has just allocated.
     */
    private int[] fPath;
    /**
     * -1 means no tab index; toXML writes the attribute only when the value is zero or more.
     */
    private int fTabIndex = -1;
    private int fParentWidth;
    private int fParentHeight;
    /**
     * Opaque state converted by DTNestingContainer.stateToXML and stateFromXML; null means no
     * ReferenceHierarchy element is written.
     */
    private Object fHierarchy;

    private static final String PATH_ATTRIBUTE = "Path";
    private static final String TAB_INDEX_ATTRIBUTE = "TabIndex";
    private static final String PARENT_WIDTH_ATTRIBUTE = "ParentWidth";
    private static final String PARENT_HEIGHT_ATTRIBUTE = "ParentHeight";
    private static final String HIERARCHY_TAG = "ReferenceHierarchy";

    DTNestedLocation() {
        fPath = new int[0];
    }

    /**
     * Any character other than N, E, S or W becomes TABBED, so "NT" gives {NORTH, TABBED}.
     */
    DTNestedLocation(String path) {
        fPath = pathFromString(path);
    }

    DTNestedLocation(int[] path) {
        fPath = path;
    }

    /**
     * Copies all fields but shares the path array by reference, which is why append and complement
     * build a new array before changing it.
     */
    DTNestedLocation(DTNestedLocation loc) {
        super(loc);

        fPath = loc.fPath;
        fTabIndex = loc.fTabIndex;
        fParentWidth = loc.fParentWidth;
        fParentHeight = loc.fParentHeight;
        fHierarchy = loc.fHierarchy;
    }

    /**
     * Returns a copy one level deeper; for path N, append(WEST) gives NW and leaves this location
     * unchanged.
     */
    DTNestedLocation append(int dir) {
        DTNestedLocation newLoc = new DTNestedLocation(this);
        newLoc.fPath = new int[fPath.length + 1];
        System.arraycopy(fPath, 0, newLoc.fPath, 0, fPath.length);
        newLoc.fPath[fPath.length] = dir;
        return newLoc;
    }

    /**
     * Returns a copy whose last direction is swapped with its opposite, so NW becomes NE. A last
     * step of TABBED or CENTER, or an empty path, leaves the copy's path equal to this one.
     */
    DTNestedLocation complement() {
        DTNestedLocation newLoc = new DTNestedLocation(this);
        newLoc.fPath = new int[fPath.length];
        System.arraycopy(fPath, 0, newLoc.fPath, 0, fPath.length);
        int pathLen = fPath.length;
        if (pathLen > 0) {
            switch (fPath[pathLen - 1]) {
                case NORTH:
                    newLoc.fPath[pathLen - 1] = SOUTH;
                    break;
                case EAST:
                    newLoc.fPath[pathLen - 1] = WEST;
                    break;
                case SOUTH:
                    newLoc.fPath[pathLen - 1] = NORTH;
                    break;
                case WEST:
                    newLoc.fPath[pathLen - 1] = EAST;
                    break;
                default:
                    break;
            }
        }
        return newLoc;
    }

    /**
     * Indexes past the end of the path report TABBED, so for path NW getDirection(2) returns
     * TABBED.
     */
    int getDirection(int which) {
        return which >= fPath.length ? DTNestedLocation.TABBED : fPath[which];
    }

    int getPathLength() {
        return fPath.length;
    }

    @Override
    public String getPath() {
        return pathToString(fPath);
    }

    @Override
    public boolean isTabbed() {
        // An empty path is never tabbed; only a last step of TABBED counts.
        return fPath.length > 0 && fPath[fPath.length - 1] == TABBED;
    }

    public int getTabIndex() {
        return fTabIndex;
    }

    public void setTabIndex(int tabIndex) {
        fTabIndex = tabIndex;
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

    /**
     * Sets only the position fields; the inherited fWidth and fHeight are left as they are.
     */
    @Override
    void setFrameLocation(int x, int y) {
        fX = x;
        fY = y;
    }

    @Override
    public String toString() {
        // For a tabbed path this yields, for example, "NT, tab = 2"; otherwise the tab index is
        // left out.
        String p = pathToString(fPath);
        if (isTabbed()) {
            p += ", tab = " + fTabIndex;
        }
        return p;
    }

    @Override
    public boolean equals(Object other) {
        // The tab index, parent size and hierarchy take no part here; only the superclass's state
        // and the path decide equality.
        return (other instanceof DTNestedLocation) && super.equals(other) && Arrays.equals(fPath, ((DTNestedLocation) other).fPath);
    }

    void setHierarchy(Object hierarchy) {
        fHierarchy = hierarchy;
    }

    Object getHierarchy() {
        return fHierarchy;
    }

    @Override
    public int hashCode() {
        // Built from the path alone, which stays consistent with equals since equal locations have
        // equal paths; for path {NORTH} the result is 17 * 37 + 1 = 630.
        int hashCode = 17;
        for (int part : fPath) {
            hashCode = hashCode * 37 + part;
        }
        return hashCode;
    }

    static String pathToString(int[] path) {
        StringBuffer result = new StringBuffer(path.length);
        for (int dir : path) {
            char chrVal;
            switch (dir) {
                case NORTH:
                    chrVal = 'N';
                    break;
                case EAST:
                    chrVal = 'E';
                    break;
                case SOUTH:
                    chrVal = 'S';
                    break;
                case WEST:
                    chrVal = 'W';
                    break;
                // CENTER, TABBED, INVALID and any other code all print as 'T', so pathFromString
                // reads a CENTER step back as TABBED.
                default:
                    chrVal = 'T';
            }
            result.append(chrVal);
        }
        return result.toString();
    }

    static int[] pathFromString(String path) {
        int[] array = new int[path.length()];
        int tokenNum = 0;
        while (tokenNum < path.length()) {
            switch (path.charAt(tokenNum)) {
                case 'N':
                    array[tokenNum] = NORTH;
                    break;
                case 'E':
                    array[tokenNum] = EAST;
                    break;
                case 'S':
                    array[tokenNum] = SOUTH;
                    break;
                case 'W':
                    array[tokenNum] = WEST;
                    break;
                default:
                    array[tokenNum] = TABBED;
            }
            tokenNum++;
        }
        return array;
    }

    @Override
    public Element toXML(Document doc) {
        // Starts from the superclass element and adds the nested fields on top, with Type marking
        // the element as the nested kind.
        Element result = super.toXML(doc);
        result.setAttribute("Type", "nested");

        result.setAttribute(PATH_ATTRIBUTE, pathToString(fPath));

        // The tab index is written only when it is zero or more. The position and size values
        // below are written only when positive, so zero or negative values are dropped and the
        // reader leaves those fields unset.
        if (fTabIndex >= 0) {
            result.setAttribute(TAB_INDEX_ATTRIBUTE, Integer.toString(fTabIndex));
        }

        if (fX > 0) {
            result.setAttribute("X", Integer.toString(fX));
        }
        if (fY > 0) {
            result.setAttribute("Y", Integer.toString(fY));
        }
        if (fWidth > 0) {
            result.setAttribute("Width", Integer.toString(fWidth));
        }
        if (fHeight > 0) {
            result.setAttribute("Height", Integer.toString(fHeight));
        }

        if (fParentWidth > 0) {
            result.setAttribute(PARENT_WIDTH_ATTRIBUTE, Integer.toString(fParentWidth));
        }
        if (fParentHeight > 0) {
            result.setAttribute(PARENT_HEIGHT_ATTRIBUTE, Integer.toString(fParentHeight));
        }

        // The hierarchy is wrapped in a ReferenceHierarchy element whose single child is the state
        // element, the shape the SimpleElement constructor reads back.
        if (fHierarchy != null) {
            Element hierarchy = doc.createElement(HIERARCHY_TAG);
            hierarchy.appendChild(DTNestingContainer.stateToXML(fHierarchy, doc));
            result.appendChild(hierarchy);
        }

        return result;
    }

    /**
     * Rebuilds a location written by toXML. A missing or empty attribute leaves its field at its
     * default, and a value that is not an integer raises DataFormatException naming the attribute.
     */
    DTNestedLocation(SimpleElement elem) throws DataFormatException {
        fPath = pathFromString(elem.getAttribute(PATH_ATTRIBUTE));

        String tabIndexAttrib = elem.getAttribute(TAB_INDEX_ATTRIBUTE);
        if (tabIndexAttrib != null && tabIndexAttrib.length() > 0) {
            try {
                fTabIndex = Integer.parseInt(tabIndexAttrib);
            } catch (NumberFormatException e) {
                throw new DataFormatException("Invalid TabIndex: " + tabIndexAttrib);
            }
        }

        String xAttrib = elem.getAttribute("X");
        if (xAttrib != null && xAttrib.length() > 0) {
            try {
                fX = Integer.parseInt(xAttrib);
                // A stored -1 is read as Integer.MIN_VALUE; the same mapping is applied to Y,
                // Width, Height, ParentWidth and ParentHeight below.
                if (fX == -1) fX = Integer.MIN_VALUE;
            } catch (NumberFormatException e) {
                throw new DataFormatException("Invalid X: " + xAttrib);
            }
        }

        String yAttrib = elem.getAttribute("Y");
        if (yAttrib != null && yAttrib.length() > 0) {
            try {
                fY = Integer.parseInt(yAttrib);
                if (fY == -1) fY = Integer.MIN_VALUE;
            } catch (NumberFormatException e) {
                throw new DataFormatException("Invalid Y: " + yAttrib);
            }
        }

        String widthAttrib = elem.getAttribute("Width");
        if (widthAttrib != null && widthAttrib.length() > 0) {
            try {
                fWidth = Integer.parseInt(widthAttrib);
                if (fWidth == -1) fWidth = Integer.MIN_VALUE;
            } catch (NumberFormatException e) {
                throw new DataFormatException("Invalid Width: " + widthAttrib);
            }
        }

        String heightAttrib = elem.getAttribute("Height");
        if (heightAttrib != null && heightAttrib.length() > 0) {
            try {
                fHeight = Integer.parseInt(heightAttrib);
                if (fHeight == -1) fHeight = Integer.MIN_VALUE;
            } catch (NumberFormatException e) {
                throw new DataFormatException("Invalid Height: " + heightAttrib);
            }
        }

        String parentWidthAttrib = elem.getAttribute(PARENT_WIDTH_ATTRIBUTE);
        if (parentWidthAttrib != null && parentWidthAttrib.length() > 0) {
            try {
                fParentWidth = Integer.parseInt(parentWidthAttrib);
                if (fParentWidth == -1) fParentWidth = Integer.MIN_VALUE;
            } catch (NumberFormatException e) {
                throw new DataFormatException("Invalid ParentWidth: " + parentWidthAttrib);
            }
        }

        String parentHeightAttrib = elem.getAttribute(PARENT_HEIGHT_ATTRIBUTE);
        if (parentHeightAttrib != null && parentHeightAttrib.length() > 0) {
            try {
                fParentHeight = Integer.parseInt(parentHeightAttrib);
                if (fParentHeight == -1) fParentHeight = Integer.MIN_VALUE;
            } catch (NumberFormatException e) {
                throw new DataFormatException("Invalid ParentHeight: " + parentHeightAttrib);
            }
        }

        // Only the first ReferenceHierarchy child is used, and its first child node is taken as
        // the state element.
        SimpleNodeList children = elem.getChildrenByTagName(HIERARCHY_TAG);
        if (children.getLength() > 0) {
            SimpleElement hierarchyElem = (SimpleElement) children.item(0);
            SimpleElement stateElem = (SimpleElement) hierarchyElem.getFirstChild();
            fHierarchy = DTNestingContainer.stateFromXML(stateElem);
        }
    }
}
