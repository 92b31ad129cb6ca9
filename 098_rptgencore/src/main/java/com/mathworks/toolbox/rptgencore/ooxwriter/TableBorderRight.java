package com.mathworks.toolbox.rptgencore.ooxwriter;

import org.dom4j.Element;

/**
 * The TableBorderRight class interprets a w:right DOM element as defined in the WPML table borders
 * definition.
 */
public class TableBorderRight extends TableBorder {

    public TableBorderRight(Element rightBorder) {
        super(rightBorder);
    }

    public static TableBorderRight createInstance(TableBorders borders) {
        // Always appends a new w:right, even if one exists; getRightBorder reuses an existing one.
        Element rightBorder = borders.getImpl().addElement(ElementType.W_RIGHT);

        return new TableBorderRight(rightBorder);
    }

}
