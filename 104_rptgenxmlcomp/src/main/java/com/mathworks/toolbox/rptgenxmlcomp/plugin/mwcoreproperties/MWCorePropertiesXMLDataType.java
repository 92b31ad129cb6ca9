/*
 * Defines the data type used to tag MW core properties XML comparisons, built on the generic XML
 * data type and kept as a single lazily created instance.
 */
package com.mathworks.toolbox.rptgenxmlcomp.plugin.mwcoreproperties;

import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.comparisons.register.datatype.CDataTypeXML;

public final class MWCorePropertiesXMLDataType extends ComparisonDataType {
    private static MWCorePropertiesXMLDataType sSingletonInstance = null;

    /**
     * Synchronized so concurrent first calls create only one instance, which keeps the equals
     * checks made against it consistent.
     */
    public static synchronized MWCorePropertiesXMLDataType getInstance() {
        if (sSingletonInstance == null) {
            sSingletonInstance = new MWCorePropertiesXMLDataType();
        }
        return sSingletonInstance;
    }

    private MWCorePropertiesXMLDataType() {
        super("MW Core Properties XML", CDataTypeXML.getInstance());
    }
}
