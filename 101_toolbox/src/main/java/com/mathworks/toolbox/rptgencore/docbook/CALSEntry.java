/*
 * Wraps a DOM element named entry, a CALS table cell, with typed accessors for its align, valign,
 * rotate, colsep, rowsep, morerows and column-span attributes. Setters write attribute strings
 * through ElementMW. Getters read them back, passing a fallback for when the attribute is absent.
 */
package com.mathworks.toolbox.rptgencore.docbook;

import com.mathworks.xml.DocumentMW;
import com.mathworks.xml.ElementMW;

import org.w3c.dom.Node;

public class CALSEntry extends ElementMW {
    /// Attribute values for "align":
    public static final String ALIGN_LEFT = "Left";
    public static final String ALIGN_CENTER = "Center";
    public static final String ALIGN_RIGHT = "Right";
    public static final String ALIGN_JUSTIFY = "Justify";
    public static final String ALIGN_CHAR = "Char";

    /// Attribute values for "valign":
    public static final String VALIGN_TOP = "Top";
    public static final String VALIGN_MIDDLE = "Middle";
    public static final String VALIGN_BOTTOM = "Bottom";

    private static final String ELEMENT_NAME = "entry";

    public CALSEntry(DocumentMW context) {
        super(context, ELEMENT_NAME);
    }

    public CALSEntry(DocumentMW context, String text) {
        // Chains to the one-argument constructor so the entry element exists before the text or
        // child node is appended.
        this(context);
        appendChild(text);
    }

    public CALSEntry(DocumentMW context, Node child) {
        this(context);
        appendChild(child);
    }

    public void setAlign(String align) {
        setAttribute("align", align);
    }

    public String getAlign() {
        // The fallbacks passed here and in the getters below (Left, Top, rotate false, colsep and
        // rowsep true) are what an entry without that attribute reports.
        return getStringAttribute("align", ALIGN_LEFT);
    }

    public void setVAlign(String valign) {
        setAttribute("valign", valign);
    }

    public String getVAlign() {
        return getStringAttribute("valign", VALIGN_TOP);
    }

    public void setRotate(boolean rotate) {
        setBooleanAttribute("rotate", rotate);
    }

    public boolean getRotate() {
        return getBooleanAttribute("rotate", false);
    }

    public void setColsep(boolean colsep) {
        setBooleanAttribute("colsep", colsep);
    }

    public boolean getColsep() {
        return getBooleanAttribute("colsep", true);
    }

    public void setRowsep(boolean rowsep) {
        setBooleanAttribute("rowsep", rowsep);
    }

    public boolean getRowsep() {
        return getBooleanAttribute("rowsep", true);
    }

    public void setMoreRows(int moreRows) {
        // Zero or negative counts remove the attribute instead of writing it, so getMoreRows then
        // reports 0.
        if (moreRows <= 0) {
            removeAttribute("morerows");
        } else {
            setAttribute("morerows", Integer.toString(moreRows));
        }
    }

    public int getMoreRows() {
        String m = getAttribute("morerows");

        // Missing, empty or non-numeric values all read as 0, so "2" gives 2 but "two" gives 0.
        if (m == null || m.length() == 0) {
            return 0;
        }

        try {
            return Integer.parseInt(m);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public void setColSpan(int nameStart, int nameEnd) {
        // Both bounds are written as given, so (2, 4) sets namest="2" and nameend="4".
        setAttribute("namest", Integer.toString(nameStart));
        setAttribute("nameend", Integer.toString(nameEnd));
    }
}
