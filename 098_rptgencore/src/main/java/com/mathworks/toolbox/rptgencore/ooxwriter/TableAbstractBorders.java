package com.mathworks.toolbox.rptgencore.ooxwriter;

import org.dom4j.Element;

/**
 * The TableAbstractBorders class is the base class for collections of table borders.
 */
public abstract class TableAbstractBorders extends ReportContainerElement {

    public TableAbstractBorders(Element tableBorders) {
        super(tableBorders);
    }

    /**
     * Get the top border property or create a top border property if it does not exist.
     */
    public TableBorderTop getTopBorder() {
        // Each getter adds its border when it is missing, so calling one changes the document even
        // if nothing is then set on the result.
        Element topBorder = getImpl().element(ElementType.W_TOP);

        // Create the border element if it needs to be.
        if (topBorder == null) {
            // addElement appends at the end, so borders appear in the order they were first
            // requested.
            topBorder = getImpl().addElement(ElementType.W_TOP);
        }

        return new TableBorderTop(topBorder);
    }

    /**
     * Get the bottom border property or create a bottom border property if it does not exist.
     */
    public TableBorderBottom getBottomBorder() {
        Element bottomBorder = getImpl().element(ElementType.W_BOTTOM);

        // Create the border element if it needs to be.
        if (bottomBorder == null) {
            // Created on demand like the top border.
            bottomBorder = getImpl().addElement(ElementType.W_BOTTOM);
        }

        return new TableBorderBottom(bottomBorder);
    }

    /**
     * Get the left border property or create a left border property if it does not exist.
     */
    public TableBorderLeft getLeftBorder() {
        Element leftBorder = getImpl().element(ElementType.W_LEFT);

        // Create the border element if it needs to be.
        if (leftBorder == null) {
            // Created on demand like the top border.
            leftBorder = getImpl().addElement(ElementType.W_LEFT);
        }

        return new TableBorderLeft(leftBorder);
    }

    /**
     * Get the right border property or create a right border property if it does not exist.
     */
    public TableBorderRight getRightBorder() {
        Element rightBorder = getImpl().element(ElementType.W_RIGHT);

        // Create the border element if it needs to be.
        if (rightBorder == null) {
            // Created on demand like the top border.
            rightBorder = getImpl().addElement(ElementType.W_RIGHT);
        }

        return new TableBorderRight(rightBorder);
    }

}
