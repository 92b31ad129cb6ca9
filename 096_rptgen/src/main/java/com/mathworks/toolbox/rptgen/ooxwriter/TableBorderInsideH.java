package com.mathworks.toolbox.rptgen.ooxwriter;

import org.dom4j.Element;

/**
 * The <code>TableBorderInsideH</code> class is a wrapper for the <code>&lt;w:insideH&gt;</code>
 * XML element.
 */
public class TableBorderInsideH extends TableBorder {
    
    /**
     * Create an instance of {@link TableBorderInsideH}.
     * @param impl The <code>&lt;w:insideH&gt;</code> element to wrap.
     */
    public TableBorderInsideH(Element impl) {
        super(impl);
    }
    
    /**
     * Create an instance of {@link TableBorderInsideH}.
     * @param parent This object's parent.
     * @return A {@link TableBorderInsideH} object.
     */
    public static TableBorderInsideH createInstance(TableBorders parent){
        // This always appends a new w:insideH, even if one exists. getInsideHorizontalBorder in
        // TableBorders reuses the existing one instead.
        Element insideH = parent.getImpl().addElement(ElementType.W_INSIDEH);
        return new TableBorderInsideH(insideH);
    }
}
