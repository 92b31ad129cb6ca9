package com.mathworks.toolbox.rptgen.ooxwriter;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;

/**
 * The <code>TableGridColumn</code> class is a wrapper for the <code>&lt;w:gridCol&gt;</code>
 * XML element. It provides functions for manipulating the contents of the 
 * element. 
 */
public class TableGridColumn extends ReportElement{
    /**
     * Creates an instance of {@link TableGridColumn}.
     * @param impl The <code>&lt;w:gridCol&gt;</code> element to wrap.
     */
    public TableGridColumn(Element impl) {
        super(impl);
    }
    
    /**
     * Create an instance of {@link TableGridColumn}.
     * @param width The width of this table grid column.
     * @return A new {@link TableGridColumn}.
     */
    public static TableGridColumn createInstance(int width){
        // The column is created detached. It only enters a table when a caller adds it, as
        // TableGrid.addColumn does.
        DocumentFactory docFactory = DocumentFactory.getInstance();
        Element col = docFactory.createElement(ElementType.W_TBLGRIDCOL);
        TableGridColumn gridCol = new TableGridColumn(col);
        gridCol.setWidth(width);
        return gridCol;
    }
    
    /**
     * Set the width of this element.
     * @param width The width value.
     */
    public void setWidth(int width){
        // This replaces any earlier w:w, so the last width set wins. The int is written in
        // decimal, for example 4788 becomes "4788".
        getImpl().addAttribute(AttributeType.W_W, Integer.toString(width));
    }
}
