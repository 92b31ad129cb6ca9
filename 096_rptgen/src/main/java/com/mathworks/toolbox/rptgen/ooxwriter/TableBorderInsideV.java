package com.mathworks.toolbox.rptgen.ooxwriter;

import org.dom4j.Element;

/**
 * The <code>TableBorderInsideV</code> class is a wrapper for the <code>&lt;w:insideV&gt;</code>
 * XML element.
 */
public class TableBorderInsideV extends TableBorder{
    
    /**
     * Create an instance of {@link TableBorderInsideV}.
     * @param impl The <code>&lt;w:insideV&gt;</code> element to wrap.
     */
    public TableBorderInsideV(Element impl) {
        super(impl);
    }
    
    /**
     * Create an instance of {@link TableBorderInsideV}.
     * @param parent This object's parent.
     * @return A {@link TableBorderInsideV} object.
     */
    public static TableBorderInsideV createInstance(TableBorders parent){
        // This always appends a new w:insideV, even if one exists. getInsideVerticalBorder in
        // TableBorders reuses the existing one instead.
        Element insideV = parent.getImpl().addElement(ElementType.W_INSIDEV);
        return new TableBorderInsideV(insideV);
    }
}
