package com.mathworks.toolbox.rptgencore.ooxwriter;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.QName;

/**
 * Abstract class whose direct derivatives wrap some set of
 * elements that comprise a meaningful report element and
 * expose an API that constitutes the flexible use of these
 * elements.
 */
public abstract class ReportElement {
	/**
	 * Each <code>ReportElement</code> instance stores a
     * reference to one dom4j <code>Element</code>.
	 */
	private Element fImpl;
	
	//========================================================================
    /**
     * Constructor wrapping the given dom4j <code>Element</code>.
     */
	public ReportElement(Element elemImpl) {
		this.fImpl = elemImpl;
	}
	
	//========================================================================
    /**
     * Accessor to get the implementation dom4j <code>Element</code>.
     */
	public Element getImpl() {
        return fImpl;
    }

    //========================================================================
    /**
     * Test for equality.
     * 
     * @param other - <code>Object</Code> to compare to this.
     * @return true if other is a <code>ReportElement</code> that wraps
     *         the exact same dom4j <code>Element</code> instance.
     */
    @Override
    public boolean equals(Object other) {
        if (other != null && getClass() == other.getClass()) {
            ReportElement reother = (ReportElement) other;
            return this.fImpl == reother.fImpl;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(fImpl);
    }
    
    //========================================================================
    public static Element createInstanceElement(QName elemName) {
        DocumentFactory factory = DocumentFactory.getInstance();
        return factory.createElement(elemName);
    }

    //========================================================================
    /**
     * Get the report we think this object is in.
     */
    public AbstractStyledReport getParentReport() {
        AbstractStyledReport report = null;
        Document parent = getImpl().getDocument();
       
        if (parent == null) {
            report = StyledReport.getActiveReport();
        } else {
            report = StyledReport.getOpenReport(parent);
            if (report == null) {
                report = StyledReport.getActiveReport();
            }
        }
        return report;
    }

}
