/*
 * Base for comparison types that accept an OPC package only when it is a template and its type and
 * category strings match the values given by the subclass constructor. The constructor registers
 * three shared singleton determinants, and checkDeterminantValues evaluates them in order,
 * stopping at the first failed check.
 */
package com.mathworks.toolbox.rptgenxmlcomp.template;

import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.comparisons.register.ComparisonTypeDeterminant;
import com.mathworks.comparisons.register.check.CTDValueCheckerTrue;
import com.mathworks.comparisons.register.impl.ComparisonTypeImpl;

import java.util.Map;

/**
 * Super class for comparison types of OPC template files with a given type and category.
 */
public abstract class ComparisonTypeTemplate extends ComparisonTypeImpl {
    private final OPCTemplateDeterminant fTemplateDeterminant = OPCTemplateDeterminant.getInstance();
    private final OPCMWCorePropertiesTypeDeterminant fTypeDeterminant = OPCMWCorePropertiesTypeDeterminant.getInstance();
    private final OPCCorePropertiesCategoryDeterminant fCategoryDeterminant = OPCCorePropertiesCategoryDeterminant.getInstance();

    private final String fType;
    private final String fCategory;

    protected ComparisonTypeTemplate(ComparisonDataType comparisonDataType, String name, String type, String category) {
        super(name, comparisonDataType);

        fType = type;
        fCategory = category;

        addDeterminant(fTemplateDeterminant);
        addDeterminant(fTypeDeterminant);
        addDeterminant(fCategoryDeterminant);
    }

    /**
     * The result starts false and stays false if the template value is absent. A missing type or
     * category entry is skipped and keeps the prior result. Example: template true, a matching
     * type and no category entry give true. A missing template entry gives false whatever the
     * others hold.
     */
    public boolean checkDeterminantValues(Map<ComparisonTypeDeterminant, Object> determinantValues) {
        boolean result = false;

        if (determinantValues.containsKey(fTemplateDeterminant)) {
            result = new CTDValueCheckerTrue().checkValue(fTemplateDeterminant, determinantValues.get(fTemplateDeterminant));
        }
        if (result && determinantValues.containsKey(fTypeDeterminant)) {
            result = new OPCMWCorePropertiesTypeValueChecker(fType).checkValue(fTypeDeterminant, determinantValues.get(fTypeDeterminant));
        }
        if (result && determinantValues.containsKey(fCategoryDeterminant)) {
            result = new OPCCorePropertiesCategoryValueChecker(fCategory).checkValue(fCategoryDeterminant, determinantValues.get(fCategoryDeterminant));
        }

        return result;
    }
}
