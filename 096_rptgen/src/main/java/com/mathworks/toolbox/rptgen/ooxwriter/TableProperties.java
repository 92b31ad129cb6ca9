package com.mathworks.toolbox.rptgen.ooxwriter;

import org.dom4j.Element;

/**
 * The <code>TableProperties</code> class is a wrapper for the <code>&lt;w:tblPr&gt;</code>
 * XML element. It provides functions for manipulating the contents of the 
 * element. 
 */
public class TableProperties extends ReportContainerElement {
    /**
     * Creates an instance of {@link TableProperties}.
     * @param impl The <code>&lt;w:tblPr&gt;</code> element to wrap.
     */
    public TableProperties(Element impl) {
        super(impl);
    }
    
    /**
     * Create an instance of {@link TableProperties}.
     * @param parent The parent of this object.
     * @return A new {@link TableProperties} object.
     */
    public static TableProperties createInstance(Table parent){
        // This always appends a new w:tblPr. Table.getProperties only reads the first one.
        Element props = parent.getImpl().addElement(ElementType.W_TBLPR);
        return new TableProperties(props);
    }
    
    /**
     * Get the style ID of this table style.
     * @return The style name of this table style.
     */
    public String getStyleName(){
        // This returns null when no w:tblStyle exists. Otherwise it returns the stored w:val,
        // which setStyle writes from the style ID and not from the name passed in.
        Element style = getImpl().element(ElementType.W_TBLSTYLE);
        if(style != null){
            return style.attributeValue(AttributeType.W_VAL);
        }
        return null;
    }
    
    /**
     * Set the style ID of this table.
     * @param name The style name.
     * @throws StyledReportException
     */
    public void setStyle(String name)throws StyledReportException{
        Element style = getImpl().element(ElementType.W_TBLSTYLE);
        // A null name clears the style, removing w:tblStyle if present, and skips the stylesheet
        // lookup entirely.
        if (name == null){
            if (style != null){
                // remove existing style.
                this.getContent().remove(style);
            }
            return;
        }
        
        // The name is resolved through the stylesheet of the parent report, so this element must
        // belong to a report.
        Style tableStyle = getParentReport().getStylesheet().getStyleByName(name);
        if (tableStyle == null){
            throw new StyledReportException("Style \"" + name + "\" does not exist.");
        }
        
        // Only the exact type string "table" is accepted.
        if (!tableStyle.getType().equals("table")){
            throw new StyledReportException("Style \"" + name + "\" is not a table style.");
        }
        
        // Both checks run before any element is created, so a rejected name leaves the XML
        // unchanged.
        if (style == null){
            style = getImpl().addElement(ElementType.W_TBLSTYLE);
        }
        
        // The ID is stored, not the name, so getStyleName can differ from the argument.
        style.addAttribute(AttributeType.W_VAL, tableStyle.getId());
    }
    
    /** 
     * Set the overall width of a table within the Word document.
     * @param width The width in DXA (twentieth of a point; 1 inch = 1440)
     * @param type The set unit of <code>width</code>. Values correlate to ECMA-376, Part 1.
     */
    public void setTableWidth(int width, String type){
        // An existing w:tblW is reused and both attributes are replaced. Table.createInstance
        // passes 0 with "auto".
        Element tblW = getImpl().element(ElementType.W_TBLW);
        if (tblW == null){
            tblW = getImpl().addElement(ElementType.W_TBLW);
        }
        tblW.addAttribute(AttributeType.W_W, Integer.toString(width));
        tblW.addAttribute(AttributeType.W_TYPE, type);
    }
    
    /**
     * Get the {@link TableBorders} object of this table.
     * @return A {@link TableBorders} object.
     */
    public TableBorders getTableBorders(){
        // This gets or creates the borders, so reading them adds an empty w:tblBorders.
        Element borders = getImpl().element(ElementType.W_TBLBORDERS);
        if (borders == null){
            borders = getImpl().addElement(ElementType.W_TBLBORDERS);
        }
        return new TableBorders(borders);
    }
}
