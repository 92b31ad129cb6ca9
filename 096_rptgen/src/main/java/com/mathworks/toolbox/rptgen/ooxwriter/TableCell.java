package com.mathworks.toolbox.rptgen.ooxwriter;

import org.dom4j.Element;
import org.dom4j.QName;

/**
 * The <code>TableCell</code> class is a wrapper for the <code>&lt;w:tc&gt;</code>
 * XML element. It provides functions for manipulating the contents of the 
 * element. 
 */
public class TableCell extends ReportContainerElement{
    /**
     * Creates an instance of {@link TableCell}.
     * @param impl The <code>&lt;w:tc&gt;</code> element to wrap.
     */
    public TableCell(Element impl) {
        super(impl);
    }
    
    /**
     * Create an instance of {@link TableCell}.
     * @param parent The {@link TableRow} in which this object will reside.
     * @return A new {@link TableCell} object.
     */
    public static TableCell createInstance(TableRow parent){
        // The new cell goes after the existing cells of the row.
        Element tcImpl = parent.getImpl().addElement(ElementType.W_TC);
        TableCell tc = new TableCell(tcImpl);
        
        // w:tcPr is added before the paragraph because it must come first in w:tc. getProperties
        // relies on it existing. A cell also needs at least one paragraph, and getParagraph reads
        // it.
        TableCellProperties.createInstance(tc);
        tcImpl.add(Paragraph.createInstance("").getImpl());
        
        return tc;
    }
    
    /**
     * Add text to this table cell.
     * @param text The text to add.
     */
    public void addText(String text){
        getParagraph().addText(text);
    }
    

    /**
     * Get the {@link Paragraph} object in this table cell.
     * @return The {@link Paragraph} object.
     */
    public Paragraph getParagraph(){
        // Only the first w:p is used, so addText always writes there even when more paragraphs
        // follow.
        Element p = getImpl().element(new QName("p", Namespaces.W));
        return new Paragraph(p);
    }
    
    /**
     * Set the width of this cell. If the table style supports 
     * explicit width settings inside the table grid, this value overrides
     * the style.
     * @param width The width value.
     * @param type The unit of the width.
     */
    public void setWidth(int width, String type){
        getProperties().setWidth(width, type);
    }
    
    /**
     * Get a wrapper for the <code>&lt;w:tcPr&gt;</code> element.
     * @return A {@link TableCellProperties} object.
     */
    public TableCellProperties getProperties(){
        // No w:tcPr is created here. It must already exist, as createInstance ensures, or element
        // returns null.
        return new TableCellProperties(
                getImpl().element(ElementType.W_TCPR));
    }
}
