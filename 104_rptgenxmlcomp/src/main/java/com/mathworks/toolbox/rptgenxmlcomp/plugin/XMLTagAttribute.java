package com.mathworks.toolbox.rptgenxmlcomp.plugin;

/**
 * Simple wrapper for the Name and Value of an XML tag attribute
 */
public class XMLTagAttribute {

    /**
     * Both fields are set once in the constructor and never change. No null check is made, so
     * getName and getVale return exactly what was passed in.
     */
    private final String fName;
    
    private final String fValue;

    /**
     * @param name the name of the attribute
     * @param value the value of the attribute
     */
    public XMLTagAttribute(final String name, final String value) {
        fName = name;
        fValue = value;
    }
    
    /**
     * @return the name of this attribute
     */
    public String getName() {
        return fName;
    }
    
    /**
     * @return the value of this attribute
     */
    public String getVale() {
        return fValue;
    }
}
