/*
 * Lazily created singleton data type named "Core Properties XML" with the XML data type as its
 * parent. getInstance is synchronized, so concurrent first calls still create only one instance.
 */
package com.mathworks.toolbox.rptgenxmlcomp.plugin.coreproperties;

import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.comparisons.register.datatype.CDataTypeXML;

public final class CorePropertiesXmlDataType extends ComparisonDataType {
    private static CorePropertiesXmlDataType sSingletonInstance = null;
    
    public static synchronized CorePropertiesXmlDataType getInstance() {
        if (sSingletonInstance == null) {
            sSingletonInstance = new CorePropertiesXmlDataType();
        }
        return sSingletonInstance;
    }
    
    private CorePropertiesXmlDataType() {
        super("Core Properties XML", CDataTypeXML.getInstance());
    }
}
