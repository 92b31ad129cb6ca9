package com.mathworks.toolbox.rptgen.ooxwriter;

import org.dom4j.Element;

/**
 * The <code>TableCellProperties</code> class is a wrapper for the <code>&lt;w:tcPr&gt;</code>
 * XML element. It provides functions for manipulating the contents of the 
 * element. 
 */
public class TableCellProperties extends ReportContainerElement{
    
    /**
     * Creates an instance of {@link TableCellProperties}.
     * @param impl The <code>&lt;w:tcPr&gt;</code> element to wrap.
     */
    public TableCellProperties(Element impl) {
        super(impl);
    }
    
    /**
     * Create an instance of {@link TableCellProperties}.
     * @param parent The {@link TableCell} in which this object will reside.
     * @return A new {@link TableCellProperties} object.
     */
    public static TableCellProperties createInstance(TableCell parent){
        // This always appends a new w:tcPr. TableCell.createInstance calls it once per cell.
        Element tcProps = parent.getImpl().addElement(ElementType.W_TCPR);
        return new TableCellProperties(tcProps);
    }
    
    /**
     * Set the width of this table cell. For units in DXA, one inch
     * = 1440. If the table-level width is "auto", the width of this cell
     * overrides that of the table.
     * @param width The width size.
     * @param type The unit type. Values correlate to ECMA-376, Part 1.
     */
    public void setWidth(int width, String type) {
        // An existing w:tcW is reused, and addAttribute replaces w:w and w:type, so only the last
        // call counts. For example, 2880 with "dxa" is two inches.
        Element tcW = getImpl().element(ElementType.W_TCW);
        if (tcW == null){
            tcW = getImpl().addElement(ElementType.W_TCW);
        }
        tcW.addAttribute(AttributeType.W_W, Integer.toString(width));
        tcW.addAttribute(AttributeType.W_TYPE, type);
        
    }
    
    /**
     * Get the {@link TableCellBorders} of this table cell.
     * @return A {@link TableCellBorders} object.
     */
    public TableCellBorders getBorders(){
        // This gets or creates the borders, so reading them adds an empty w:tcBorders to a cell
        // that has none.
        Element tcBorders = getImpl().element(ElementType.W_TCBORDERS);
        
        if (tcBorders == null){
            tcBorders = getImpl().addElement(ElementType.W_TCBORDERS);
        }
        return new TableCellBorders(tcBorders);
    }
}
