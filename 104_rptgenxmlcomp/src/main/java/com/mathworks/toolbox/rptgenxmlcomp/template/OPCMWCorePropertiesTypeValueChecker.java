package com.mathworks.toolbox.rptgenxmlcomp.template;

import com.mathworks.comparisons.register.ComparisonTypeDeterminantValueChecker;

import org.apache.commons.lang.Validate;

/**
 * A class for checking whether an OPC file's core properties type matches a given value.
 */
public class OPCMWCorePropertiesTypeValueChecker implements ComparisonTypeDeterminantValueChecker<OPCMWCorePropertiesTypeDeterminant> {
    private final String fType;

    /**
     * Create instance of OPCMWCorePropertiesTypeValueChecker.
     *
     * @param type Value of type to check.
     */
    public OPCMWCorePropertiesTypeValueChecker(String type) {
        // A null type is rejected here with IllegalArgumentException.
        Validate.notNull(type);
        fType = type;
    }

    /**
     * The comparison ignores case. A null value or one of the wrong type throws
     * IllegalArgumentException instead of returning false.
     */
    @Override
    public boolean checkValue(OPCMWCorePropertiesTypeDeterminant determinant, Object determinantValue) {
        Validate.notNull(determinant);
        Validate.notNull(determinantValue);
        Validate.isTrue(determinant.isValueType(determinantValue.getClass()));

        final String value = (String) determinantValue;
        return fType.equalsIgnoreCase(value);
    }
}
