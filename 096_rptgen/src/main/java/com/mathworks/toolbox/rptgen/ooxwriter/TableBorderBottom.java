package com.mathworks.toolbox.rptgen.ooxwriter;

import org.dom4j.Element;

/**
 * The <code>TableBorderBottom</code> class is a wrapper for the <code>&lt;w:bottom&gt;</code>
 * XML element.
 */
public class TableBorderBottom extends TableBorder{
    
    /**
     * Create an instance of {@link TableBorderBottom}.
     * @param impl The <code>&lt;w:bottom&gt;</code> element to wrap.
     */
    public TableBorderBottom(Element impl) {
        super(impl);
    }
    
    /**
     * Create an instance of {@link TableBorderBottom}.
     * @param parent This object's parent.
     * @return A {@link TableBorderBottom} object.
     */
    public static TableBorderBottom createInstance(TableBorders parent){
        // Unlike getBottomBorder, this always appends. Two calls on one parent leave two w:bottom
        // children. It only accepts table-level borders.
        Element bottom = parent.getImpl().addElement(ElementType.W_BOTTOM);
        return new TableBorderBottom(bottom);
    }
}
