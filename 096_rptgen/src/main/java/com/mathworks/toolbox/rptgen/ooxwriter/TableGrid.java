package com.mathworks.toolbox.rptgen.ooxwriter;

import org.dom4j.Element;

/**
 * The <code>TableGrid</code> class is a wrapper for the <code>&lt;w:tblGrid&gt;</code>
 * XML element. It provides functions for manipulating the contents of the 
 * element. 
 */
public class TableGrid extends ReportContainerElement{
    /**
     * Creates an instance of {@link TableGrid}.
     * @param impl The <code>&lt;w:tblGrid&gt;</code> element to wrap.
     */
    public TableGrid(Element impl) {
        super(impl);
    }
    
    /**
     * This always appends a w:tblGrid to the table. Table.createInstance calls it after the
     * properties so the grid precedes the rows.
     */
    public static TableGrid createInstance(Table parent){
        Element tblGrid = parent.getImpl().addElement(ElementType.W_TBLGRID);
        return new TableGrid(tblGrid);
    }
    
    /**
     * The column is added after existing ones. Its width goes into w:w with no unit attribute.
     */
    public TableGridColumn addColumn(int width){
        TableGridColumn col = TableGridColumn.createInstance(width);
        getImpl().add(col.getImpl());
        return col;
    }
}
