package com.mathworks.toolbox.rptgenxmlcomp.template;

import com.mathworks.comparisons.register.ComparisonTypeDeterminant;

/**
 * A singleton class determining if an OPC file is a template or not.
 */
public final class OPCTemplateDeterminant extends ComparisonTypeDeterminant<Boolean> {
    /**
     * The instance is created lazily. Because getInstance is synchronized, concurrent callers all
     * receive one instance.
     */
    private static OPCTemplateDeterminant sSingletonInstance = null;

    /**
     * Get instance of singleton class
     *
     * @return instance of OPCTemplateDeterminant
     */
    public static synchronized OPCTemplateDeterminant getInstance() {
        if (sSingletonInstance == null) {
            sSingletonInstance = new OPCTemplateDeterminant();
        }
        return sSingletonInstance;
    }

    private OPCTemplateDeterminant() {
        // Values are Booleans computed by OPCTemplateAnalyzer.
        super("Template",
              Boolean.class,
              new OPCTemplateAnalyzer());
    }
}
