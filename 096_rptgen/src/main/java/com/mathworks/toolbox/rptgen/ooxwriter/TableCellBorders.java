package com.mathworks.toolbox.rptgen.ooxwriter;

import org.dom4j.Element;

/**
 * The <code>TableCellBorders</code> class is a wrapper for the <code>&lt;w:tcBorders&gt;</code>
 * XML element. It provides functions for manipulating the contents of the 
 * element. 
 */
public class TableCellBorders extends TableAbstractBorders{
    /**
     * Creates an instance of {@link TableCellBorders}.
     * @param impl The <code>&lt;w:tcBorders&gt;</code> element to wrap.
     */
    public TableCellBorders(Element impl) {
        super(impl);
    }
    
    /**
     * Create an instance of {@link TableCellBorders}.
     * @param parent The parent of this object.
     * @return A new {@link TableCellBorders} object.
     */
    public static TableCellBorders createInstance(TableCellProperties parent){
        // This always appends a new w:tcBorders. TableCellProperties.getBorders reuses an existing
        // one, so mixing the two can leave duplicates.
        Element cellBorders = parent.getImpl().addElement(ElementType.W_TCBORDERS);
        return new TableCellBorders(cellBorders);
    }
    
}
