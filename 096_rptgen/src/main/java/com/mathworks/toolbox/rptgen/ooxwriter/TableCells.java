package com.mathworks.toolbox.rptgen.ooxwriter;

import java.util.List;

import org.dom4j.Element;

/**
 * The <code>TableCells</code> class is a wrapper around a 
 * {@link List} object containing <code>&lt;w:tc&gt;</code>
 * XML elements. It provides functions for getting and manipulating the cells.
 */
public class TableCells {
    List<Element> fCells;
    
    /**
     * Create an instance of {@link TableCells}.
     * @param cells A List of {@link Element objects} that represent table cells.
     */
    public TableCells(List cells) {
        // The list is kept as passed, not copied, so count and getCell see later changes to it.
        fCells = cells;
    }

    
    /**
     * Get the number of cells in this class.
     * @return The number of table cells stored in this class.
     */
    public int count(){
        return fCells.size();
    }
    
    /**
     * Get a {@link TableCell} object.
     * @param index The index of the table cell in this class.
     * @return A new {@link TableCell} object.
     */
    public TableCell getCell(int index){
        // Valid indexes run from 0 to count() - 1; others throw. Each call wraps the same element
        // in a new object.
        return new TableCell(fCells.get(index));
    }
}
