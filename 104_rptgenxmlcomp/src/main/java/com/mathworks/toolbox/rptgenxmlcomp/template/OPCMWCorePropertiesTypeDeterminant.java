package com.mathworks.toolbox.rptgenxmlcomp.template;

import com.mathworks.comparisons.register.ComparisonTypeDeterminant;

/**
 * A singleton class determining the content type of an OPC file's core properties.
 */
public final class OPCMWCorePropertiesTypeDeterminant extends ComparisonTypeDeterminant<String> {
    /**
     * The instance is created lazily. Because getInstance is synchronized, concurrent callers all
     * receive one instance.
     */
    private static OPCMWCorePropertiesTypeDeterminant sSingletonInstance = null;

    /**
     * Get instance of singleton class
     *
     * @return instance of OPCMWCorePropertiesTypeDeterminant
     */
    public static synchronized OPCMWCorePropertiesTypeDeterminant getInstance() {
        if (sSingletonInstance == null) {
            sSingletonInstance = new OPCMWCorePropertiesTypeDeterminant();
        }
        return sSingletonInstance;
    }

    private OPCMWCorePropertiesTypeDeterminant() {
        // Values are Strings computed by OPCMWCorePropertiesTypeAnalyzer.
        super("MWCorePropertiesType",
              String.class,
              new OPCMWCorePropertiesTypeAnalyzer());
    }
}
