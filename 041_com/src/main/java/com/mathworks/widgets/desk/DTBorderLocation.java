/*
 * Describes a desktop position on one border edge, or the center, as a SwingConstants value. A
 * change of edge notifies listeners through the inherited change event. The location can be
 * written to and read back from XML as a "border" element whose Edge attribute is top, bottom,
 * right, left or center. Width and height are inherited and written only when positive.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.SimpleElement;

import java.util.zip.DataFormatException;

import javax.swing.SwingConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Location corresponding to a position on the border of the desktop.
 */
class DTBorderLocation extends DTLocation implements SwingConstants {

    private int fEdge;

    DTBorderLocation(final int edge) {
        fEdge = edge;
    }

    DTBorderLocation(final DTBorderLocation loc) {
        super(loc);
        fEdge = loc.fEdge;
    }

    public int getEdge() {
        return fEdge;
    }

    /**
     * Fires only on an actual change, so setting the same edge twice sends at most one event.
     */
    void setEdge(final int edge) {
        if (edge != fEdge) {
            fEdge = edge;

            fireChangeEvent();
        }
    }

    /**
     * CENTER alone counts as maximized; every other value, including one outside the five known
     * edges, counts as minimized.
     */
    public boolean isMaximized() {
        return fEdge == SwingConstants.CENTER;
    }

    public boolean isMinimized() {
        return fEdge != SwingConstants.CENTER;
    }

    public String toString() {
        String edgeStr = null;

        switch (fEdge) {
        case SwingConstants.NORTH:
            edgeStr = "North";
            break;

        case SwingConstants.EAST:
            edgeStr = "East";
            break;

        case SwingConstants.SOUTH:
            edgeStr = "South";
            break;

        case SwingConstants.WEST:
            edgeStr = "West";
            break;

        case SwingConstants.CENTER:
            // Returns directly, so the center reads "Center" without the " Edge" suffix used for
            // the other cases.
            return "Center";

        default:
            edgeStr = "Undefined";
        }

        return edgeStr + " Edge";
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof DTBorderLocation) && super.equals(obj)
                && (fEdge == ((DTBorderLocation) obj).fEdge);
    }
    
    @Override
    public int hashCode() {
        // Uses only the edge; equal objects share an edge, so this stays consistent with equals.
        return fEdge;
    }
    
    // XML serialization ///////////////////////////////////////////////////////
    
    private static final String EDGE_ATTRIBUTE = "Edge";
    private static final String NORTH_VALUE = "top";
    private static final String SOUTH_VALUE = "bottom";
    private static final String EAST_VALUE = "right";
    private static final String WEST_VALUE = "left";
    private static final String CENTER_VALUE = "center";

    /**
     * Returns null for an edge outside the five mapped constants, and toXML then writes no Edge
     * attribute.
     */
    String getEdgeAttributeValue() {
        String retVal = null;
        switch (fEdge) {
            case SwingConstants.NORTH:
                retVal = NORTH_VALUE;
                break;
            case SwingConstants.SOUTH:
                retVal = SOUTH_VALUE;
                break;
            case SwingConstants.EAST:
                retVal = EAST_VALUE;
                break;
            case SwingConstants.WEST:
                retVal = WEST_VALUE;
                break;
            case SwingConstants.CENTER:
                retVal = CENTER_VALUE;
                break;
        }
        return retVal;
    }
    
    public Element toXML(Document document) {
        Element retVal = super.toXML(document);
        retVal.setAttribute("Type", "border");
        
        String edgeAttr = getEdgeAttributeValue();
        if (edgeAttr != null) {
            retVal.setAttribute(EDGE_ATTRIBUTE, edgeAttr);
        }
        if (fWidth > 0) {
            retVal.setAttribute("Width", Integer.toString(fWidth));
        }
        if (fHeight > 0) {
            retVal.setAttribute("Height", Integer.toString(fHeight));
        }
        return retVal;
    }
    
    /**
     * Reads the form toXML writes: Edge="left" with Width="250" gives WEST and width 250, while a
     * missing or unknown Edge, or Width="abc", throws DataFormatException. Empty or absent sizes
     * stay as the no-argument DTLocation constructor set them.
     */
    DTBorderLocation(SimpleElement simpleElement) throws DataFormatException {
        super();
        String edgeAttributeStr = simpleElement.getAttribute(EDGE_ATTRIBUTE);
        if (NORTH_VALUE.equals(edgeAttributeStr)) {
            fEdge = SwingConstants.NORTH;
        }
        else if (SOUTH_VALUE.equals(edgeAttributeStr)) {
            fEdge = SwingConstants.SOUTH;
        }
        else if (EAST_VALUE.equals(edgeAttributeStr)) {
            fEdge = SwingConstants.EAST;
        }
        else if (WEST_VALUE.equals(edgeAttributeStr)) {
            fEdge = SwingConstants.WEST;
        }
        else if (CENTER_VALUE.equals(edgeAttributeStr)) {
            fEdge = SwingConstants.CENTER;
        }
        else {
            throw new DataFormatException("Invalid Edge: " + edgeAttributeStr);
        }
        String widthStr = simpleElement.getAttribute("Width");
        if (widthStr != null && widthStr.length() > 0) {
            try {
                fWidth = Integer.parseInt(widthStr);
            } catch (NumberFormatException e) {
                throw new DataFormatException("Invalid Width: " + widthStr);
            }
        }
        String heightStr = simpleElement.getAttribute("Height");
        if (heightStr != null && heightStr.length() > 0) {
            try {
                fHeight = Integer.parseInt(heightStr);
            } catch (NumberFormatException e) {
                throw new DataFormatException("Invalid Height: " + heightStr);
            }
        }
    }
}
