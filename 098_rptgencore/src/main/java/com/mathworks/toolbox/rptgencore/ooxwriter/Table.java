package com.mathworks.toolbox.rptgencore.ooxwriter;

import java.util.List;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.QName;

/**
 * Wraps a w:tbl element. getProperties expects the table to have a w:tblPr child.
 */
public class Table extends ReportContainerElement {

    // Constructor
    public Table(Element table) {
        super(table);
    }

    // Create a table with the specified number of columns and a single row, using the specified
    // style.
    public static Table createInstance(int numCols, String styleName) throws StyledReportException {

        // The element is created detached; the caller must insert the table's element into a
        // document.
        Element tblImpl = DocumentFactory.getInstance().createElement(ElementType.W_TBL);
        Table newTbl = new Table(tblImpl);

        // Create the table properties and the Word table look "control flags".
        TableProperties tablePr = TableProperties.createInstance(newTbl);
        // Properties, then grid, then rows are added in this order, matching the child order of
        // w:tbl.
        tablePr.setStyle(styleName);
        tablePr.setWidth(0, "auto");
        tablePr.setLayoutType("autofit");
        TableLook tblLook = TableLook.createInstance(newTbl);
        tblLook.setLook("04A0");

        // Create grid columns. No height is specified and the autofit model is used.
        TableGrid tblGrid = TableGrid.createInstance(newTbl);
        // Every column gets the same width. For example, 3 columns give a grid of 3 × 4788 =
        // 14364.
        for (int i = 0; i < numCols; i++) {
            // Every column gets the same fixed width; the table width itself is auto.
            tblGrid.addColumn(4788);
        }

        // Add the first row with a cell for every column
        TableRow firstRow = TableRow.createInstance(numCols);
        // The first row gets numCols cells to match the grid.
        tblImpl.add(firstRow.getImpl());

        return newTbl;
    }

    /**
     * Get the collection of table rows (<tr> Elements) for this table.
     */
    public TableRows getRows() {
        return new TableRows(getImpl().elements(
                new QName("tr", Namespaces.W)));
    }

    /**
     * Get the style name if this specification exists or null otherwise.
     */
    public String getStyleName() {
        return getProperties().getStyleName();
    }

    /**
     * Set the style name.
     */
    public void setStyle(String styleName) throws StyledReportException {
        getProperties().setStyle(styleName);
    }

    /**
     * Get a Java API wrapper for table properties.
     */
    public TableProperties getProperties() {
        List tablePrElements = this.elements(
                new QName("tblPr", Namespaces.W));
        
        // Uses the first w:tblPr child. If the table has none, get(0) throws
        // IndexOutOfBoundsException.
        return new TableProperties((Element) tablePrElements.get(0));
    }

}
