package com.mathworks.toolbox.rptgen.ooxwriter;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;

/**
 * The <code>TableRow</code> class is a wrapper for the <code>&lt;w:tr&gt;</code>
 * XML element. It provides functions for manipulating the contents of the 
 * element. 
 */
public class TableRow extends ReportContainerElement{
    /**
     * Create an instance of {@link TableRow}.
     * @param impl The <code>&lt;w:tr&gt;</code> element to wrap.
     */
    public TableRow(Element impl) {
        super(impl);
    }
    
    /**
     * Get the table cells of this row.
     * @return A new {@link TableCells} object.
     */
    public TableCells getCells(){
        // dom4j backs this list with the row element, so cells appended through it land in the
        // row.
        return new TableCells(getImpl().elements(ElementType.W_TC));
    }

    /**
     * Create an instance of {@link TableRow}.
     * @param numCells The number of cells to add to this row.
     * @return A new {@link TableRow} object.
     */
    public static TableRow createInstance(int numCells) {
        DocumentFactory factory = DocumentFactory.getInstance();
        // The row is created detached. Table.createInstance or TableRows.addRow must attach it.
        Element row = factory.createElement(ElementType.W_TR);
        TableRow tblRow = new TableRow(row);
        // w:trPr is added before the cells because it must come first in w:tr, and getProperties
        // relies on it.
        TableRowProperties.createInstance(tblRow);
        for (int i = 0; i< numCells; i++){
            // Each cell gets 4788 dxa, matching the grid columns made by Table.createInstance. A
            // numCells of zero or less gives a row with no cells.
            TableCell.createInstance(tblRow).setWidth(4788, "dxa");
        }
        return tblRow;
    }
    
    /**
     * Get the properties of this row.
     * @return A {@link TableRowProperties} object.
     */
    public TableRowProperties getProperties(){
        // Wraps null if the row has no w:trPr; setHeader creates it when absent.
        return new TableRowProperties(getImpl().element(ElementType.W_TRPR));
    }
    
    /**
     * Set this row as a header that will be repeated on subsequent pages
     * or a regular row.
     * @param value <code>true</code> if this row is a header.
     */
    public void setHeader(boolean value){
        if (getImpl().element(ElementType.W_TRPR) == null){
            // w:trPr follows an optional w:tblPrEx and precedes the cells
            int pos = getImpl().element("tblPrEx") != null ? 1 : 0;
            getImpl().elements().add(pos, DocumentFactory.getInstance().createElement(ElementType.W_TRPR));
        }
        getProperties().setHeader(value);
    }
}
