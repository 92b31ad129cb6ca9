package com.mathworks.toolbox.rptgen.ooxwriter;

import java.util.List;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.QName;

/**
 * The <code>Table</code> class is a wrapper for the <code>&lt;w:tbl&gt;</code>
 * XML element. It provides functions for manipulating the contents of the 
 * element. 
 */
public class Table extends ReportContainerElement{
    
    /**
     * Creates an instance of {@link Table}.
     * @param  impl The <code>&lt;w:tbl&gt;</code> element to wrap.
     */
    public Table(Element impl) {
        super(impl);
    }
    
    /**
     * Create an instance of {@link Table}.
     * @param numColumns The number of columns in the new table.
     * @param style The name of the table style.
     * @return A new {@link Table} object.
     * @throws StyledReportException
     */
    public static Table createInstance(int numColumns, String style) throws StyledReportException{
        DocumentFactory factory = DocumentFactory.getInstance();
        Element tbl = factory.createElement(ElementType.W_TBL);
        Table table = new Table(tbl);
        
        // Children are appended in call order, giving w:tblPr, w:tblLook, w:tblGrid and then the
        // first w:tr. The w:tbl schema needs the properties before the grid and the grid before
        // any row. A null style leaves the table without w:tblStyle. An unknown or non-table style
        // throws StyledReportException.
        TableProperties props = TableProperties.createInstance(table);
        //Set table style.
        props.setStyle(style);
        //Set default table width.
        props.setTableWidth(0, "auto");
        //Set table look.
        TableLook.createInstance(table).setLook("04A0");
        //Set number of columns.
        TableGrid tGrid  = TableGrid.createInstance(table);
        
        // Each grid column gets the same 4788 width that TableRow gives each cell, so grid and
        // cells agree. Two columns give a grid of 9576. A numColumns of zero or less leaves both
        // the grid and the row empty.
        for (int i = 0; i<numColumns; i++){
            tGrid.addColumn(4788);
        }
        
        
        //Add Row
        tbl.add(TableRow.createInstance(numColumns).getImpl());
        
        
        return table;
    }
    
    /**
     * Get the rows in this table.
     * @return A {@link TableRows} object.
     */
    public TableRows getRows(){
        // dom4j backs this list with the table element, so TableRows.addRow appends real w:tr
        // children. Rows added to the element later are not seen by this list.
        return new TableRows(getImpl().elements(new QName("tr",Namespaces.W)));
    }
    
    /**
     * Get the style name of this table.
     * @return The name of the table style.
     */
    public String getStyleName(){
        return getProperties().getStyleName();
    }
    
    /**
     * Set the style of this table.
     * @param name The name of the table style.
     * @throws StyledReportException
     */
    public void setStyle(String name) throws StyledReportException{
        getProperties().setStyle(name);
    }
    
    /**
     * Get a wrapper for the <code>&lt;w:tblPr&gt;</code> element in this table.
     * @return A {@link TableProperties} object.
     */
    public TableProperties getProperties(){
        // Only the first w:tblPr child is used. A table without one makes get(0) throw.
        List propsImpl = elements(new QName("tblPr",Namespaces.W));
        
        return new TableProperties((Element) propsImpl.get(0));
    }
}
