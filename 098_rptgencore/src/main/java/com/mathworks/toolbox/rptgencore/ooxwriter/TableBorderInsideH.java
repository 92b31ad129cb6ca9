package com.mathworks.toolbox.rptgencore.ooxwriter;

import org.dom4j.Element;

/**
 * The TableBorderInsideH class interprets a w:insideH DOM element as defined in the WPML table
 * borders definition.
 */
public class TableBorderInsideH extends TableBorder {

    public TableBorderInsideH(Element insideHBorder) {
        super(insideHBorder);
    }

    public static TableBorderInsideH createInstance(TableBorders borders) {
        // Always appends a new w:insideH, even if one exists; getInsideHorizontalBorder reuses an
        // existing one.
        Element insideHBorder = borders.getImpl().addElement(ElementType.W_INSIDEH);

        return new TableBorderInsideH(insideHBorder);
    }

}
