package com.mathworks.toolbox.rptgenxmlcomp.plugin;

import com.mathworks.comparisons.register.ComparisonTypeDeterminantValueChecker;

/**
 * Accepts any XML root. The single type check runs only when assertions are enabled, so otherwise
 * every value passes, including null.
 */
public class CTDValueCheckerXMLAnyTag implements ComparisonTypeDeterminantValueChecker<CTypeDeterminantXMLRoot> {

    /**
     * Asserts that the class associated with the determinant matches the class of
     * the value provided, and returns true without doing any further checks.
     *
     * @param determinant the determinant that we are checking against
     * @param value       the object we want to check
     * @return {@code true}
     */
    @Override
    public boolean checkValue(CTypeDeterminantXMLRoot determinant, Object value) {
        // This expression is evaluated only with assertions on. Only then can a wrong type fail or
        // a null value throw NullPointerException.
        assert determinant.isValueType(value.getClass()) : "Value should be of type XMLTag";
        return true;
    }
}
