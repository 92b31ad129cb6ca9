package com.mathworks.toolbox.rptgen.ooxwriter;

import java.util.List;

import org.dom4j.Element;

/**
 * The <code>TableRows</code> class is a wrapper around a 
 * {@link List} object containing <code>&lt;w:tr&gt;</code>
 * XML elements. It provides functions for getting and manipulating the rows.
 */
public class TableRows {
    List<Element> fRows;
    
    /**
     * Create an instance of {@link TableRows}.
     * @param rows A List of {@link Element objects} that represent table rows.
     */
    public TableRows(List rows) {
        // The list is stored as passed. When it comes from Table.getRows, it is backed by the
        // table element.
        fRows = rows;
    }
    
    /**
     * Get a {@link TableRow} object.
     * @param index The index of the table row in this class.
     * @return A new {@link TableRow} object.
     */
    public TableRow getRow(int index){
        // Valid indexes run from 0 to count() - 1; others throw. Each call builds a new wrapper.
        return new TableRow(fRows.get(index));
    }
    
    /**
     * Get the number of rows stored in this class.
     * @return The number of table rows stored in this class.
     */
    public int count(){
        return fRows.size();
    }
    
    /**
     * Append a row to the end of the table. For simplicity's sake,
     * the row inherits its number of cells from the first row of the table.
     */
    public void addRow(){
        // Assuming that all rows will have the same number of cells as the
        // first row.
        int numCells = this.getRow(0).getCells().count();
        // The cell count comes from row 0, so an empty table throws before anything is added.
        // Adding to the backed list appends the w:tr to the table.
        fRows.add(TableRow.createInstance(numCells).getImpl());
    }
}
