package com.mathworks.toolbox.rptgenxmlcomp.template;

import com.mathworks.comparisons.register.ComparisonTypeDeterminantValueChecker;

import org.apache.commons.lang.Validate;

/**
 * A class for checking whether an OPC file's core properties category matches a given value.
 */
public class OPCCorePropertiesCategoryValueChecker implements ComparisonTypeDeterminantValueChecker<OPCCorePropertiesCategoryDeterminant> {
    private final String fCategory;

    /**
     * Create instance of OPCCorePropertiesCategoryValueChecker.
     *
     * @param category Value of category to check.
     */
    public OPCCorePropertiesCategoryValueChecker(String category) {
        // A null category is rejected here with IllegalArgumentException.
        Validate.notNull(category);
        fCategory = category;
    }

    /**
     * The comparison ignores case, e.g. "Report" matches "report". A null value or one of the
     * wrong type throws IllegalArgumentException instead of returning false.
     */
    @Override
    public boolean checkValue(OPCCorePropertiesCategoryDeterminant determinant, Object determinantValue) {
        Validate.notNull(determinant);
        Validate.notNull(determinantValue);
        Validate.isTrue(determinant.isValueType(determinantValue.getClass()));

        final String value = (String) determinantValue;
        return fCategory.equalsIgnoreCase(value);
    }
}
