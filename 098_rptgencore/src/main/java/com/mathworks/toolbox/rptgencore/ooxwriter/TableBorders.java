package com.mathworks.toolbox.rptgencore.ooxwriter;

import org.dom4j.Element;

/**
 * The TableBorders class is used for the table element tblBorders which is a collection of the
 * table borders for the table.
 */
public class TableBorders extends TableAbstractBorders {

    public TableBorders(Element tableBorders) {
        super(tableBorders);
    }

    /**
     * Create a tblBorders element in the given table properties.
     */
    public static TableBorders createInstance(TableProperties tableProperties) {
        // Always adds a new w:tblBorders to the properties, even if they already contain one.
        Element table = tableProperties.getImpl().addElement(ElementType.W_TBLBORDERS);

        return new TableBorders(table);
    }

    /**
     * Get the inner horizontal border property or create an inner horizontal border property if it
     * does not exist.
     */
    public TableBorderInsideH getInsideHorizontalBorder() {
        // Like the side borders, asking for the inside horizontal border creates it when it is
        // absent.
        Element insideHBorder = getImpl().element(ElementType.W_INSIDEH);

        // Create the border element if it needs to be.
        if (insideHBorder == null) {
            insideHBorder = getImpl().addElement(ElementType.W_INSIDEH);
        }

        return new TableBorderInsideH(insideHBorder);
    }

    /**
     * Get the inner vertical border property or create an inner vertical border property if it
     * does not exist.
     */
    public TableBorderInsideV getInsideVerticalBorder() {
        // Asking for the inside vertical border creates it when it is absent, appended after the
        // existing borders.
        Element insideVBorder = getImpl().element(ElementType.W_INSIDEV);

        // Create the border element if it needs to be.
        if (insideVBorder == null) {
            insideVBorder = getImpl().addElement(ElementType.W_INSIDEV);
        }

        return new TableBorderInsideV(insideVBorder);
    }

}
