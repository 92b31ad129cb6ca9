package com.mathworks.toolbox.rptgencore.ooxwriter;

import org.dom4j.Element;

/**
 * The TableBorderLeft class interprets a w:left DOM element as defined in the WPML table borders
 * definition.
 */
public class TableBorderLeft extends TableBorder {

    public TableBorderLeft(Element leftBorder) {
        super(leftBorder);
    }

    public static TableBorderLeft createInstance(TableBorders borders) {
        // Always appends a new w:left, even if one exists; getLeftBorder reuses an existing one.
        Element leftBorder = borders.getImpl().addElement(ElementType.W_LEFT);

        return new TableBorderLeft(leftBorder);
    }

}
