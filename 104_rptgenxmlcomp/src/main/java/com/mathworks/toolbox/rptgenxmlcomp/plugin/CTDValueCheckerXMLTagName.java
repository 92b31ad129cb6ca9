package com.mathworks.toolbox.rptgenxmlcomp.plugin;

import com.mathworks.comparisons.register.ComparisonTypeDeterminantValueChecker;

/**
 * Accepts a root only when its tag name exactly equals the configured name.
 */
public class CTDValueCheckerXMLTagName implements ComparisonTypeDeterminantValueChecker<CTypeDeterminantXMLRoot> {
    
    /**
     * Compared with equals, so the match is case-sensitive. A null name never matches.
     */
    private final String fTagName;
    
    /**
     * Gets a value checker with the name of an XML tag to use for comparison.
     *
     * @param name the name to search for
     */
    public CTDValueCheckerXMLTagName(String name) {
        fTagName = name;
    }
    
    /**
     * Compares the XML tag name to the check tag name. Returns true if the name found is the
     * same as the check tag name.
     * <p>
     * The name is case-sensitive.
     *
     * @param determinant the determinant that we are checking against
     * @param value       the value of the determinant
     * @return true if the name of the tag matches the check name
     */
    @Override
    public boolean checkValue(CTypeDeterminantXMLRoot determinant, Object value) {
        assert determinant.isValueType(value.getClass()) : "Value should be of type XMLTag";
        // With assertions off, a value that is not an XMLTag throws ClassCastException here
        // instead.
        XMLTag root = (XMLTag) value;
        String rootName = root.getName();
        // A root with a null name throws NullPointerException. A null fTagName just gives false.
        return rootName.equals(fTagName);
    }
}
