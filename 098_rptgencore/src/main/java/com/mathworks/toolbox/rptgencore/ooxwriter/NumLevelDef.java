/*
 * Wraps one numbering level element and exposes its pPr child as ParagraphProperties, building a
 * new wrapper on each call.
 */
package com.mathworks.toolbox.rptgencore.ooxwriter;

import org.dom4j.Element;

public class NumLevelDef extends ReportContainerElement
{
    public NumLevelDef(Element impl) {
        super(impl);
    }
    
    public ParagraphProperties getParagraphProperties() {
        Element pProps = getImpl().element(ElementType.W_PPR);
        ParagraphProperties propObj = new ParagraphProperties(pProps);
        return(propObj);
    }
    
}
