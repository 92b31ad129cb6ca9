package com.mathworks.toolbox.coder.report.html;

/**
 * Type-safe enumeration enumerating the different kinds of markups supported by
 * coder reports.
 * 
 */
public enum CodeMarkupType {
    /**
     * Each value is fixed by its subclass constructor: CodeAnchor, CodeReference and CodeTrace
     * respectively.
     */
    ANCHOR, REFERENCE, TRACE
}
