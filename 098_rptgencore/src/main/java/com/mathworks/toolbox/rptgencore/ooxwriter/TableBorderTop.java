package com.mathworks.toolbox.rptgencore.ooxwriter;

import org.dom4j.Element;

/**
 * The TableBorderTop class interprets a w:top DOM element as defined in the WPML table borders
 * definition.
 */
public class TableBorderTop extends TableBorder {

    public TableBorderTop(Element topBorder) {
        super(topBorder);
    }

    public static TableBorderTop createInstance(TableBorders borders) {
        // Always appends a new w:top, even if one exists; getTopBorder reuses an existing one.
        Element topBorder = borders.getImpl().addElement(ElementType.W_TOP);

        return new TableBorderTop(topBorder);
    }

}
