package com.mathworks.toolbox.rptgen.ooxwriter;

import org.dom4j.Element;

/**
 * The <code>TableBorders</code> class is a wrapper for the <code>&lt;w:tblBorders&gt;</code>
 * XML element. It provides functions for manipulating the contents of the 
 * element. 
 */
public class TableBorders extends TableAbstractBorders{
    /**
     * Creates an instance of {@link TableBorders}.
     * @param impl The <code>&lt;w:tblBorders&gt;</code> element to wrap.
     */
    public TableBorders(Element impl) {
        super(impl);
    }
    
    /**
     * Create an instance of {@link TableBorders}.
     * @param parent The parent of this object.
     * @return A new {@link TableBorders} object.
     */
    public static TableBorders createInstance(TableProperties parent){ 
        // This always appends a new w:tblBorders. TableProperties.getTableBorders reuses an
        // existing one, so mixing the two can leave duplicates.
        Element borders = parent.getImpl().addElement(ElementType.W_TBLBORDERS);
        return new TableBorders(borders);
    }
    
    /**
     * Get the element that represents the inside horizontal 
     * border of this table.
     * @return A {@link TableBorderInsideH} object.
     */
    public TableBorderInsideH getInsideHorizontalBorder(){
        // Inside borders exist only here and not on TableCellBorders. Like the outer borders,
        // reading one creates it when it is missing.
        Element insideH = getImpl().element(ElementType.W_INSIDEH);
        if (insideH == null){
            insideH = getImpl().addElement(ElementType.W_INSIDEH);
        }
        return new TableBorderInsideH(insideH);
    }
    
    /**
     * Get the element that represents the inside vertical 
     * border of this table.
     * @return A {@link TableBorderInsideV} object.
     */
    public TableBorderInsideV getInsideVerticalBorder(){
        // The same get-or-create rule as getInsideHorizontalBorder applies, and the new element
        // goes after any existing border children.
        Element insideV = getImpl().element(ElementType.W_INSIDEV);
        if (insideV == null){
            insideV = getImpl().addElement(ElementType.W_INSIDEV);
        }
        return new TableBorderInsideV(insideV);
    }
    
}
