package com.mathworks.toolbox.rptgen.ooxwriter;

import org.dom4j.Element;

/**
 * The <code>TableAbstractBorders</code> class is a parent class for {@link TableBorders} and {@link TableCellBorders}.
 */
public abstract class TableAbstractBorders extends ReportContainerElement {
    /**
     * Creates an instance of {@link TableAbstractBorders}.
     * @param impl The <code>&lt;w:tcBorders&gt;</code> or <code>&lt;w:tblBorders&gt;</code> element to wrap.
     */
    public TableAbstractBorders(Element impl) {
        super(impl);
    }
    
    /**
     * Get the top border of this table/cell.
     * @return A {@link TableBorderTop} object.
     */
    public TableBorderTop getTopBorder(){
        // All four getters get or create the border. Reading a missing border adds an empty one at
        // the end of the borders element, so the order of the children follows the order of the
        // first calls.
        Element top = getImpl().element(ElementType.W_TOP);
        if (top == null){
            top = getImpl().addElement(ElementType.W_TOP);
        }
        return new TableBorderTop(top);
    }
    
    /**
     * Get the bottom border of this table/cell.
     * @return A {@link TableBorderBottom} object.
     */
    public TableBorderBottom getBottomBorder(){
        // The same rule as getTopBorder applies: at most one w:bottom is created here, and an
        // existing one is reused.
        Element bottom = getImpl().element(ElementType.W_BOTTOM);
        if (bottom == null){
            bottom = getImpl().addElement(ElementType.W_BOTTOM);
        }
        return new TableBorderBottom(bottom);
    }
    
    /**
     * Get the left border of this table/cell.
     * @return A {@link TableBorderLeft} object.
     */
    public TableBorderLeft getLeftBorder(){
        Element left = getImpl().element(ElementType.W_LEFT);
        if (left == null){
            left = getImpl().addElement(ElementType.W_LEFT);
        }
        return new TableBorderLeft(left);
    }
    
    /**
     * Get the right border of this table/cell.
     * @return A {@link TableBorderRight} object.
     */
    public TableBorderRight getRightBorder(){
        Element right = getImpl().element(ElementType.W_RIGHT);
        if (right == null){
            right = getImpl().addElement(ElementType.W_RIGHT);
        }
        return new TableBorderRight(right);
    }
}
