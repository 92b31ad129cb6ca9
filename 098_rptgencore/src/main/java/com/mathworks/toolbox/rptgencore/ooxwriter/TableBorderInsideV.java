package com.mathworks.toolbox.rptgencore.ooxwriter;

import org.dom4j.Element;

/**
 * The TableBorderInsideV class interprets a w:insideV DOM element as defined in the WPML table
 * borders definition.
 */
public class TableBorderInsideV extends TableBorder {

    public TableBorderInsideV(Element insideVBorder) {
        super(insideVBorder);
    }

    public static TableBorderInsideV createInstance(TableBorders borders) {
        // Always appends a new w:insideV, even if one exists; getInsideVerticalBorder reuses an
        // existing one.
        Element insideVBorder = borders.getImpl().addElement(ElementType.W_INSIDEV);

        return new TableBorderInsideV(insideVBorder);
    }

}
