package com.mathworks.toolbox.rptgen.ooxwriter;

import java.util.List;

import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.QName;

/**
 * This class represents a styled report element whose content may
 * consist of multiple XML elements. Note that the term "content" as used
 * here is different from the dom4j <code>Element.content()</code> method
 * in the sense that <code>content()</code> returns <i>all</i> child nodes
 * under an <code>Element</code>. (See also the 
 * single-element counterpart {@link ReportElement}).
 */
public abstract class ReportContainerElement extends ReportElement{

    /**
     * Construct a ReportContainerElement object containing <code>impl</code>
     * as the single top-level element in the underlying XML mark-up.
     */
    public ReportContainerElement(Element impl){
        super(impl);
    }

    /**
     * This is dom4j's live content list, so adding or removing entries edits the XML directly.
     */
    public List<Node> getContent(){
        return getImpl().content();
    }
    
    /**
     * Returns child elements under this element if they are of the specified 
     * dom4j <code>QName</code> type.
     */
    public List<Element> elements(final QName types){
        // Only direct children are matched, not descendants.
        return getImpl().elements(types);
    }
    
}
