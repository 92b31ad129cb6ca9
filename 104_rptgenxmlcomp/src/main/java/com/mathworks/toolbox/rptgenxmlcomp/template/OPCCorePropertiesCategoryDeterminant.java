package com.mathworks.toolbox.rptgenxmlcomp.template;

import com.mathworks.comparisons.register.ComparisonTypeDeterminant;

/**
 * A singleton class determining the category of an OPC file's core properties.
 */
public final class OPCCorePropertiesCategoryDeterminant extends ComparisonTypeDeterminant<String> {
    /**
     * The instance is created lazily. Because getInstance is synchronized, concurrent callers all
     * receive one instance.
     */
    private static OPCCorePropertiesCategoryDeterminant sSingletonInstance = null;

    /**
     * Get instance of singleton class
     *
     * @return instance of OPCCorePropertiesCategoryDeterminant
     */
    public static synchronized OPCCorePropertiesCategoryDeterminant getInstance() {
        if (sSingletonInstance == null) {
            sSingletonInstance = new OPCCorePropertiesCategoryDeterminant();
        }
        return sSingletonInstance;
    }

    private OPCCorePropertiesCategoryDeterminant() {
        // Values are Strings computed by OPCCorePropertiesCategoryAnalyzer.
        super("CorePropertiesCategory",
              String.class,
              new OPCCorePropertiesCategoryAnalyzer());
    }
}
