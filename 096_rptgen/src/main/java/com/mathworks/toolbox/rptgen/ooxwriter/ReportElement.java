package com.mathworks.toolbox.rptgen.ooxwriter;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.QName;

/**
 * This is the abstract superclass of all representations of Office Open XML 
 * mark-ups provided in this package. These representations are very thin 
 * wrappers around dom4j {@link org.dom4j.Element} objects.  For
 * the most part, ReportElement objects simply set and get impl object
 * attributes, and therefore do not have separate fields for those 
 * attributes.
 */
public abstract class ReportElement{

    private Element fImpl;

    /**
     * Construct a ReportElement object containing <code>impl</code> as the
     * top-level element in the underlying XML mark-up.
     */
    public ReportElement(Element impl){
        fImpl = impl;
    }

    public Element getImpl(){
        return fImpl;
    }

    /**
     * Returns <code>true</code> if <code>other</code> is of the same class
     * and wraps the very same underlying element.
     */
    @Override
    public boolean equals(Object other){
        // Wrappers are rebuilt freely, for example in setParagraph and getBaseParagraphStyle, so
        // identity of the wrapped element is what counts as equal.
        return (other != null &&
                getClass() == other.getClass() &&
                fImpl == ((ReportElement)other).fImpl);
    }

    @Override
    public int hashCode(){
        return System.identityHashCode(fImpl);
    }

    /**
     * The new element has no parent and no Document. Until it is attached, getParentReport
     * resolves it to the active report.
     */
    public static Element createInstanceElement(QName qName){
        return DocumentFactory.getInstance().createElement(qName);
    }

    public StyledReport getParentReport(){
        Document d = getImpl().getDocument();
        // Detached elements fall back to the active report. Attached ones resolve to the report
        // that owns their Document.
        if (d == null){
            return StyledReport.getActiveReport();
        }else{
            return StyledReport.getOpenReport(d);
        }
    }

}
