package com.mathworks.toolbox.rptgencore.ooxwriter;

import org.dom4j.Element;

/**
 * The TableBorderBottom class interprets a w:bottom DOM element as defined in the WPML table
 * borders definition.
 */
public class TableBorderBottom extends TableBorder {

    public TableBorderBottom(Element bottomBorder) {
        super(bottomBorder);
    }

    public static TableBorderBottom createInstance(TableBorders borders) {
        // Always appends a new w:bottom, even if one exists; getBottomBorder reuses an existing
        // one.
        Element bottomBorder = borders.getImpl().addElement(ElementType.W_BOTTOM);

        return new TableBorderBottom(bottomBorder);
    }

}
